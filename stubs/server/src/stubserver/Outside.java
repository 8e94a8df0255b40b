// Local replacement for the outside services the app calls (stand-ins, not the real services):
// Billplz bills (always unpaid unless a test marks one paid), Google Places nearby search over
// the seed's places, and the shop API of Data.callAPI with its odd paths.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import stubserver.ReplacementServer.Req;
import stubserver.ReplacementServer.Resp;

class Outside extends Backend {

    // ---- Billplz v3 --------------------------------------------------------------------------

    static Resp billplzError(int status, String type, String message) {
        JsonArray m = new JsonArray();
        m.add(message);
        return Resp.json(status, Store.GSON.toJson(obj("error", obj("type", type, "message", m))));
    }

    /** The collection of an API key the seed knows (the app's, in settings, or a company's), or null. */
    static String collectionOf(String key) {
        JsonObject app = st().obj("settings").getAsJsonObject("payment_service.billplz");
        if (s(app.getAsJsonObject("api_key"), "value").equals(key)) return s(app.getAsJsonObject("collection_id"), "value");
        for (JsonElement c : st().list("companies")) {
            for (JsonElement p : c.getAsJsonObject().getAsJsonArray("payments")) {
                if (s(p.getAsJsonObject(), "api_key").equals(key)) return s(p.getAsJsonObject(), "client_id");
            }
        }
        return null;
    }

    static Resp billplz(Req r) {
        String[] seg = r.path.split("/");
        // Unlike Billplz's hosted bill page, this page only shows the bill: no payment can be made
        // and nothing here changes the bill. Its Back link carries billplz[id] alone, without the
        // billplz[paid] state that Billplz adds when it redirects.
        if (r.path.startsWith("/bills/")) {
            JsonObject b = st().bills.get(seg[2]);
            if (b == null) return Resp.text(404, "Not Found\n");
            String html = "<!DOCTYPE html><html><body><h3>Bill " + s(b, "id") + "</h3><p>" + s(b, "description") + ": RM "
                    + String.format("%.2f", d(s(b, "amount")) / 100) + ", " + (b.get("paid").getAsBoolean() ? "paid" : "unpaid")
                    + "</p><p>A local stand-in: no payment can be made here.</p><p><a href=\"" + s(b, "redirect_url")
                    + "?billplz[id]=" + s(b, "id") + "\">Back</a></p></body></html>";
            return Resp.of(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }
        String auth = r.header("Authorization").trim(), key = "";
        try {
            if (auth.regionMatches(true, 0, "Basic ", 0, 6)) key = new String(Base64.getMimeDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":")[0];
        } catch (IllegalArgumentException ignored) {
            // not base64: no key
        }
        String collection = collectionOf(key);
        if (collection == null) return billplzError(401, "Unauthorized", "Invalid API key");
        if (r.method.equals("POST") && seg.length == 4) {
            if (!r.f("collection_id").equals(collection)) return billplzError(422, "Bad Request", "Collection is invalid");
            if (r.f("email").isEmpty() && r.f("mobile").isEmpty()) return billplzError(422, "Bad Request", "Email or mobile is required");
            for (String k : new String[] {"name", "description", "callback_url"}) {
                if (r.f(k).isEmpty()) return billplzError(422, "Bad Request", k + " can't be blank");
            }
            double amount = d(r.f("amount"));
            if (!(amount >= 100)) return billplzError(422, "Bad Request", "Amount must be at least 100 cents");
            String id = Store.random(8, "abcdefghijklmnopqrstuvwxyz0123456789");
            JsonObject b = obj("id", id, "collection_id", collection, "paid", false, "state", "due", "amount", Math.round(amount),
                    "paid_amount", 0, "due_at", new SimpleDateFormat("yyyy-M-d").format(new Date()), "email", r.f("email"),
                    "mobile", blankNull(r.f("mobile")), "name", r.f("name"), "url", "https://www.billplz.com/bills/" + id);
            for (String k : new String[] {"reference_1_label", "reference_1", "reference_2_label", "reference_2", "redirect_url",
                    "callback_url", "description"}) {
                b.addProperty(k, blankNull(r.f(k)));
            }
            b.add("paid_at", null);
            st().bills.put(id, b);
            return Resp.json(b);
        }
        JsonObject b = seg.length == 5 && r.method.equals("GET") ? st().bills.get(seg[4]) : null;
        if (b == null || !s(b, "collection_id").equals(collection)) return billplzError(404, "RecordNotFound", "The requested bill was not found");
        return Resp.json(b);
    }

    static String blankNull(String v) {
        return v.isEmpty() ? null : v;
    }

    /**
     * Unlike Billplz, marking a bill paid here sends nothing to its callback_url. The app sees the
     * change only when it fetches the bill again through GET /api/v3/bills/{id}.
     */
    static void markBillPaid(String billId) {
        JsonObject b = st().bills.get(billId);
        if (b == null) throw new IllegalArgumentException("no bill " + billId);
        b.addProperty("paid", true);
        b.addProperty("state", "paid");
        b.add("paid_amount", b.get("amount"));
        b.addProperty("paid_at", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(new Date()));
    }

    // ---- Google Places -----------------------------------------------------------------------

    /** Nearby search: the seed's places within the radius (and of the type), nearest first; photos. */
    static Resp places(Req r) {
        // Google's photo endpoint needs maxwidth or maxheight and answers with a redirect to the
        // image. This one ignores any size and sends the stored PNG directly with status 200, or
        // 400 when the reference names no stored file.
        if (r.path.equals("/maps/api/place/photo")) {
            byte[] img = st().file(r.q("photoreference"));
            return img == null ? Resp.text(400, "Bad Request\n") : Resp.of(200, "image/png", img);
        }
        if (!r.path.equals("/maps/api/place/nearbysearch/json")) return Resp.text(404, "Not Found\n");
        JsonArray results = new JsonArray();
        JsonObject o = obj("html_attributions", new JsonArray(), "results", results);
        String[] loc = r.q("location").split(",");
        double radius = d(r.q("radius")), lat = d(loc[0]), lng = loc.length == 2 ? d(loc[1]) : Double.NaN;
        // Any non-empty key passes here, whereas Google rejects keys it does not know.
        if (r.q("key").isEmpty()) {
            o.addProperty("error_message", "You must use an API key to authenticate each request to Google Maps Platform APIs.");
            o.addProperty("status", "REQUEST_DENIED");
            return Resp.json(o);
        }
        if (Double.isNaN(lat) || Double.isNaN(lng) || !(radius > 0)) {
            o.addProperty("status", "INVALID_REQUEST");
            return Resp.json(o);
        }
        List<JsonObject> hits = st().where("places", p -> (r.q("type").isEmpty() || p.getAsJsonArray("types").contains(new JsonPrimitive(r.q("type"))))
                && Market.km(lat, lng, d(s(p, "lat")), d(s(p, "lng"))) * 1000 <= Math.min(radius, 50000));
        // Google ranks nearby results by prominence unless rankby=distance is given, and it pages
        // them 20 at a time with a next_page_token. Here every hit comes back at once, nearest
        // first, and rankby, keyword and other filters besides type are ignored.
        hits.sort((a, b) -> Double.compare(Market.km(lat, lng, d(s(a, "lat")), d(s(a, "lng"))), Market.km(lat, lng, d(s(b, "lat")), d(s(b, "lng")))));
        for (JsonObject p : hits) {
            JsonObject x = pick(p, "name", "place_id", "rating", "types", "vicinity");
            x.entrySet().removeIf(e -> e.getValue().isJsonNull()); // as Google, leaves out what the place lacks
            x.add("geometry", obj("location", pick(p, "lat", "lng")));
            JsonArray photos = new JsonArray();
            // Each result always gets exactly one photo entry with a fixed 96 by 96 size, whatever
            // the stored image measures.
            photos.add(obj("height", 96, "width", 96, "html_attributions", new JsonArray(), "photo_reference", s(p, "photo")));
            x.add("photos", photos);
            results.add(x);
        }
        o.addProperty("status", results.size() == 0 ? "ZERO_RESULTS" : "OK");
        return Resp.json(o);
    }

    // ---- shop API (Data.callAPI) -------------------------------------------------------------

    /**
     * The app glues parameters on with '&' and mostly without '?', so "/api/webr=item/search&keyword=x&"
     * arrives as one path: the part before the first '&' names the call, the rest are parameters.
     */
    static Resp shop(Req r) {
        String[] parts = r.path.substring("/api/web".length()).split("&");
        Map<String, String> p = new LinkedHashMap<>(r.query);
        for (int i = 1; i < parts.length; i++) Req.parsePairs(parts[i], p);
        p.putAll(r.form);
        String call = parts[0].isEmpty() && p.containsKey("r") ? "r=" + p.get("r") : parts[0];
        JsonObject user = st().byId("users", p.getOrDefault("user_id", ""));
        JsonArray out = new JsonArray();
        if (call.equals("r=banner/getMain")) {
            for (JsonObject b : st().where("shop_banners", b -> true)) out.add(obj("title", s(b, "title"), "image", Store.FILES + s(b, "image"), "url", s(b, "url")));
            return Resp.json(out);
        }
        if (call.equals("r=item/featuredProduct") || call.equals("r=item/latestProduct")) {
            boolean latest = call.endsWith("latestProduct");
            List<JsonObject> items = st().where("shop_items", i -> latest || s(i, "featured").equals("1"));
            if (latest) items.sort((a, b) -> s(b, "created_at").compareTo(s(a, "created_at")));
            for (JsonObject i : items.subList(0, Math.min(6, items.size()))) {
                JsonObject x = pick(i, "name", "id", "type", "cat_id", "tag_id");
                x.addProperty("image", Store.FILES + s(i, "image"));
                x.addProperty("url", "https://shop-api.example/item/" + s(i, "id"));
                out.add(x);
            }
            return Resp.json(obj("value", out));
        }
        if (call.equals("r=category/getList")) {
            for (JsonObject c : st().where("shop_categories", c -> s(c, "parent_id").equals("0"))) out.add(category(c));
            return Resp.json(out);
        }
        if (call.equals("r=category/Listing") && r.form.containsKey("id")) {
            JsonObject c = st().byId("shop_categories", r.f("id"));
            if (c == null) return shopStatus("not_found", "Category not found.");
            return Resp.json(obj("id", c.get("id"), "name", c.get("name"), "image", Store.FILES + s(c, "image"), "banner", Store.FILES + s(c, "banner")));
        }
        if (call.equals("r=category/Listing") || call.equals("r=item/search")) {
            String cat = p.getOrDefault("id", ""), kw = p.getOrDefault("keyword", "null").toLowerCase(), tag = p.getOrDefault("tag_id", "null");
            boolean listing = call.endsWith("Listing");
            for (JsonObject i : st().where("shop_items", i -> listing ? s(i, "cat_id").equals(cat)
                    || s(st().byId("shop_categories", s(i, "cat_id")), "parent_id").equals(cat)
                    : (kw.equals("null") || s(i, "name").toLowerCase().contains(kw)) && (tag.equals("null") || s(i, "tag_id").equals(tag)))) {
                out.add(item(i, user));
            }
            return listing ? Resp.json(obj("items", out)) : Resp.json(out);
        }
        if (call.equals("/v1/auth/login")) {
            JsonObject u = st().find("users", "email", p.getOrDefault("email", ""));
            if (u == null || !s(u, "password").equals(p.get("password")) || !s(u, "status").equals("10")) {
                String why = u != null && s(u, "password").equals(p.get("password")) ? "Account is inactive." : "Incorrect email or password.";
                return Resp.json(obj("status", "error", "description", obj("password", why)));
            }
            JsonObject pr = u.getAsJsonObject("profile");
            return Resp.json(obj("status", "success", "value", obj("id", u.get("id"), "username", s(u, "email"), "role", s(u, "role"),
                    "ic", s(pr, "ic"), "email", s(u, "email"), "avatar", s(pr, "avatar"))));
        }
        if (call.equals("/credit/getCurrPoint") || call.equals("/cart/count")) {
            if (user == null) return shopStatus("not_found", "User not found.");
            if (call.equals("/credit/getCurrPoint")) {
                return Resp.json(obj("point", user.get("points"), "value", Store.num(d(s(user, "points")) * d(s(st().obj("config"), "point_value")))));
            }
            int total = 0;
            for (JsonElement c : cart(user)) total += c.getAsJsonObject().get("quantity").getAsInt();
            return Resp.json(obj("total", total));
        }
        if (call.startsWith("/cart/add/")) return addToCart(call.substring(10), p, user);
        if (call.startsWith("/item/getAttributes/")) {
            JsonObject i = st().byId("shop_items", call.substring(20));
            if (i == null || !i.has("attributes")) return shopStatus("not_found", "No attributes.");
            JsonArray a = new JsonArray();
            a.add(i.get("attributes").deepCopy());
            return Resp.json(obj("status", "success", "attributes", a));
        }
        return shopStatus("not_found", "Unknown request.");
    }

    static Resp shopStatus(String status, String message) {
        return Resp.json(obj("status", status, "message", message));
    }

    static JsonArray cart(JsonObject user) {
        if (!user.has("cart")) user.add("cart", new JsonArray());
        return user.getAsJsonArray("cart");
    }

    static JsonObject category(JsonObject c) {
        JsonArray child = new JsonArray();
        for (JsonObject k : st().where("shop_categories", k -> s(k, "parent_id").equals(s(c, "id")))) child.add(category(k));
        return obj("id", c.get("id"), "name", c.get("name"), "banner", Store.FILES + s(c, "banner"), "child", child);
    }

    /** An item as the listings send it; quantity is how many the user has in the cart. */
    static JsonObject item(JsonObject i, JsonObject user) {
        JsonObject x = pick(i, "name", "id", "point", "discount_point", "discount_percent", "rating", "stock");
        int inCart = 0;
        for (JsonElement c : user == null ? new JsonArray() : cart(user)) {
            if (s(c.getAsJsonObject(), "item_id").equals(s(i, "id"))) inCart += c.getAsJsonObject().get("quantity").getAsInt();
        }
        boolean wished = user != null && user.has("wishlist") && user.getAsJsonArray("wishlist").contains(i.get("id"));
        JsonObject more = obj("cat", i.get("cat_id"), "image", Store.FILES + s(i, "image"), "url", "https://shop-api.example/item/" + s(i, "id"),
                "quantity", inCart, "wishlist", wished ? "1" : "0");
        for (String k : more.keySet()) x.add(k, more.get(k));
        return x;
    }

    static Resp addToCart(String itemId, Map<String, String> p, JsonObject user) {
        JsonObject i = st().byId("shop_items", itemId), line = null;
        if (user == null) return shopStatus("error", "Please log in first.");
        if (i == null) return shopStatus("error", "Item not found.");
        String q = p.getOrDefault("quantity", "1"), attr = p.getOrDefault("attr_id", "");
        int qty = q.matches("\\d{1,6}") ? Integer.parseInt(q) : 0, had = 0;
        if (qty < 1) return shopStatus("error", "Quantity must be at least 1.");
        if (i.has("attributes") && !i.getAsJsonObject("attributes").has(attr)) return shopStatus("error", "Please choose an option.");
        for (JsonElement c : cart(user)) {
            JsonObject l = c.getAsJsonObject();
            if (s(l, "item_id").equals(itemId)) had += l.get("quantity").getAsInt();
            if (s(l, "item_id").equals(itemId) && s(l, "attr_id").equals(attr)) line = l;
        }
        if (had + qty > d(s(i, "stock"))) return shopStatus("error", "Only " + s(i, "stock") + " left in stock.");
        if (line == null) cart(user).add(line = obj("item_id", itemId, "attr_id", attr, "quantity", 0));
        line.addProperty("quantity", line.get("quantity").getAsInt() + qty);
        return shopStatus("success", "The item has been added to your cart.");
    }
}
