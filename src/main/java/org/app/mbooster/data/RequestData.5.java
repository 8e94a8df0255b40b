package org.app.mbooster.data;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.app.mbooster.activities.OrderSummaryActivity;
import org.app.mbooster.dashboard.DashboardActivityV3;
import org.app.mbooster.model.BranchModel;
import org.app.mbooster.util.ConstantFunction;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Issues the app's Volley requests and turns each JSON reply into one callback on the
 * CompletedDataProcess passed in. Each request sends a bearer token header, waits up to 60
 * seconds, is never retried and carries the tag "ExchangeApp". Replies are read as a boolean
 * "success" plus a "data" member.
 */
public class RequestData {

    /**
     * Shared by every instance. It has to be non-null before any request method runs, because each
     * one ends with queue.add.
     */
    private static RequestQueue queue;
    /**
     * Static, so one value is shared app-wide and must be set before postOrder runs. With 2,
     * postOrder sends branch_id "0" with branch_type "2" and leaves out the address blocks. Any
     * other value sends the caller's branch_id with branch_type "1". getPremiumDelivery also sends
     * it as "type".
     */
    public static int searchType = 2;
    /**
     * Holds the amounts from the latest currency-option reply in ascending order. It is filled
     * asynchronously, so it is complete only once the success callback has fired.
     */
    public static ArrayList<Integer> p2pDenom = new ArrayList<Integer>();

    public void getCurrencyOption(final Map<String, String> params, final CompletedDataProcess dataProcess) {

        String allParams1 = "Q[lat]=" + params.get("latitude") + "&Q[long]=" + params.get("longitude") + "&currency_from=" + params.get("currency_1")
                + "&currency_to=" + params.get("currency_2") + "&Q[amount]=" + params.get("amount") + "&expand=company"
                + "&Q[premium]=1";

        String allParams2 = "&currencyFrom=" + params.get("currency_1") + "&currencyTo=" + params.get("currency_2");

        ConstantFunction.shlg("https://api.currency-app.example/v1/currencies/currency-option?" + allParams2);

        // A new list replaces the old one rather than clearing it, so amounts from an earlier pair
        // never mix in. Anyone still holding the previous list keeps its old contents.
        p2pDenom = new ArrayList<Integer>();

        StringRequest getRequest = new StringRequest(Request.Method.GET, "https://api.currency-app.example/v1/currencies/currency-option?" + allParams2,
                getCurrencyOptionSuccessListener(dataProcess), reqErrorListener()) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls getHeaders when it sends the request, so the token is read at send
                // time, not when this method was called.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + LocalData.getInstance().loadStringData("key_access_token"));
                return checkParams(params);
            }
        };

        // DefaultRetryPolicy takes a timeout in ms, a retry count and a backoff multiplier. Here
        // that is a 60 s timeout and zero retries, so a timeout reaches reqErrorListener once and
        // the request is not sent again. With no retries the backoff multiplier has no effect.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Every request from this class shares this tag, so cancelAll("ExchangeApp") on the queue
        // drops them all together.
        getRequest.setTag("ExchangeApp");
        queue.add(getRequest);
    }

    public void getP2PRate(final Map<String, String> params, final CompletedDataProcess dataProcess) {

        String allParams = "Q[lat]=" + params.get("latitude") + "&Q[long]=" + params.get("longitude") + "&P2pQ[currency_from]=" + params.get("currency_1")
                + "&P2pQ[currency_to]=" + params.get("currency_2") + "&Q[amount]=" + params.get("amount")
                + "&expand=company" + "&Q[premium]=1";

        ConstantFunction.shlg("https://api.currency-app.example/v1/exchange-rates/p2p-rate?" + allParams);

        // the request itself only carries the currency pair, in reversed order
        String allParams2 = "&currencyTo=" + params.get("currency_1") + "&currencyFrom=" + params.get("currency_2");

        StringRequest getRequest = new StringRequest(Request.Method.GET, "https://api.currency-app.example/v1/exchange-rates/p2p-rate?" + allParams2,
                getP2PSuccessListener(dataProcess), reqErrorListener()) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + LocalData.getInstance().loadStringData("key_access_token"));
                return checkParams(params);
            }
        };

        getRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequest.setTag("ExchangeApp");
        queue.add(getRequest);
    }

    public void getPremiumDelivery(final Map<String, String> params, final CompletedDataProcess dataProcess) {

        // Unlike the pair sent by getP2PRate, currency_1 goes out here as currFrom. The country
        // code is read from DashboardActivityV3.countryCode when the call is made.
        String allParams = "lat=" + params.get("latitude") + "&long=" + params.get("longitude") + "&currFrom=" + params.get("currency_1")
                + "&currTo=" + params.get("currency_2") + "&type=" + searchType + "&country=" + DashboardActivityV3.countryCode + "&amount="
                + params.get("amount") + "&expand=company"
                + "&premium=1";

        ConstantFunction.shlg("https://api.currency-app.example/v1/search?" + allParams);

        StringRequest getRequest = new StringRequest(Request.Method.GET, "https://api.currency-app.example/v1/search?" + allParams,
                getPremiumDeliverySuccessListener(dataProcess), reqErrorListener()) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + LocalData.getInstance().loadStringData("key_access_token"));
                return checkParams(params);
            }
        };

        getRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequest.setTag("ExchangeApp");
        queue.add(getRequest);
    }

    private Response.Listener<String> getCurrencyOptionSuccessListener(final CompletedDataProcess dataProcess) {

        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    ConstantFunction.shlg("Currency Option " + response);

                    JSONObject jsonObject = new JSONObject(response);

                    // If this comes back null, unboxing it in the if below throws a
                    // NullPointerException. The catch then reports the generic failure.
                    Boolean status = getJsonDataBoolean(jsonObject, "success");

                    if (status) {

                        JSONArray jsonArray = getJsonArray(jsonObject, "data");
                        if (jsonArray.length() > 0) {
                            for (int x = 0; x < jsonArray.length(); x++) {
                                // getInt throws if "amount" is missing or not a number. The catch
                                // below then reports failure, but any amounts already added stay
                                // in p2pDenom.
                                JSONObject obj = (JSONObject) jsonArray.get(x);
                                p2pDenom.add(obj.getInt("amount"));
                                // Sorting after every add keeps the list ascending at each step.
                                // For example, amounts 100, 50, 500 end as [50, 100, 500].
                                Collections.sort(p2pDenom);
                            }
                        }

                        // On success an empty map is passed, even when "data" was empty. Callers
                        // read the denominations from p2pDenom, not from this map.
                        Map<String, String> data = new HashMap<String, String>();

                        dataProcess.completedPostBestRateSuccess(data);

                    } else {
                        Map<String, String> data = new HashMap<String, String>();

                        data.put("name", "Data error");
                        data.put("message", "Data error occurred in getting best rate.");
                        data.put("status", "1");

                        dataProcess.completedPostBestRateFail(data);

                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    Map<String, String> data = new HashMap<String, String>();

                    data.put("name", "Data error");
                    data.put("message", "Data error occurred in getting best rate.");
                    data.put("status", "1");

                    dataProcess.completedPostBestRateFail(data);

                }
            }
        };
    }

    private Response.Listener<String> getP2PSuccessListener(final CompletedDataProcess dataProcess) {
        return new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {

                    ConstantFunction.shlg("p2prate " + response);

                    JSONObject jsonObject = new JSONObject(response);

                    Boolean status = getJsonDataBoolean(jsonObject, "success");

                    if (status) {

                        JSONArray jsonArray = getJsonArray(jsonObject, "data");

                        // getJSONObject(0) throws on an empty "data" array. That ends in the
                        // generic best-rate failure, not a "no result" message. Only the first
                        // entry is ever read.
                        JSONObject arrayObject = jsonArray.getJSONObject(0);

                        Map<String, String> data = new HashMap<String, String>();

                        // These keys match the ones postBestRate produces, so both replies can
                        // share completedPostBestRateSuccess. This map also carries "id".
                        data.put("buy_rate", getJsonDataString(arrayObject, "buy_rate"));
                        data.put("sell_rate", getJsonDataString(arrayObject, "sell_rate"));
                        data.put("updated_at", getJsonDataString(arrayObject, "updated_at"));
                        data.put("currency_unit", getJsonDataString(arrayObject, "currency_unit"));
                        // The reply names this field merchant_lowest_note, but it is stored as
                        // lowest_note to match postBestRate.
                        data.put("lowest_note", getJsonDataString(arrayObject, "merchant_lowest_note"));
                        data.put("currency_from", getJsonDataString(arrayObject, "currency_from"));
                        data.put("currency_to", getJsonDataString(arrayObject, "currency_to"));
                        data.put("id", getJsonDataString(arrayObject, "id"));

                        dataProcess.completedPostBestRateSuccess(data);

                    } else {
                        Map<String, String> data = new HashMap<String, String>();

                        data.put("name", "Data error");
                        data.put("message", "Data error occurred in getting best rate.");
                        data.put("status", "1");

                        dataProcess.completedPostBestRateFail(data);

                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    Map<String, String> data = new HashMap<String, String>();

                    data.put("name", "Data error");
                    data.put("message", "Data error occurred in getting best rate.");
                    data.put("status", "1");

                    dataProcess.completedPostBestRateFail(data);

                }
            }
        };
    }

    private Response.Listener<String> getPremiumDeliverySuccessListener(final CompletedDataProcess dataProcess) {
        return new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    Boolean status = getJsonDataBoolean(jsonObject, "success");
                    ConstantFunction.shlg("getSearchResult " + jsonObject.toString());

                    if (status) {

                        JSONArray jsonArray = getJsonArray(jsonObject, "data");

                        // An empty result gets its own "No result" message, kept apart from the
                        // data error below.
                        if (jsonArray.length() > 0) {

                            Type type = new TypeToken<ArrayList<BranchModel>>(){}.getType();

                            ArrayList<BranchModel> list = jsonArrayConverter(jsonArray, -1, BranchModel.class, type);

                            dataProcess.completedGetSearchResultSuccess(list);

                        } else {
                            Map<String, String> data = new HashMap<String, String>();

                            data.put("name", "No result");
                            data.put("message", "No money changers found in nearby area.");
                            data.put("status", "1");

                            dataProcess.completedGetSearchResultFail(data);
                        }
                    } else {
                        Map<String, String> data = new HashMap<String, String>();

                        data.put("name", "Data error");
                        data.put("message", "Data error occurred in getting search result.");
                        data.put("status", "1");

                        dataProcess.completedGetSearchResultFail(data);

                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    Map<String, String> data = new HashMap<String, String>();

                    data.put("name", "Data error");
                    data.put("message", "Data error occurred in getting search result.");
                    data.put("status", "1");

                    dataProcess.completedGetSearchResultFail(data);

                }
            }
        };
    }

    public void postBestRate(final Map<String, String> inputParams, final CompletedDataProcess dataProcess) {
        {
            // This map only feeds the log line. The body actually sent is rebuilt in getParams, so
            // keep the two in step.
            Map<String, String> params = new HashMap<>();

            params.put("currency_from", inputParams.get("currency_from"));
            params.put("currency_to", inputParams.get("currency_to"));

            DeviceInfo.prtlg("https://api.currency-app.example/v1/exchange-rates/best-rate" + DeviceInfo.getAllParams(params));

            StringRequest request = new StringRequest(Request.Method.POST,
                    "https://api.currency-app.example/v1/exchange-rates/best-rate", postBestRateSuccessListener(dataProcess), reqErrorListener()) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("currency_from", inputParams.get("currency_from"));
                    params.put("currency_to", inputParams.get("currency_to"));

                    return checkParams(params);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Authorization", "Bearer " + LocalData.getInstance().loadStringData("key_access_token"));
                    return checkParams(params);
                }
            };

            request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            request.setTag("ExchangeApp");
            queue.add(request);
        }
    }

    private Response.Listener<String> postBestRateSuccessListener(final CompletedDataProcess dataProcess) {
        return new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {

                    ConstantFunction.shlg("postBestRate " + response);

                    JSONObject jsonObject = new JSONObject(response);
                    Boolean status = getJsonDataBoolean(jsonObject, "success");
                    ConstantFunction.shlg("postBestRate " + jsonObject.toString());

                    if (status) {

                        JSONObject object = getJsonObject(jsonObject, "data");

                        Map<String, String> data = new HashMap<String, String>();

                        data.put("buy_rate", getJsonDataString(object, "buy_rate"));
                        data.put("sell_rate", getJsonDataString(object, "sell_rate"));
                        data.put("updated_at", getJsonDataString(object, "updated_at"));
                        data.put("currency_unit", getJsonDataString(object, "currency_unit"));
                        data.put("lowest_note", getJsonDataString(object, "lowest_note"));
                        data.put("currency_from", getJsonDataString(object, "currency_from"));
                        data.put("currency_to", getJsonDataString(object, "currency_to"));

                        dataProcess.completedPostBestRateSuccess(data);

                    } else {
                        Map<String, String> data = new HashMap<String, String>();

                        data.put("name", "Data error");
                        data.put("message", "Data error occurred in getting best rate.");
                        data.put("status", "1");

                        dataProcess.completedPostBestRateFail(data);

                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    Map<String, String> data = new HashMap<String, String>();

                    data.put("name", "Data error");
                    data.put("message", "Data error occurred in getting best rate.");
                    data.put("status", "1");

                    dataProcess.completedPostBestRateFail(data);

                }
            }
        };
    }

    public void postVerifyPromoCode(final Map<String, String> inputParams, final CompletedDataProcess dataProcess) {
        DeviceInfo.prtlg("https://api.currency-app.example/v1/coupons/check-coupon");
        DeviceInfo.prtlg(DeviceInfo.getAllParams(inputParams));

        StringRequest request = new StringRequest(Request.Method.POST, "https://api.currency-app.example/v1/coupons/check-coupon",
                postVerifyPromoCodeSuccessListener(dataProcess), reqErrorListener()) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + LocalData.getInstance().loadStringData("key_access_token"));
                return checkParams(params);
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("coupon_code", inputParams.get("coupon_code"));
                params.put("entity_id", inputParams.get("entity_id"));
                params.put("user_id", inputParams.get("entity_id"));
                params.put("curr_from", inputParams.get("curr_from"));
                params.put("curr_to", inputParams.get("curr_to"));
                params.put("pay_amount", inputParams.get("pay_amount"));

                return checkParams(params);
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag("ExchangeApp");
        queue.add(request);
    }

    private Response.Listener<String> postVerifyPromoCodeSuccessListener(final CompletedDataProcess dataProcess) {
        return new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {

                    ConstantFunction.shlg("postVerifyPromoCode " + response);

                    JSONObject jsonObject = new JSONObject(response);
                    Boolean status = getJsonDataBoolean(jsonObject, "success");
                    ConstantFunction.shlg("postVerifyPromoCode " + jsonObject.toString());

                    if (status) {
                        // isNull is true both for a missing "data" key and for JSON null. Either
                        // case means the code was not accepted.
                        if (!jsonObject.isNull("data")) {
                            JSONObject object = getJsonObject(jsonObject, "data");

                            Map<String, String> data = new HashMap<String, String>();

                            data.put("id", getJsonDataString(object, "id"));
                            data.put("value_type", getJsonDataString(object, "value_type"));
                            data.put("value", getJsonDataString(object, "value"));
                            data.put("code", getJsonDataString(object, "code"));
                            data.put("min_amount", getJsonDataString(object, "min_amount"));
                            data.put("remark", getJsonDataString(object, "remark"));

                            dataProcess.completedPostVerifyPromoCodeSuccess(data);
                        } else {
                            Map<String, String> data = new HashMap<String, String>();

                            data.put("name", "Invalid data");
                            data.put("message", "Invalid promo code");
                            data.put("status", "1");

                            dataProcess.completedPostVerifyPromoCodeFail(data);
                        }
                    } else {
                        // When "success" is false, the server's own text under data.message is
                        // passed on to the caller. If reading it throws, the generic promo code
                        // message below is used instead.
                        JSONObject object = getJsonObject(jsonObject, "data");
                        Map<String, String> data = new HashMap<String, String>();

                        data.put("name", "Data error");
                        data.put("message", getJsonDataString(object, "message"));
                        data.put("status", "1");

                        dataProcess.completedPostVerifyPromoCodeFail(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    Map<String, String> data = new HashMap<String, String>();

                    data.put("name", "Data error");
                    data.put("message", "Data error occurred in getting promo code.");
                    data.put("status", "1");

                    dataProcess.completedPostVerifyPromoCodeFail(data);

                }
            }
        };
    }


    /**
     * Builds a JSON body with Order, OrderCourier and OrderPayment blocks, plus optional address
     * and coupon blocks, and posts it. Any exception while building is only printed, for example a
     * null PaymentCarriourId. In that case no request goes out and dataProcess gets no callback at
     * all.
     */
    public void postOrder(final Map<String, String> inputParams, final CompletedDataProcess dataProcess) {

        try {

            JSONObject mainObject = new JSONObject();
            JSONObject objectOrder = new JSONObject();
            JSONObject objectOrderCouriuer = new JSONObject();
            JSONObject objectOrderPayment = new JSONObject();

            // org.json removes a key whose value is null, so any entry missing from inputParams is
            // left out of the body rather than sent as null.
            objectOrder.put("payment_type", inputParams.get("payment_type"));
            objectOrder.put("country_iso2", inputParams.get("country_iso2"));
            objectOrder.put("user_id", inputParams.get("user_id"));
            objectOrder.put("kyc_id", inputParams.get("kyc_id"));
            if (searchType == 2) {
                objectOrder.put("branch_id", "0");
                objectOrder.put("branch_type", "2");
            } else {
                objectOrder.put("branch_id", inputParams.get("branch_id"));
                objectOrder.put("branch_type", "1");
            }

            objectOrder.put("curr_from", inputParams.get("curr_from"));
            objectOrder.put("curr_to", inputParams.get("curr_to"));
            objectOrder.put("pay_amount", inputParams.get("pay_amount"));
            objectOrder.put("receive_amount", inputParams.get("receive_amount"));
            objectOrder.put("total_amount", inputParams.get("total_amount"));

            objectOrder.put("id_no", inputParams.get("id_no"));
            objectOrder.put("id_type", inputParams.get("id_type"));
            objectOrder.put("mobile", inputParams.get("mobile"));

            objectOrder.put("lock_rate", inputParams.get("lock_rate"));
            objectOrder.put("browser", inputParams.get("browser"));
            objectOrder.put("ip_address", inputParams.get("ip_address"));
            // The input keys "fund" and "purpose" are sent under the names source_of_funds and
            // purpose_of_transaction.
            objectOrder.put("source_of_funds", inputParams.get("fund"));
            objectOrder.put("purpose_of_transaction", inputParams.get("purpose"));

            // The courier and payment blocks both carry tx_id. The courier one comes from "tx_id"
            // and the payment one from "tx_id_payment".
            objectOrderCouriuer.put("tx_id", inputParams.get("tx_id"));
            objectOrderCouriuer.put("courier_id", inputParams.get("courier_id"));
            objectOrderCouriuer.put("tax", inputParams.get("tax"));
            objectOrderCouriuer.put("fee", inputParams.get("fee"));
            objectOrderCouriuer.put("eta", inputParams.get("eta"));
            objectOrderCouriuer.put("eta_unit", inputParams.get("eta_unit"));
            objectOrderCouriuer.put("distance", inputParams.get("distance"));
            objectOrderCouriuer.put("distance_unit", inputParams.get("distance_unit"));


            objectOrderPayment.put("tx_id", inputParams.get("tx_id_payment"));
            objectOrderPayment.put("payment_id", inputParams.get("payment_id"));
            objectOrderPayment.put("status", inputParams.get("status"));
            objectOrderPayment.put("remark", inputParams.get("remark"));

            mainObject.put("Order", objectOrder);
            mainObject.put("OrderCourier", objectOrderCouriuer);
            mainObject.put("OrderPayment", objectOrderPayment);

            // billing and shipping address are only sent for courier delivery
            if (OrderSummaryActivity.PaymentCarriourId.equalsIgnoreCase("2") && searchType != 2) {
                // Both conditions must hold, and PaymentCarriourId is the static value at call
                // time. If it is null, the check throws and the whole order is dropped in the
                // catch below.
                JSONObject objectOrderBillAddress = new JSONObject();
                JSONObject objectOrderShippingAddress = new JSONObject();
                // Appending "" turns a missing entry into the text "null", so these keys are
                // always present, unlike the Order fields. Billing and shipping receive identical
                // values.
                objectOrderBillAddress.put("name", inputParams.get("name") + "");
                objectOrderBillAddress.put("phone", inputParams.get("phone") + "");
                objectOrderBillAddress.put("address_1", inputParams.get("address_1") + "");
                objectOrderBillAddress.put("address_2", inputParams.get("address_2") + "");
                objectOrderBillAddress.put("postcode", inputParams.get("postcode") + "");
                objectOrderBillAddress.put("city", inputParams.get("city") + "");
                objectOrderBillAddress.put("state", inputParams.get("address2") + "");
                objectOrderBillAddress.put("country_id", inputParams.get("country_id") + "");

                objectOrderShippingAddress.put("name", inputParams.get("name") + "");
                objectOrderShippingAddress.put("phone", inputParams.get("phone") + "");
                objectOrderShippingAddress.put("address_1", inputParams.get("address_1") + "");
                objectOrderShippingAddress.put("address_2", inputParams.get("address_2") + "");
                objectOrderShippingAddress.put("postcode", inputParams.get("postcode") + "");
                objectOrderShippingAddress.put("city", inputParams.get("city") + "");
                objectOrderShippingAddress.put("state", inputParams.get("address2") + "");
                objectOrderShippingAddress.put("country_id", inputParams.get("country_id") + "");

                mainObject.put("OrderBillAddress", objectOrderBillAddress);
                mainObject.put("OrderShipAddress", objectOrderShippingAddress);
            }


            // The coupon block is added only when coupon_id is non-null and non-empty. Code and
            // amount are then sent exactly as given.
            if (inputParams.get("coupon_id") != null && !inputParams.get("coupon_id").equals("")) {
                JSONObject objectOrderCoupon = new JSONObject();

                objectOrderCoupon.put("coupon_id", inputParams.get("coupon_id"));
                objectOrderCoupon.put("code", inputParams.get("code"));
                objectOrderCoupon.put("amount", inputParams.get("amount"));

                mainObject.put("OrderCoupon", objectOrderCoupon);
            }

            ConstantFunction.shlg(mainObject.toString());


            DeviceInfo.prtlg("https://api.currency-app.example/v1/orders/place");

            // JsonObjectRequest sends mainObject as a JSON body, unlike the form-encoded bodies of
            // the other POSTs.
            JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://api.currency-app.example/v1/orders/place", mainObject, postMakeOrderSuccessListener(dataProcess), reqErrorListener()) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // This is the only request that uses key_user_access_token; all the others use
                    // key_access_token.
                    params.put("Authorization", "Bearer " + LocalData.getInstance().loadStringData("key_user_access_token"));
                    return checkParams(params);
                }
            };


            // With zero retries, Volley sends the order body at most once per call, even after a
            // timeout.
            getRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            getRequest.setTag("ExchangeApp");
            queue.add(getRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
