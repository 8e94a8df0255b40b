// Local replacement for the app's own backend (/v1/...), a stand-in, not the real service: the
// router, the {"success":…,"data":…} envelope, and the bearer-token checks shared by all handlers.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import java.util.Set;
import stubserver.ReplacementServer.Req;
import stubserver.ReplacementServer.Resp;

/**
 * Routes /v1/... by method and path. Every answer is HTTP 200 with {"success":bool,"data":…};
 * failures carry data.name, data.message and data.status ("401", "403", "404", "422") as the
 * app's parsing code reads them. Handlers extend this class for its helpers.
 */
class Backend {

    /** Routes that need no bearer token; every other route needs the app token or a user token. */
    static final Set<String> OPEN = Set.of("POST auth/get-token", "POST auth/login", "GET users/activate", "GET files/*");

    static Resp handle(Req r) {
        String[] p = r.path.substring(4).split("/");
        String b = p.length > 1 ? p[1] : "", arg = isId(b) || p[0].equals("files") ? b : p.length > 2 ? p[2] : "";
        String key = r.method + " " + p[0] + (b.isEmpty() ? "" : "/" + (isId(b) ? "#" : p[0].equals("files") ? "*" : b));
        if (!OPEN.contains(key) && !client(r)) return unauthorized();
        switch (key) {
            case "POST auth/get-token": return Accounts.getToken(r);
            case "POST auth/login": return Accounts.login(r);
            case "POST auth/social-login": return Accounts.socialLogin(r);
            case "POST tac/send": return Accounts.sendTac(r);
            case "POST users": return Accounts.register(r);
            case "GET users/activate": return Accounts.activate(r);
            case "POST users/forgot-password": return Accounts.forgotPassword(r);
            case "POST users/resend-activation": return Accounts.resendActivation(r);
            case "POST users/update-password": return Accounts.updatePassword(r, arg);
            case "POST users/update-mobile": return Accounts.updateMobile(r, arg);
            case "PUT users/upload-identification": return Accounts.uploadKyc(r);
            case "GET users/view-kyc": return Accounts.viewKyc(r, arg);
            case "GET users/#": return Accounts.profile(r, arg);
            case "PUT users/#": return Accounts.updateProfile(r, arg);
            case "POST devices": return Accounts.device(r);
            case "POST addresses": return Accounts.createAddress(r);
            case "GET addresses/user": return Accounts.addresses(r, arg);
            case "PUT addresses/#": return Accounts.updateAddress(r, arg);
            case "POST site/contact": return Accounts.contact(r);
            case "GET files/*": return Accounts.file(arg);
            case "GET countries": case "GET states": case "GET cities": case "GET postcodes": return Market.referenceList(r, p[0]);
            case "GET currencies": return Market.currencies(r);
            case "GET currencies/supported": return Market.supportedCurrencies(r);
            case "GET currencies/currency-option": return Market.currencyOption(r);
            case "GET settings/list": return Market.settings(r);
            case "GET exchange-rates/p2p-rate": return Market.p2pRate(r);
            case "POST exchange-rates/best-rate": return Market.bestRate(r);
            case "GET branches": return Market.branches(r);
            case "GET branches/user": return Market.userBranches(r, arg);
            case "GET branches/#": return Market.branch(r, arg);
            case "GET search": return Market.search(r);
            case "GET reviews/entity": return Market.reviews(r, arg);
            case "POST coupons/check-coupon": return Orders.checkCoupon(r);
            case "GET orders/generate-order-no": return Orders.generateOrderNo(r);
            case "POST orders/place": return Orders.place(r);
            case "GET orders/user": return Orders.userOrders(r, arg);
            case "GET orders/merchant": return Orders.merchantOrders(r, arg);
            case "GET orders/get-by-refid": return Orders.byRefId(r, arg);
            case "POST orders/update-status": return Orders.updateStatus(r, arg);
            case "GET orders/#": return Orders.byId(r, arg);
            default: return notFound("Page not found.");
        }
    }

    static boolean isId(String v) {
        return v.matches("\\d+");
    }

    static Store st() {
        return Store.get();
    }

    static String s(JsonObject o, String k) {
        return Store.s(o, k);
    }

    static double d(String v) {
        return Store.d(v);
    }

    /** An object from key/value pairs; JSON values are added as they are, others go through Gson. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : Store.GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    /** A copy of the named keys of src (JSON null where src has none). */
    static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, src != null && src.has(k) ? src.get(k).deepCopy() : JsonNull.INSTANCE);
        return o;
    }

    static Resp ok(JsonElement data) {
        return Resp.json(obj("success", true, "data", data));
    }

    static Resp msg(String message) {
        return ok(obj("message", message));
    }

    /** Success whose data is {name, message, status}. */
    static Resp done(String name, String message) {
        return ok(obj("name", name, "message", message, "status", "200"));
    }

    /** Failure whose data is {name, message, code, status} plus any extra key/value pairs. */
    static Resp fail(String status, String name, String message, String... extra) {
        JsonObject d = obj((Object[]) extra);
        d.addProperty("name", name);
        d.addProperty("message", message);
        d.addProperty("code", 0);
        d.addProperty("status", status);
        return Resp.json(obj("success", false, "data", d));
    }

    static Resp invalid(String message) {
        return fail("422", "Unprocessable entity", message);
    }

    static Resp notFound(String message) {
        return fail("404", "Not Found", message);
    }

    static Resp unauthorized() {
        return fail("401", "Unauthorized", "Your request was made with invalid credentials.");
    }

    static Resp forbidden() {
        return fail("403", "Forbidden", "You are not allowed to perform this action.");
    }

    /** True when the bearer token is the app token /auth/get-token issued, or a user's token. */
    static boolean client(Req r) {
        String t = r.bearer();
        return !t.isEmpty() && (st().appTokens.containsKey(t) || st().userTokens.containsKey(t));
    }

    /** The user whose token came with the request, or null. */
    static JsonObject user(Req r) {
        String t = r.bearer();
        return t.isEmpty() ? null : st().byId("users", st().userTokens.get(t));
    }

    /** The token's user when it owns id; otherwise null with the failure in out[0]. */
    static JsonObject owner(Req r, String id, Resp[] out) {
        JsonObject u = user(r);
        if (u == null) out[0] = unauthorized();
        else if (!s(u, "id").equals(id)) out[0] = forbidden();
        return out[0] == null ? u : null;
    }

    /** A section of a JSON body ({"User":{…}} gives the inner object), or an empty object. */
    static JsonObject part(Req r, String name) {
        if (r.json != null && r.json.has(name) && r.json.get(name).isJsonObject()) return r.json.getAsJsonObject(name);
        return new JsonObject();
    }

    /** The first blank key as a label ("Address 1"), or null when all are filled. */
    static String missing(JsonObject o, String... keys) {
        for (String k : keys) {
            if (s(o, k).trim().isEmpty()) return Character.toUpperCase(k.charAt(0)) + k.substring(1).replace('_', ' ');
        }
        return null;
    }

    static boolean validEmail(String e) {
        return e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }
}
