// Local replacement for the app's backend (a stand-in, not the real service): tokens, users,
// login, TAC, profile, password and mobile, devices, addresses, KYC images and contact messages.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import stubserver.ReplacementServer.Req;
import stubserver.ReplacementServer.Resp;

/**
 * Request handlers for the account endpoints. Each takes a parsed request and returns a response,
 * and reads and changes the shared store from st(). A user starts with sendTac, whose code
 * register or updateMobile must use within ten minutes. Register creates an inactive user with an
 * activation token, activate sets status 10, and only status 10 can log in. Handlers for one
 * user's data go through owner, which gives the user or null, with the response to return left in
 * its one-element array.
 */
class Accounts extends Backend {

    /**
     * register copies every key here into the new profile; updateProfile copies only the keys
     * sent, and never mobile.
     */
    static final String[] PROFILE_KEYS = {"fname", "lname", "avatar", "dob", "ic", "passport", "gender", "mobile",
            "address_1", "address_2", "city", "state", "postcode", "country_id"};
    static final String[] ADDRESS_KEYS = {"name", "type_id", "address_1", "address_2", "city", "state", "postcode",
            "country_id", "phone", "primary"};

    /**
     * Mails and TACs that would be sent are printed here instead, so a tester reads codes and
     * links from the console.
     */
    static void log(String line) {
        System.out.println("[replacement-server] " + line);
    }

    /** The app token, for exactly the app's client id and secret. */
    static Resp getToken(Req r) {
        JsonObject c = st().find("clients", "client_id", r.f("client_id"));
        // The secret must match exactly. The new token is stored with the caller's device_id.
        if (c == null || !s(c, "client_secret").equals(r.f("client_secret"))) return fail("401", "Unauthorized", "Invalid client credentials.");
        String token = Store.token();
        st().appTokens.put(token, r.f("device_id"));
        return ok(obj("access_token", token, "token_type", "Bearer"));
    }

    static Resp login(Req r) {
        if (r.f("email").isEmpty() || r.f("password").isEmpty()) return invalid("Email and password cannot be blank.");
        JsonObject u = st().find("users", "email", r.f("email"));
        if (u == null || !s(u, "password").equals(r.f("password"))) {
            // An unknown email and a wrong password get the same 404.
            return fail("404", "Not Found", "Incorrect email or password.", "Error", "Not Found");
        }
        // Status is compared as the text "10": register stores 0, activate stores 10.
        return s(u, "status").equals("10") ? ok(loginData(u)) : fail("403", "Forbidden", "Account is inactive");
    }

    static Resp socialLogin(Req r) {
        // Only the email is checked here, with no password; any active user's address gets a
        // token.
        if (!validEmail(r.f("email"))) return invalid("Email is not a valid email address.");
        JsonObject u = st().find("users", "email", r.f("email"));
        if (u == null) return notFound("User not found.");
        return s(u, "status").equals("10") ? ok(loginData(u)) : fail("403", "Forbidden", "Account is inactive");
    }

    /** Issues a user token; the role goes out under both spellings the app reads. */
    private static JsonObject loginData(JsonObject u) {
        String token = Store.token();
        st().userTokens.put(token, s(u, "id"));
        JsonArray roles = new JsonArray();
        // One role entry; the same array object goes under both keys.
        roles.add(obj("item_name", s(u, "role"), "user_id", u.get("id")));
        return obj("id", u.get("id"), "username", s(u, "email"), "email", s(u, "email"), "access_token", token,
                "auth_assignment", roles, "authAssignment", roles);
    }

    static Resp sendTac(Req r) {
        // Spaces and hyphens are removed, so "012-345 6789" becomes "0123456789" (10 digits) and
        // passes. register and updateMobile strip only "+", so the number must reduce to the same
        // digits there for the TAC to be found.
        String mobile = s(part(r, "Tac"), "mobile").replaceAll("[\\s-]", "");
        if (!mobile.matches("\\d{8,15}")) return invalid("Mobile is not a valid phone number.");
        String tac = Store.random(6, "0123456789");
        // Keyed by number, with the expiry as text milliseconds, now plus 600000 (ten minutes);
        // sending again replaces the earlier code.
        st().tacs.put(mobile, new String[] {tac, String.valueOf(System.currentTimeMillis() + 600000L)});
        log("TAC for +" + mobile + ": " + tac + " (valid 10 minutes; an SMS would carry it)");
        return msg("TAC has been sent to +" + mobile + ".");
    }

    /** True (and the TAC used up) when tac is the one issued to mobile and not expired. */
    static boolean useTac(String mobile, String tac) {
        String[] t = st().tacs.get(mobile);
        // A wrong or expired code leaves the entry in place; only a match removes it, so each TAC
        // works once.
        if (t == null || !t[0].equals(tac) || Long.parseLong(t[1]) < System.currentTimeMillis()) return false;
        st().tacs.remove(mobile);
        return true;
    }

    /** A new Buyer, inactive until the link of the activation mail (written to the log) is opened. */
    static Resp register(Req r) {
        JsonObject in = part(r, "User"), prof = part(r, "Profile");
        String email = s(in, "email").trim(), mobile = s(prof, "mobile").replace("+", "");
        if (!validEmail(email)) return invalid("Email is not a valid email address.");
        if (st().find("users", "email", email) != null) return invalid("Email \"" + email + "\" has already been taken.");
        if (s(in, "password").length() < 6) return invalid("Password should contain at least 6 characters.");
        if (!s(in, "password").equals(s(in, "password_repeat"))) return invalid("Passwords don't match.");
        if (!mobile.matches("\\d{8,15}")) return invalid("Mobile is not a valid phone number.");
        // The TAC is checked last, so it is used up only when every other check has passed.
        if (!useTac(mobile, s(prof, "tac"))) return invalid("TAC is invalid or has expired.");
        JsonObject p = new JsonObject();
        for (String k : PROFILE_KEYS) p.addProperty(k, k.equals("mobile") ? mobile : s(prof, k));
        // Status 0 keeps the account inactive until activate; login refuses it meanwhile.
        JsonObject u = obj("email", email, "password", s(in, "password"), "status", 0, "role", "Buyer",
                "created_at", Store.now(), "points", 0, "profile", p);
        st().insert("users", u);
        sendActivation(u);
        return done("Registered", "Thank you for registering. Please check your email to activate your account.");
    }

    private static void sendActivation(JsonObject u) {
        String t = Store.token();
        // A new token overwrites the old one, so resending makes the earlier link fail.
        u.addProperty("activation_token", t);
        log("activation mail to " + s(u, "email") + ": https://api.walletapp.example/v1/users/activate?token=" + t);
    }

    static Resp activate(Req r) {
        JsonObject u = st().find("users", "activation_token", r.q("token"));
        if (r.q("token").isEmpty() || u == null) return invalid("The activation link is invalid or has been used.");
        u.addProperty("status", 10);
        // Removing the token makes the link work only once.
        u.remove("activation_token");
        return done("Activated", "Your account has been activated. You can log in now.");
    }

    static Resp resendActivation(Req r) {
        String email = s(part(r, "ResendActivation"), "email");
        if (!validEmail(email)) return fail("400", "Bad Request", "Email is not a valid email address.");
        JsonObject u = st().find("users", "email", email);
        if (u == null) return notFound("There is no user with this email address.");
        if (s(u, "status").equals("10")) return invalid("Your account is already active.");
        sendActivation(u);
        return msg("The activation email has been sent again.");
    }

    /** Sets a new random password and writes the reset mail to the log. */
    static Resp forgotPassword(Req r) {
        if (!validEmail(r.f("email"))) return invalid("Email is not a valid email address.");
        JsonObject u = st().find("users", "email", r.f("email"));
        if (u == null) return invalid("There is no user with this email address.");
        // The password changes at once, so the old one stops working before the mail is read; the
        // alphabet leaves out look-alike characters such as 0, 1, i, l and o.
        String pw = Store.random(10, "abcdefghjkmnpqrstuvwxyz23456789");
        u.addProperty("password", pw);
        log("password reset mail to " + s(u, "email") + ": your new password is " + pw);
        return msg("Check your email for further instructions.");
    }

    static Resp updatePassword(Req r, String id) {
        Resp[] f = {null};
        JsonObject u = owner(r, id, f);
        if (u == null) return f[0];
        String pw = s(part(r, "User"), "password");
        // Unlike register, no repeat field is compared here.
        if (pw.length() < 6) return invalid("Password should contain at least 6 characters.");
        u.addProperty("password", pw);
        return msg("Your password has been updated.");
    }

    static Resp updateMobile(Req r, String id) {
        Resp[] f = {null};
        JsonObject u = owner(r, id, f);
        if (u == null) return f[0];
        String mobile = s(part(r, "Profile"), "mobile").replace("+", "");
        if (!mobile.matches("\\d{8,15}")) return invalid("Mobile is not a valid phone number.");
        // The new number needs its own TAC, sent to that number.
        if (!useTac(mobile, s(part(r, "Profile"), "tac"))) return invalid("TAC is invalid or has expired.");
        u.getAsJsonObject("profile").addProperty("mobile", mobile);
        return msg("Your mobile number has been updated.");
    }

    static Resp profile(Req r, String id) {
        Resp[] f = {null};
        JsonObject u = owner(r, id, f);
        if (u == null) return f[0];
        // The access token returned is the bearer the request came with.
        JsonObject d = obj("id", u.get("id"), "username", s(u, "email"), "email", s(u, "email"), "access_token", r.bearer(),
                "status", u.get("status"), "created_at", s(u, "created_at"));
        // The profile appears only when expand contains "profile"; it is a deep copy, so the
        // response cannot change the store.
        if (r.q("expand").contains("profile")) d.add("profile", u.get("profile").deepCopy());
        return ok(d);
    }

    static Resp updateProfile(Req r, String id) {
        Resp[] f = {null};
        JsonObject u = owner(r, id, f);
        if (u == null) return f[0];
        if (r.json == null || !r.json.has("Profile")) return invalid("Profile data is missing.");
        JsonObject in = part(r, "Profile"), p = u.getAsJsonObject("profile");
        // The country is checked only when one is sent.
        if (!s(in, "country_id").isEmpty() && st().byId("countries", s(in, "country_id")) == null) return invalid("Country is invalid.");
        String avatar = s(in, "avatar");
        // A data: URI is saved as a file and replaced by what saveImage returns; null there means
        // not an image. Any other avatar value is stored as sent.
        if (avatar.startsWith("data:") && (avatar = st().saveImage(avatar, "avatar")) == null) return invalid("Avatar is not a valid image.");
        for (String k : PROFILE_KEYS) {
            // Mobile is skipped so that changing it always needs updateMobile and a TAC.
            if (in.has(k) && !k.equals("mobile")) p.addProperty(k, k.equals("avatar") ? avatar : s(in, k));
        }
        return done("Success", "Your profile has been updated.");
    }

    static Resp device(Req r) {
        JsonObject in = part(r, "Device");
        if (s(in, "device_id").isEmpty()) return invalid("Device ID cannot be blank.");
        if (!s(in, "user_id").isEmpty() && st().byId("users", s(in, "user_id")) == null) return invalid("User is invalid.");
        // Upsert by device_id. All five fields are overwritten, including those not sent, and
        // user_id, when given, must name an existing user.
        JsonObject d = st().find("devices", "device_id", s(in, "device_id"));
        if (d == null) st().insert("devices", d = new JsonObject());
        for (String k : new String[] {"user_id", "device_id", "brand", "model", "reg_token"}) d.addProperty(k, s(in, k));
        d.addProperty("updated_at", Store.now());
        return msg("Device details have been saved.");
    }

    static Resp createAddress(Req r) {
        JsonObject in = part(r, "Address");
        Resp[] f = {null};
        // Ownership is checked against the user_id in the body.
        JsonObject u = owner(r, s(in, "user_id"), f);
        if (u == null) return f[0];
        String missing = missing(in, "name", "address_1", "city", "postcode", "country_id");
        if (missing != null) return invalid(missing + " cannot be blank.");
        JsonObject a = obj("user_id", u.get("id"));
        for (String k : ADDRESS_KEYS) a.addProperty(k, s(in, k));
        // Any value other than "1" is stored as "0".
        if (!s(a, "primary").equals("1")) a.addProperty("primary", "0");
        int id = st().insert("addresses", a);
        // After the insert, every other address of the same user loses primary.
        if (s(a, "primary").equals("1")) makePrimary(a);
        return ok(obj("id", id, "message", "The address has been saved."));
    }

    /** The path names the address; the token's user must own it. */
    static Resp updateAddress(Req r, String id) {
        JsonObject a = st().byId("addresses", id), in = part(r, "Address");
        if (a == null) return notFound("Address not found.");
        Resp[] f = {null};
        if (owner(r, s(a, "user_id"), f) == null) return f[0];
        // The body cannot move the address to another user.
        if (!s(in, "user_id").isEmpty() && !s(in, "user_id").equals(s(a, "user_id"))) return forbidden();
        // Fields are written into the stored address before the check below, so a rejected update
        // still keeps them.
        for (String k : ADDRESS_KEYS) {
            if (in.has(k)) a.addProperty(k, s(in, k));
        }
        String missing = missing(a, "name", "address_1", "city", "postcode", "country_id");
        if (missing != null) return invalid(missing + " cannot be blank.");
        if (s(a, "primary").equals("1")) makePrimary(a);
        return msg("The address has been updated.");
    }

    private static void makePrimary(JsonObject a) {
        // o != a compares by identity, so the address just made primary keeps its flag.
        for (JsonObject o : st().where("addresses", o -> s(o, "user_id").equals(s(a, "user_id")) && o != a)) o.addProperty("primary", "0");
    }

    static Resp addresses(Req r, String userId) {
        Resp[] f = {null};
        if (owner(r, userId, f) == null) return f[0];
        JsonArray out = new JsonArray();
        for (JsonObject o : st().where("addresses", o -> s(o, "user_id").equals(userId))) out.add(o.deepCopy());
        return ok(out);
    }

    /** Stores the identification image(s) as the user's KYC record, pending review. */
    static Resp uploadKyc(Req r) {
        JsonObject in = part(r, "Kyc"), u = st().byId("users", s(in, "user_id"));
        if (u == null) return invalid("User is invalid.");
        if (s(in, "file").isEmpty()) return invalid("File cannot be blank.");
        String image = st().saveImage(s(in, "file"), "kyc");
        // file2 is optional and stays "" when absent; saveImage gives null for data that is not an
        // image.
        String image2 = s(in, "file2").isEmpty() ? "" : st().saveImage(s(in, "file2"), "kyc");
        if (image == null || image2 == null) return invalid("File is not a valid image.");
        JsonObject p = u.getAsJsonObject("profile");
        // An explicit type wins. Otherwise it is "2" when the profile has a passport but no ic,
        // and "1" in every other case; for example, ic "" and passport "A1" gives "2".
        String type = !s(in, "type").isEmpty() ? s(in, "type") : s(p, "ic").isEmpty() && !s(p, "passport").isEmpty() ? "2" : "1";
        JsonObject k = st().find("kycs", "user_id", s(u, "id"));
        // One KYC record per user: a new upload overwrites the fields of the existing record and
        // resets its status to "0", pending.
        if (k == null) st().insert("kycs", k = new JsonObject());
        JsonObject v = obj("user_id", u.get("id"), "branch_id", s(in, "branch_id").isEmpty() ? "0" : s(in, "branch_id"), "type", type,
                "value", s(in, "value").isEmpty() ? s(p, type.equals("2") ? "passport" : "ic") : s(in, "value"), "image", image,
                "image2", image2, "expiry_date", s(in, "expiry_date"), "status", "0", "updated_at", Store.now());
        // Fields are merged key by key, so keys of the existing record that are not in v, such as
        // its id, stay.
        for (String key : v.keySet()) k.add(key, v.get(key));
        return done("Success", "The identification has been uploaded and is pending review.");
    }

    static Resp viewKyc(Req r, String userId) {
        JsonObject k = st().find("kycs", "user_id", userId);
        if (k == null) return notFound("No identification has been uploaded.");
        return ok(pick(k, "id", "type", "user_id", "branch_id", "value", "image", "image2", "expiry_date", "status"));
    }

    static Resp contact(Req r) {
        JsonObject in = part(r, "Contact");
        String missing = missing(in, "name", "email", "subject", "body");
        if (missing != null) return invalid(missing + " cannot be blank.");
        if (!validEmail(s(in, "email"))) return invalid("Email is not a valid email address.");
        // Only these four fields are stored, whatever else the body holds.
        JsonObject c = pick(in, "name", "email", "subject", "body");
        c.addProperty("created_at", Store.now());
        st().insert("contacts", c);
        return msg("Thank you for contacting us. We will respond to you as soon as possible.");
    }

    static Resp file(String name) {
        byte[] b = st().file(name);
        if (b == null) return Resp.text(404, "Not Found\n");
        // Any name not ending in .png is served as JPEG.
        return Resp.of(200, name.endsWith(".png") ? "image/png" : "image/jpeg", b);
    }
}
