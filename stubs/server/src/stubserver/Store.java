// Local replacement for the app's backend/Billplz/Places/ifcfg/shop API (a stand-in, not the real
// services): the in-memory data of the replacement server, loaded from stubs/server/seed.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

/**
 * Everything the server knows: the seed collections (kept as JSON objects with snake_case keys),
 * issued tokens and TACs, uploaded files and Billplz bills. One instance; reset() reloads it in
 * place. Callers hold its lock while they handle a request.
 */
class Store {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final String FILES = "https://api.walletapp.example/v1/files/";
    private static final Store INSTANCE = new Store();
    private static final SecureRandom RANDOM = new SecureRandom();

    JsonObject db;
    final Map<String, String> appTokens = new HashMap<>();   // token -> device id
    final Map<String, String> userTokens = new HashMap<>();  // token -> user id
    final Map<String, String[]> tacs = new HashMap<>();      // mobile -> {tac, expiry millis}
    final Map<String, byte[]> files = new HashMap<>();       // uploaded images by name
    final Map<String, JsonObject> bills = new HashMap<>();   // Billplz bills by id
    final List<String> issuedOrderNos = new ArrayList<>();
    int orderNoSeq;

    private boolean loaded;

    static Store get() {
        synchronized (INSTANCE) {
            if (!INSTANCE.loaded) INSTANCE.load();
        }
        return INSTANCE;
    }

    static void reset() {
        synchronized (INSTANCE) {
            INSTANCE.load();
        }
    }

    private void load() {
        String path = System.getProperty("stub.seed", "stubs/server/seed.json");
        try (Reader in = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            db = GSON.fromJson(in, JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed " + path, e);
        }
        for (Map.Entry<String, JsonElement> e : db.entrySet()) {
            if (e.getValue().isJsonArray()) {
                for (JsonElement o : e.getValue().getAsJsonArray()) {
                    if (o.isJsonObject()) relativeTimes(o.getAsJsonObject());
                }
            }
        }
        appTokens.clear();
        userTokens.clear();
        tacs.clear();
        files.clear();
        bills.clear();
        issuedOrderNos.clear();
        orderNoSeq = list("orders").size();
        loaded = true;
    }

    /** Seed times are relative ("created_hours_ago": 5 becomes "created_at"), so rates stay fresh. */
    private static void relativeTimes(JsonObject o) {
        for (String k : new ArrayList<>(o.keySet())) {
            if (k.endsWith("_hours_ago")) {
                long h = o.remove(k).getAsLong();
                o.addProperty(k.replace("_hours_ago", "_at"), time(System.currentTimeMillis() - h * 3600000L));
            }
        }
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static String now() {
        return time(System.currentTimeMillis());
    }

    static String random(int n, String alphabet) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        return b.toString();
    }

    static String token() {
        return random(32, "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789_-");
    }

    JsonArray list(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    JsonObject obj(String name) {
        return db.getAsJsonObject(name);
    }

    List<JsonObject> where(String name, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(name)) {
            if (p.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        }
        return out;
    }

    JsonObject find(String name, String key, String value) {
        if (value == null) return null;
        for (JsonElement e : list(name)) {
            JsonObject o = e.getAsJsonObject();
            if (value.equalsIgnoreCase(s(o, key))) return o;
        }
        return null;
    }

    JsonObject byId(String name, String id) {
        return find(name, "id", id);
    }

    /** Adds o to the collection with the next free numeric id, which it returns. */
    int insert(String name, JsonObject o) {
        int max = 0;
        for (JsonElement e : list(name)) max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
        o.addProperty("id", max + 1);
        list(name).add(o);
        return max + 1;
    }

    /** The value as text; "" when missing or null. */
    static String s(JsonObject o, String k) {
        if (o == null || !o.has(k) || o.get(k).isJsonNull()) return "";
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double d(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    /** A number as a JSON number, written without a trailing ".0" when whole. */
    static JsonPrimitive num(double v) {
        if (v == Math.rint(v) && Math.abs(v) < 1e15) return new JsonPrimitive((long) v);
        return new JsonPrimitive(Math.round(v * 1e6) / 1e6);
    }

    /** Bytes of an uploaded file, an order's QR code, or a plain one-colour PNG for a seed image. */
    byte[] file(String name) {
        if (files.containsKey(name)) return files.get(name);
        if (name.matches("qr-\\d+\\.png")) {
            JsonObject o = byId("orders", name.substring(3, name.length() - 4));
            return o == null ? null : Qr.png(s(o, "id") + "," + s(o, "ref_id"));
        }
        String colour = s(obj("images"), name);
        if (colour.isEmpty()) return null;
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.decode(colour);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) img.setRGB(x, y, rgb);
        }
        return png(img);
    }

    static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stores a data: URI (or bare base64) image under a new name and returns its URL, or null. */
    String saveImage(String dataUri, String prefix) {
        String b64 = dataUri.contains(",") ? dataUri.substring(dataUri.indexOf(',') + 1) : dataUri;
        byte[] bytes;
        try {
            bytes = java.util.Base64.getMimeDecoder().decode(b64.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (bytes.length == 0) return null;
        String name = prefix + "-" + random(10, "abcdefghijklmnopqrstuvwxyz0123456789") + (dataUri.startsWith("data:image/png") ? ".png" : ".jpg");
        files.put(name, bytes);
        return FILES + name;
    }
}
