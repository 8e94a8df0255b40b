// Local replacement for the app's backend (a stand-in, not the real service): reference lists,
// currencies, settings, exchange rates, branches and their search, and reviews.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;
import stubserver.ReplacementServer.Req;
import stubserver.ReplacementServer.Resp;

class Market extends Backend {

    static final int PAGE_SIZE = 10;
    static final int[] NOTE_MULTIPLES = {1, 2, 3, 5, 10, 20};
    static final String[] RATE_KEYS = {"buy_rate", "sell_rate", "updated_at", "currency_unit", "lowest_note", "currency_from", "currency_to"};

    /** countries, states, cities, postcodes; optional ?country_id= / ?state_id= / ?city_id= filters. */
    static Resp referenceList(Req r, String name) {
        JsonArray out = new JsonArray();
        for (JsonObject o : st().where(name, o -> matches(o, r, "country_id") && matches(o, r, "state_id") && matches(o, r, "city_id"))) {
            out.add(o.deepCopy());
        }
        return ok(out);
    }

    private static boolean matches(JsonObject o, Req r, String key) {
        return r.q(key).isEmpty() || !o.has(key) || s(o, key).equals(r.q(key));
    }

    static Resp currencies(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement c : st().list("currencies")) out.add(Views.currency(c.getAsJsonObject()));
        return ok(out);
    }

    /** The currencies the P2P service offers to users of one country (ISO code). */
    static Resp supportedCurrencies(Req r) {
        JsonArray out = new JsonArray();
        JsonObject supported = st().obj("supported_currencies");
        String cc = r.q("country").toUpperCase();
        for (JsonElement code : supported.has(cc) ? supported.getAsJsonArray(cc) : new JsonArray()) {
            JsonObject c = st().find("currencies", "code", code.getAsString());
            if (c != null) out.add(Views.currency(c));
        }
        return ok(out);
    }

    static Resp settings(Req r) {
        JsonObject all = st().obj("settings");
        if (!all.has(r.q("parameter"))) return notFound("Setting \"" + r.q("parameter") + "\" not found.");
        return ok(all.get(r.q("parameter")).deepCopy());
    }

    // ---- rates -------------------------------------------------------------------------------

    static JsonObject branchOf(JsonObject rate) {
        return st().byId("branches", s(rate, "branch_id"));
    }

    static JsonObject companyOf(JsonObject branch) {
        return st().byId("companies", s(branch, "company_id"));
    }

    static String companyType(JsonObject branch) {
        return s(companyOf(branch), "company_type");
    }

    /** True when the rate is quoted for this pair in either direction (a changer buys and sells). */
    static boolean forPair(JsonObject rate, String from, String to) {
        String f = s(rate, "currency_from"), t = s(rate, "currency_to");
        return (f.equalsIgnoreCase(from) && t.equalsIgnoreCase(to)) || (f.equalsIgnoreCase(to) && t.equalsIgnoreCase(from));
    }

    static boolean forward(JsonObject rate, String from) {
        return s(rate, "currency_from").equalsIgnoreCase(from);
    }

    /** Price of one unit of the foreign currency for a customer who pays in "from". */
    static double unitPrice(JsonObject rate, String from) {
        return d(s(rate, forward(rate, from) ? "sell_rate" : "buy_rate")) / d(s(rate, "currency_unit"));
    }

    /** Rates for the pair (of one company type, or all when null), best for the customer first. */
    static List<JsonObject> rates(String from, String to, String companyType) {
        List<JsonObject> out = st().where("exchange_rates", x -> forPair(x, from, to)
                && branchOf(x) != null && (companyType == null || companyType(branchOf(x)).equals(companyType)));
        out.sort(Comparator.comparingDouble(x -> forward(x, from) ? unitPrice(x, from) : -unitPrice(x, from)));
        return out;
    }

    /** Amounts the P2P agents can hand over for the pair: multiples of their lowest note. */
    static Resp currencyOption(Req r) {
        TreeSet<Integer> amounts = new TreeSet<>();
        for (JsonObject x : rates(r.q("currencyFrom"), r.q("currencyTo"), "2")) {
            for (int m : NOTE_MULTIPLES) amounts.add((int) Math.max(1, d(s(x, "lowest_note"))) * m);
        }
        JsonArray out = new JsonArray();
        for (int a : amounts) out.add(obj("amount", a));
        return ok(out);
    }

    /** The P2P agents' rates for the pair, best for the customer first. */
    static Resp p2pRate(Req r) {
        if (r.q("currencyFrom").isEmpty() || r.q("currencyTo").isEmpty()) return invalid("Currency from and currency to cannot be blank.");
        JsonArray out = new JsonArray();
        for (JsonObject x : rates(r.q("currencyFrom"), r.q("currencyTo"), "2")) {
            JsonObject o = pick(x, RATE_KEYS);
            o.add("id", x.get("id"));
            o.add("branch_id", x.get("branch_id"));
            o.add("merchant_lowest_note", x.get("lowest_note"));
            out.add(o);
        }
        return ok(out);
    }

    /** The best sell and buy rate over all branches, in the units of the best seller's quote. */
    static Resp bestRate(Req r) {
        String from = r.f("currency_from"), to = r.f("currency_to");
        if (from.isEmpty() || to.isEmpty()) return invalid("Currency from and currency to cannot be blank.");
        List<JsonObject> all = st().where("exchange_rates", x -> forPair(x, from, to) && branchOf(x) != null);
        if (all.isEmpty()) return notFound("No exchange rate for " + from + "/" + to + ".");
        JsonObject sell = all.get(0), buy = all.get(0);
        for (JsonObject x : all) {
            if (perUnit(x, "sell_rate") < perUnit(sell, "sell_rate")) sell = x;
            if (perUnit(x, "buy_rate") > perUnit(buy, "buy_rate")) buy = x;
        }
        JsonObject o = pick(sell, RATE_KEYS);
        o.add("buy_rate", Store.num(perUnit(buy, "buy_rate") * d(s(sell, "currency_unit"))));
        return ok(o);
    }

    private static double perUnit(JsonObject x, String key) {
        return d(s(x, key)) / d(s(x, "currency_unit"));
    }

    // ---- branches ----------------------------------------------------------------------------

    /** A country by id or ISO code; for P2P searches (type 2) also by a currency's id or code. */
    static JsonObject country(String v, String type) {
        if (v.isEmpty() || v.equals("null")) return null;
        JsonObject c = type.equals("2") ? st().byId("currencies", v) : null;
        if (type.equals("2") && c == null) c = st().find("currencies", "code", v);
        if (c != null) v = s(c, "id");
        c = st().byId("countries", v);
        return c != null ? c : st().find("countries", "iso", v);
    }

    static boolean inCountry(JsonObject b, String cc, JsonObject country) {
        return cc.isEmpty() || cc.equals("null") || (country != null && s(b, "country_id").equals(s(country, "id")));
    }

    static Resp branches(Req r) {
        String type = r.q("BranchSearch[company_type]"), cc = r.q("BranchSearch[country_id]");
        JsonObject country = country(cc, "1");
        List<JsonObject> found = st().where("branches", b -> (type.isEmpty() || companyType(b).equals(type)) && inCountry(b, cc, country));
        int page = r.q("page").matches("\\d+") ? Math.max(1, Integer.parseInt(r.q("page"))) : 1;
        int pages = (found.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            out.add(Views.branch(found.get(i), r.q("expand")));
        }
        return paged(Resp.json(obj("success", true, "page_count", pages, "data", out)), found.size(), pages, page);
    }

    static Resp paged(Resp p, int total, int pages, int page) {
        return p.header("X-Pagination-Total-Count", total).header("X-Pagination-Page-Count", pages)
                .header("X-Pagination-Current-Page", page).header("X-Pagination-Per-Page", PAGE_SIZE);
    }

    static Resp userBranches(Req r, String userId) {
        JsonArray out = new JsonArray();
        for (JsonObject b : st().where("branches", b -> s(b, "user_id").equals(userId))) out.add(Views.branch(b, "company"));
        return out.size() == 0 ? notFound("No branch belongs to this user.") : ok(out);
    }

    static Resp branch(Req r, String id) {
        JsonObject b = st().byId("branches", id);
        return b == null ? notFound("Branch not found.") : ok(Views.branch(b, r.q("expand")));
    }

    /**
     * Branches that quote the pair, filtered by type, country, premium service, the amount (in the
     * currency to, as the app's "Amount in <currency>" sends it; it must come to at least the
     * branch's lowest note) and, for pick-up changers, distance; nearest first.
     */
    static Resp search(Req r) {
        String from = r.q("currFrom"), to = r.q("currTo");
        if (from.isEmpty() || to.isEmpty() || from.equals("null") || to.equals("null")) return invalid("Currency from and currency to cannot be blank.");
        String type = r.q("branchType").isEmpty() ? r.q("type") : r.q("branchType");
        String cc = r.q("countryIso").isEmpty() ? r.q("country") : r.q("countryIso");
        JsonObject country = country(cc, type);
        boolean premium = r.q("premium").equals("1"), near = !type.equals("2") && !premium;
        double lat = d(r.q("lat")), lng = d(r.q("long")), amount = d(r.q("amount"));
        List<Object[]> hits = new ArrayList<>();
        for (JsonElement e : st().list("branches")) {
            JsonObject b = e.getAsJsonObject(), rate = null;
            if ((!type.isEmpty() && !type.equals("null") && !companyType(b).equals(type)) || !inCountry(b, cc, country)) continue;
            if (premium && !s(b, "premium").equals("1")) continue;
            for (JsonObject x : st().where("exchange_rates", x -> s(x, "branch_id").equals(s(b, "id")) && forPair(x, from, to))) rate = x;
            if (rate == null) continue;
            double notes = forward(rate, from) ? amount : amount / unitPrice(rate, from);
            if (amount > 0 && notes < d(s(rate, "lowest_note"))) continue;
            double km = km(lat, lng, d(s(b, "latitude")), d(s(b, "longitude")));
            if (near && km > d(s(st().obj("config"), "search_radius_km"))) continue;
            hits.add(new Object[] {b, rate, km});
        }
        hits.sort(Comparator.comparingDouble(h -> Double.isNaN((double) h[2]) ? Double.MAX_VALUE : (double) h[2]));
        JsonArray out = new JsonArray();
        for (Object[] h : hits) {
            JsonObject rate = (JsonObject) h[1];
            out.add(Views.searchHit((JsonObject) h[0], rate, forward(rate, from) ? "sell_rate" : "buy_rate", r.q("expand"), (double) h[2]));
        }
        return ok(out);
    }

    /** Great-circle distance in km (NaN when a position is missing). */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static Resp reviews(Req r, String entityId) {
        List<JsonObject> list = st().where("reviews", x -> s(x, "entity_id").equals(entityId));
        list.sort(Comparator.comparing((JsonObject x) -> s(x, "created_at")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject x : list) {
            JsonObject o = x.deepCopy(), u = st().byId("users", s(x, "user_id"));
            o.addProperty("user_name", u == null ? "" : (s(u.getAsJsonObject("profile"), "fname") + " " + s(u.getAsJsonObject("profile"), "lname")).trim());
            out.add(o);
        }
        return ok(out);
    }
}
