// Local replacement for the app's backend (a stand-in, not the real service): the JSON shapes it
// sends, with the keys the app's Gson models (model/*.java) and parsing code read.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

class Views extends Backend {

    /** CurrencyModel: id (the country code of the flag), code, name, icon_url. */
    static JsonObject currency(JsonObject c) {
        JsonObject o = pick(c, "id", "code", "name", "symbol");
        o.addProperty("icon_url", Store.FILES + s(c, "icon"));
        return o;
    }

    /** BranchModel; expand may name exchangeRates (ExchangeRatesModel), company and companyPayments. */
    static JsonObject branch(JsonObject b, String expand) {
        JsonObject o = pick(b, "id", "company_id", "name", "address_1", "address_2", "postcode", "city", "state", "country_id",
                "telephone_no", "mobile_no", "latitude", "longitude", "premium");
        o.addProperty("thumb", Store.FILES + s(b, "thumb"));
        JsonObject company = Market.companyOf(b);
        if (expand.contains("exchangeRates")) {
            JsonArray rates = new JsonArray();
            for (JsonObject x : st().where("exchange_rates", x -> s(x, "branch_id").equals(s(b, "id")))) {
                rates.add(pick(x, "id", "branch_id", "currency_from", "currency_to", "currency_unit", "lowest_note", "buy_rate",
                        "sell_rate", "unit_quantity", "updated_at"));
            }
            o.add("exchangeRates", rates);
        }
        if (expand.contains("company")) o.add("company", pick(company, "id", "name", "company_type", "payment_status"));
        if (expand.contains("companyPayments")) o.add("companyPayments", company != null && company.has("payments") ? company.get("payments").deepCopy() : new JsonArray());
        return o;
    }

    /** A search hit: the branch with the rate it quotes for the searched pair. */
    static JsonObject searchHit(JsonObject b, JsonObject rate, String rateKey, String expand, double km) {
        JsonObject o = branch(b, expand);
        o.add("exchange_rate", rate.get(rateKey));
        o.add("unit", rate.get("currency_unit"));
        for (String k : new String[] {"currency_from", "currency_to", "unit_quantity", "updated_at"}) o.add(k, rate.get(k));
        o.add("distance", Double.isNaN(km) ? JsonNull.INSTANCE : Store.num(Math.round(km * 100) / 100.0));
        return o;
    }

    /** A user as an order's "user" object: the field names of the app's UserModel. */
    static JsonObject user(JsonObject u) {
        JsonObject p = u == null ? new JsonObject() : u.getAsJsonObject("profile");
        JsonObject o = obj("id", s(u, "id"), "email", s(u, "email"));
        String[] keys = {"firstName", "fname", "lastName", "lname", "avatar", "avatar", "dob", "dob", "ic", "ic", "passport", "passport",
                "gender", "gender", "mobileNo", "mobile", "address1", "address_1", "address2", "address_2", "city", "city",
                "state", "state", "postcode", "postcode", "country", "country_id"};
        for (int i = 0; i < keys.length; i += 2) o.addProperty(keys[i], s(p, keys[i + 1]));
        return o;
    }

    /** An order, read by the app both as TransactionModel and as McOrderModel. */
    static JsonObject order(JsonObject x) {
        JsonObject o = pick(x, "id", "ref_id", "user_id", "branch_id", "branch_type", "status", "confirm_code", "curr_from", "curr_to",
                "pay_amount", "receive_amount", "total_amount", "lock_rate", "id_no", "id_type", "mobile", "source_of_funds",
                "purpose_of_transaction", "created_at", "updated_at");
        o.addProperty("qr_code", Store.FILES + "qr-" + s(x, "id") + ".png");
        o.add("order_courier", x.get("courier").deepCopy());
        o.add("order_payment", x.get("payment").deepCopy());
        o.add("order_addresses", x.get("addresses").deepCopy());
        o.add("order_coupon", x.has("coupon") ? x.get("coupon").deepCopy() : JsonNull.INSTANCE);
        o.add("user", user(st().byId("users", s(x, "user_id"))));
        JsonObject b = st().byId("branches", s(x, "branch_id"));
        o.add("branch", b == null ? JsonNull.INSTANCE : branch(b, "company"));
        return o;
    }
}
