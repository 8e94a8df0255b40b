// Local replacement for the app's backend (a stand-in, not the real service): order numbers,
// orders placed, listed, looked up and moved through their statuses, and coupons.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;
import stubserver.ReplacementServer.Req;
import stubserver.ReplacementServer.Resp;

class Orders extends Backend {

    /** Order status codes: 0 pending, 1 completed, 2 cancelled, 3 expired. */
    static final String[] STATUS_NAMES = {"pending", "completed", "cancelled", "expired"};

    static Resp generateOrderNo(Req r) {
        return ok(new JsonPrimitive(nextOrderNo()));
    }

    /** The next order number, e.g. MB2412170003 (date and a running count). */
    static String nextOrderNo() {
        String no = "MB" + new SimpleDateFormat("yyMMdd").format(new Date()) + String.format("%04d", ++st().orderNoSeq);
        st().issuedOrderNos.add(no);
        return no;
    }

    /**
     * Places the token user's order under an issued, unused order number (a new one when none is
     * sent). A P2P order (branch_type 2, branch_id 0) goes to the agent with the best rate for the
     * pair; a pick-up order's branch must quote the pair. A coupon is checked against its rules
     * and counted as used.
     */
    static Resp place(Req r) {
        JsonObject u = user(r), in = part(r, "Order"), coupon = part(r, "OrderCoupon"), c = null, branch;
        if (u == null) return unauthorized();
        if (!s(in, "user_id").equals(s(u, "id"))) return forbidden();
        // The order call that sends no order number (the app's postOrder) gets the next one.
        if (s(in, "ref_id").isEmpty()) in.addProperty("ref_id", nextOrderNo());
        String missing = missing(in, "ref_id", "branch_type", "curr_from", "curr_to", "pay_amount", "receive_amount", "total_amount");
        if (missing != null) return invalid(missing + " cannot be blank.");
        String ref = s(in, "ref_id"), from = s(in, "curr_from"), to = s(in, "curr_to"), type = s(in, "branch_type");
        if (!st().issuedOrderNos.contains(ref)) return invalid("Ref ID \"" + ref + "\" was not issued by the server.");
        if (st().find("orders", "ref_id", ref) != null) return invalid("Ref ID \"" + ref + "\" has already been taken.");
        for (String k : new String[] {"pay_amount", "receive_amount", "total_amount"}) {
            if (!(d(s(in, k)) > 0)) return invalid(k.replace('_', ' ') + " must be a number greater than 0.");
        }
        if (type.equals("2") && (s(in, "branch_id").isEmpty() || s(in, "branch_id").equals("0"))) {
            List<JsonObject> agents = Market.rates(from, to, "2");
            if (agents.isEmpty()) return invalid("No agent serves " + from + "/" + to + ".");
            branch = Market.branchOf(agents.get(0));
        } else {
            branch = st().byId("branches", s(in, "branch_id"));
            if (branch == null || !Market.companyType(branch).equals(type)) return invalid("Branch is invalid.");
            String id = s(branch, "id");
            if (st().where("exchange_rates", x -> s(x, "branch_id").equals(id) && Market.forPair(x, from, to)).isEmpty()) {
                return invalid("The branch does not exchange " + from + "/" + to + ".");
            }
        }
        if (!s(in, "id_type").isEmpty() && !s(in, "id_type").matches("[12]")) return invalid("ID type is invalid.");
        if (!s(coupon, "coupon_id").isEmpty()) {
            c = st().byId("coupons", s(coupon, "coupon_id"));
            String err = c == null ? "Coupon is invalid." : couponError(c, s(branch, "id"), from, to, d(s(in, "pay_amount")));
            if (err != null) return invalid(err);
        }
        JsonObject o = pick(in, "ref_id", "user_id", "branch_type", "curr_from", "curr_to", "pay_amount", "receive_amount", "total_amount",
                "id_no", "id_type", "mobile", "lock_rate", "browser", "ip_address", "source_of_funds", "purpose_of_transaction",
                "payment_type", "country_iso2", "kyc_id");
        JsonObject pay = part(r, "OrderPayment").deepCopy(), bill = st().bills.get(s(pay, "tx_id"));
        if (bill != null) {
            pay.addProperty("status", bill.get("paid").getAsBoolean() ? "1" : "0");
            pay.addProperty("remark", s(bill, "state"));
        }
        JsonArray addresses = new JsonArray();
        for (String[] a : new String[][] {{"OrderBillAddress", "bill"}, {"OrderShipAddress", "ship"}}) {
            JsonObject x = part(r, a[0]).deepCopy();
            x.addProperty("type", a[1]);
            if (x.size() > 1) addresses.add(x);
        }
        JsonObject more = obj("branch_id", s(branch, "id"), "status", "0", "confirm_code", Store.random(6, "0123456789"),
                "created_at", Store.now(), "updated_at", Store.now(), "courier", part(r, "OrderCourier"), "payment", pay,
                "addresses", addresses);
        for (String k : more.keySet()) o.add(k, more.get(k));
        if (c != null) {
            c.addProperty("used", (int) d(s(c, "used")) + 1);
            o.add("coupon", coupon.deepCopy());
        }
        st().insert("orders", o);
        JsonObject data = Views.order(o);
        data.addProperty("message", "Your order " + ref + " has been placed.");
        return ok(data);
    }

    static Resp userOrders(Req r, String userId) {
        Resp[] f = {null};
        if (owner(r, userId, f) == null) return f[0];
        String status = r.q("status"), type = r.q("branchType");
        return page(r, o -> s(o, "user_id").equals(userId) && (status.isEmpty() || status.equals("-1") || s(o, "status").equals(status))
                && (type.isEmpty() || type.equals("null") || s(o, "branch_type").equals(type)));
    }

    /** Orders of a branch, for the merchant who owns it. */
    static Resp merchantOrders(Req r, String branchId) {
        JsonObject u = user(r), b = st().byId("branches", branchId);
        if (u == null) return unauthorized();
        if (b == null) return notFound("Branch not found.");
        if (!s(b, "user_id").equals(s(u, "id"))) return forbidden();
        String status = r.q("status");
        return page(r, o -> s(o, "branch_id").equals(branchId) && (status.isEmpty() || s(o, "status").equals(status)));
    }

    /** Newest first, PAGE_SIZE a page, with the X-Pagination-* headers. */
    static Resp page(Req r, Predicate<JsonObject> p) {
        List<JsonObject> found = st().where("orders", p);
        found.sort((a, b) -> Integer.compare(b.get("id").getAsInt(), a.get("id").getAsInt()));
        int size = Market.PAGE_SIZE, pages = (found.size() + size - 1) / size;
        int page = r.q("page").matches("\\d+") ? Math.max(1, Integer.parseInt(r.q("page"))) : 1;
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) out.add(Views.order(found.get(i)));
        return Market.paged(ok(out), found.size(), pages, page);
    }

    /** An optional branch_id must name the order's branch ("null" or empty means none given). */
    static boolean inBranch(JsonObject o, String branchId) {
        return branchId.isEmpty() || branchId.equals("null") || s(o, "branch_id").equals(branchId);
    }

    static Resp byRefId(Req r, String ref) {
        return lookup(r, st().find("orders", "ref_id", ref), ref);
    }

    static Resp byId(Req r, String id) {
        return lookup(r, st().byId("orders", id), id);
    }

    private static Resp lookup(Req r, JsonObject o, String name) {
        if (o == null || !inBranch(o, r.q("branch_id"))) return notFound("Order " + name + " does not exist in this branch.");
        return ok(Views.order(o));
    }

    /** Moves a pending order to completed, cancelled or expired; a closed order stays closed. */
    static Resp updateStatus(Req r, String id) {
        JsonObject o = st().byId("orders", id);
        if (o == null) return notFound("Order " + id + " not found.");
        if (!inBranch(o, r.f("branch_id"))) return forbidden();
        String status = r.f("status");
        if (!status.matches("[0-3]")) return invalid("Status is invalid.");
        if (!s(o, "status").equals("0")) return invalid("The order is already " + STATUS_NAMES[Integer.parseInt(s(o, "status"))] + ".");
        if (!r.f("coupon_id").isEmpty()) {
            JsonObject c = st().byId("coupons", r.f("coupon_id"));
            if (c == null) return invalid("Coupon is invalid.");
            o.add("coupon", obj("coupon_id", s(c, "id"), "code", s(c, "code"), "amount", s(o.getAsJsonObject("coupon"), "amount")));
        }
        o.addProperty("status", status);
        o.addProperty("updated_at", Store.now());
        return ok(obj("id", o.get("id"), "status", status, "message", "The order is now " + STATUS_NAMES[Integer.parseInt(status)] + "."));
    }

    static Resp checkCoupon(Req r) {
        if (r.f("coupon_code").isEmpty()) return invalid("Coupon code cannot be blank.");
        JsonObject c = st().find("coupons", "code", r.f("coupon_code"));
        String err = c == null ? "The coupon code is not valid." : couponError(c, r.f("entity_id"), r.f("curr_from"), r.f("curr_to"), d(r.f("pay_amount")));
        return err != null ? invalid(err) : ok(pick(c, "id", "value_type", "value", "code", "min_amount", "remark"));
    }

    /** Why the coupon cannot be used for this branch, pair and amount; null when it can. */
    static String couponError(JsonObject c, String entityId, String from, String to, double amount) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if (!s(c, "active").equals("1")) return "The coupon is no longer active.";
        if (today.compareTo(s(c, "valid_from")) < 0) return "The coupon is not valid yet.";
        if (today.compareTo(s(c, "valid_to")) > 0) return "The coupon has expired.";
        if (!s(c, "entity_id").equals("0") && !s(c, "entity_id").equals(entityId)) return "The coupon is not valid for this branch.";
        if (!s(c, "curr_from").isEmpty() && !s(c, "curr_from").equalsIgnoreCase(from)) return "The coupon is not valid for " + from + ".";
        if (!s(c, "curr_to").isEmpty() && !s(c, "curr_to").equalsIgnoreCase(to)) return "The coupon is not valid for " + to + ".";
        if (!(amount >= d(s(c, "min_amount")))) return "The minimum amount for this coupon is " + s(c, "min_amount") + ".";
        if (d(s(c, "usage_limit")) > 0 && d(s(c, "used")) >= d(s(c, "usage_limit"))) return "The coupon has been fully redeemed.";
        return null;
    }
}
