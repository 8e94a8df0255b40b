package org.app.mbooster.data;

import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.app.mbooster.model.BranchModel;
import org.app.mbooster.model.McOrderModel;
import org.app.mbooster.model.TransactionModel;
import org.app.mbooster.util.ConstantFunction;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the app's Volley calls. Each public method builds one request, tags it, adds it to the
 * shared queue and reports only through the CompletedDataProcess callbacks. Failures are mostly
 * passed as a map with "name", "message" and "status", where "1" is a generic data error and "4"
 * is a not-found case.
 */
public class RequestData {
    /**
     * Shared by all instances. It must be set before any request method runs, otherwise queue.add
     * throws NullPointerException.
     */
    private static RequestQueue queue;


    /**
     * Holds the headers of the most recent order-list response from either getMcOrderHistory or
     * getOrderCount. Their success listeners read the page count from here, not from the body.
     */
    private Map<String, String> orderListResponseHeader = new HashMap<>();

    /* --- get bill --- */

    public void getBill(Map<String, String> params, final CompletedDataProcess dataProcess) {
        String apiKey;
        try {
            // Uses the selected company's own key when it has a non-empty id, otherwise the
            // default key. The catch also covers CurrentCompanyPayment itself being null, which
            // throws on the id access.
            if (ConstantData.CurrentCompanyPayment.id != null && (!ConstantData.CurrentCompanyPayment.id.equals(""))) {
                apiKey = ConstantData.CurrentCompanyPayment.apiKey;
            } else {
                apiKey = ConstantData.BILLPLZ_API_KEY;
            }
        } catch (Throwable e) {
            apiKey = ConstantData.BILLPLZ_API_KEY;
        }
        DeviceInfo.prtlg("Billing Acc");
        DeviceInfo.prtlg("https://www.billplz.com/api/v3/bills/" + params.get("bill_id"));
        final String finalApiKey = apiKey;
        StringRequest request = new StringRequest(Request.Method.GET, "https://www.billplz.com/api/v3/bills/" + params.get("bill_id"), getBillSuccessListener(dataProcess), reqErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // Billplz takes HTTP Basic auth with the API key as the username and an empty
                // password. For example key "abc" gives "abc:", encoded as "YWJjOg==".
                String creds = "Basic " + Base64.encodeToString(String.format("%s:%s", finalApiKey, "").getBytes(), Base64.DEFAULT);

                Map<String, String> headerMap = new HashMap<>();
                headerMap.put("Content-Type", "application/x-www-form-urlencoded");
                headerMap.put("Authorization", creds);
                return checkParams(headerMap);
            }
        };
        // 60-second timeout with zero retries, so a timed-out request is never resent and goes
        // straight to reqErrorListener.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
        // The common tag lets every request from this class be cancelled together through the
        // queue.
        request.setTag("AppRequest");
        // Add the request to the queue
        queue.add(request);
    }

    private Response.Listener<String> getBillSuccessListener(final CompletedDataProcess dataProcess) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    ConstantFunction.shlg("getBill " + response);
                    // An empty body is reported as a failure instead of being passed to
                    // JSONObject, which would throw on it.
                    if (!response.equals("")) {
                        JSONObject jsonObj = new JSONObject(response);

                        // Flattens the bill JSON into a string map for the callback. The keys
                        // mirror the Billplz field names.
                        Map<String, String> data = new HashMap<>();
                        data.put("id", getJsonDataString(jsonObj, "id"));
                        data.put("collection_id", getJsonDataString(jsonObj, "collection_id"));
                        data.put("paid", getJsonDataString(jsonObj, "paid"));
                        data.put("state", getJsonDataString(jsonObj, "state"));
                        data.put("amount", getJsonDataString(jsonObj, "amount"));
                        data.put("paid_amount", getJsonDataString(jsonObj, "paid_amount"));
                        data.put("due_at", getJsonDataString(jsonObj, "due_at"));
                        data.put("email", getJsonDataString(jsonObj, "email"));
                        data.put("mobile", getJsonDataString(jsonObj, "mobile"));
                        data.put("name", getJsonDataString(jsonObj, "name"));
                        data.put("url", getJsonDataString(jsonObj, "url"));
                        data.put("reference_1_label", getJsonDataString(jsonObj, "reference_1_label"));
                        data.put("reference_1", getJsonDataString(jsonObj, "reference_1"));
                        data.put("reference_2_label", getJsonDataString(jsonObj, "reference_2_label"));
                        data.put("reference_2", getJsonDataString(jsonObj, "reference_2"));
                        data.put("redirect_url", getJsonDataString(jsonObj, "redirect_url"));
                        data.put("callback_url", getJsonDataString(jsonObj, "callback_url"));
                        data.put("description", getJsonDataString(jsonObj, "description"));
                        data.put("paid_at", getJsonDataString(jsonObj, "paid_at"));

                        dataProcess.completedGetBillSuccess(data);
                    } else {
                        dataProcess.completedGetBillFail("Data error occurred in getting to the server.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dataProcess.completedGetBillFail("Data error occurred in getting to the server.");
                }
            }
        };
    }

    /* --- get ip address --- */
    public void getGlobalIpAddress(final CompletedDataProcess dataProcess) {
        DeviceInfo.prtlg("https://ifcfg.me/ip");
        StringRequest request = new StringRequest(Request.Method.GET, "https://ifcfg.me/ip", getGlobalIpAddressSuccessListener(dataProcess), reqErrorListener());
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
        request.setTag("AppRequest");
        // Add the request to the queue
        queue.add(request);
    }

    private Response.Listener<String> getGlobalIpAddressSuccessListener(final CompletedDataProcess dataProcess) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    ConstantFunction.shlg("getGlobalIpAddress " + response);
                    // Loopback is the fallback value. The success callback runs whether or not the
                    // body looks like an IP, so a bad body still reports success. The fail
                    // callback fires only if something here throws.
                    String ip = "127.0.0.1";
                    if (ConstantFunction.isIpAddress(response)) {
                        // The trim happens only after isIpAddress has accepted the raw response.
                        ip = response.trim();
                        dataProcess.completedGetGlobalIpAddressSuccess(ip);
                    } else {
                        dataProcess.completedGetGlobalIpAddressSuccess(ip);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dataProcess.completedGetGlobalIpAddressFail("Data error occurred in getting to the server.");
                }
            }
        };
    }

    /* --- get address list from a user --- */
    public void getAddressFromUser(final String user_id, final CompletedDataProcess dataProcess) {
        // Calls the same branch endpoint and listener as getBranchListFromUser, so results arrive
        // through the branch-list callbacks.
        StringRequest request = new StringRequest(Request.Method.GET, "https://api.payapp.example/v1/branches/user/" + user_id, getBranchListFromUserSuccessListener(dataProcess), reqErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headerMap = new HashMap<>();
                // The token is read when Volley builds the headers, not when the request is
                // queued.
                headerMap.put("Authorization", "Bearer " + ((String) LocalData.getInstance().loadStringData("key_access_token")));
                return checkParams(headerMap);
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
        request.setTag("AppRequest");
        // Add the request to the queue
        queue.add(request);
    }

    /* --- get branch list from a user --- */
    public void getBranchListFromUser(final String user_id, final CompletedDataProcess dataProcess) {
        StringRequest request = new StringRequest(Request.Method.GET, "https://api.payapp.example/v1/branches/user/" + user_id, getBranchListFromUserSuccessListener(dataProcess), reqErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headerMap = new HashMap<>();
                headerMap.put("Authorization", "Bearer " + ((String) LocalData.getInstance().loadStringData("key_access_token")));
                return checkParams(headerMap);
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
        request.setTag("AppRequest");
        // Add the request to the queue
        queue.add(request);
    }

    private Response.Listener<String> getBranchListFromUserSuccessListener(final CompletedDataProcess dataProcess) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    Boolean isSuccess = getJsonDataBoolean(jsonObj, "success");
                    ConstantFunction.shlg("getBranchListFromUser " + jsonObj.toString());
                    // On success, an empty "data" array is reported as a fail with status "1"
                    // rather than as an empty list.
                    if (isSuccess) {
                        JSONArray data = getJsonArray(jsonObj, "data");
                        if (data.length() > 0) {
                            Type type = new TypeToken<ArrayList<BranchModel>>() {}.getType();
                            // Converts the whole "data" array into BranchModel items using the
                            // given list type.
                            ArrayList<BranchModel> branches = jsonArrayConverter(data, -1, BranchModel.class, type);
                            dataProcess.completedGetBranchListFromUserSuccess(branches);
                        } else {
                            Map<String, String> data1 = new HashMap<>();
                            data1.put("name", "No result");
                            data1.put("message", "No money changers found in this user.");
                            data1.put("status", "1");
                            dataProcess.completedGetBranchListFromUserFail(data1);
                        }
                    } else {
                        // On failure "data" is read as an object carrying the HTTP status. A "404"
                        // there maps to status "4", and anything else maps to "1".
                        JSONObject data = getJsonObject(jsonObj, "data");
                        String httpStatus = getJsonDataString(data, "status");
                        Map<String, String> data1 = new HashMap<>();
                        if (httpStatus.equals("404")) {
                            data1.put("name", "Empty merchant");
                            data1.put("message", "No merchant in the list.");
                            data1.put("status", "4");
                        } else {
                            data1.put("name", "Data error");
                            data1.put("message", "Data error occurred in getting branch list.");
                            data1.put("status", "1");
                        }
                        dataProcess.completedGetBranchListFromUserFail(data1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Map<String, String> data1 = new HashMap<>();
                    data1.put("name", "Data error");
                    data1.put("message", "Data error occurred in getting branch list.");
                    data1.put("status", "1");
                    dataProcess.completedGetBranchListFromUserFail(data1);
                }
            }
        };
    }

    /* --- get order history --- */
    public void getMcOrderHistory(String branch_id, final int page, final int tabPosition, final CompletedDataProcess dataProcess) {
        // branch_id and page go into the path and query as given.
        String url = "https://api.payapp.example/v1/orders/merchant/" + branch_id + "?page=" + Integer.toString(page);
        // -1 means no status filter. Any other tab index is sent as the status. For example page 2
        // on tab 1 adds "?page=2&status=1".
        if (tabPosition != -1) {
            url = url + "&status=" + Integer.toString(tabPosition);
        }
        StringRequest request = new StringRequest(Request.Method.GET, url, getMcOrderHistorySuccessListener(dataProcess, page), reqErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headerMap = new HashMap<>();
                // Order history and order count send key_user_access_token. The other endpoints
                // here send key_access_token.
                headerMap.put("Authorization", "Bearer " + ((String) LocalData.getInstance().loadStringData("key_user_access_token")));
                return checkParams(headerMap);
            }
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Overridden so the response headers reach the listener. The body is decoded
                    // with the charset from the headers and must be a JSON object. The headers are
                    // copied into it under "headers", and the map is kept for the page count. A
                    // non-object body becomes a ParseError and goes to the error listener.
                    String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    JSONObject responseOBJ = new JSONObject(json);
                    responseOBJ.put("headers", new JSONObject(response.headers));
                    // Keep the headers for the pagination count
                    orderListResponseHeader = response.headers;
                    return Response.success(responseOBJ.toString(), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    return Response.error(new ParseError(je));
                }
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
        request.setTag("AppRequest");
        // Add the request to the queue
        queue.add(request);
    }

    private Response.Listener<String> getMcOrderHistorySuccessListener(final CompletedDataProcess dataProcess, final int page) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    Boolean isSuccess = getJsonDataBoolean(jsonObj, "success");
                    ConstantFunction.shlg("getMcOrderHistory " + jsonObj.toString());
                    ConstantFunction.shlg("getMcOrderHistoryCount " + orderListResponseHeader.toString());
                    if (isSuccess) {
                        JSONArray data = getJsonArray(jsonObj, "data");
                        ArrayList<McOrderModel> result = new ArrayList<>();
                        // A missing X-Pagination-Page-Count header makes parseInt throw, and the
                        // catch below turns that into a fail callback. A requested page past the
                        // count, such as page 3 of 2, returns an empty list as a success so
                        // callers can stop paging.
                        int page_count = Integer.parseInt(orderListResponseHeader.get("X-Pagination-Page-Count"));
                        // When the page is within range, an empty "data" array still reports
                        // success with an empty list.
                        if (page <= page_count) {
                            if (data.length() > 0) {
                                Type type = new TypeToken<ArrayList<McOrderModel>>() {}.getType();
                                result = jsonArrayConverter(data, -1, McOrderModel.class, type);
                                dataProcess.completedGetMcOrderHistorySuccess(result);
                            } else {
                                dataProcess.completedGetMcOrderHistorySuccess(result);
                            }
                        } else {
                            dataProcess.completedGetMcOrderHistorySuccess(result);
                        }
                    } else {
                        Map<String, String> data1 = new HashMap<>();
                        data1.put("name", "Data error");
                        data1.put("message", "Data error occurred in getting order history.");
                        data1.put("status", "1");
                        dataProcess.completedGetMcOrderHistoryFail(data1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Map<String, String> data1 = new HashMap<>();
                    data1.put("name", "Data error");
                    data1.put("message", "Data error occurred in getting order history.");
                    data1.put("status", "1");
                    dataProcess.completedGetMcOrderHistoryFail(data1);
                }
            }
        };
    }


    /* --- get an order of the current branch by its reference id --- */

    public void getMcAnOrder(String order_ref_id, final CompletedDataProcess dataProcess) {
        DeviceInfo.prtlg("getMcOrder https://api.payapp.example/v1/orders/get-by-refid/" + order_ref_id + "?branch_id=" + ConstantData.CurrentBranch.id);
        // ConstantData.CurrentBranch must be set before this call, because its id is sent as the
        // branch_id query value.
        StringRequest request = new StringRequest(Request.Method.GET, "https://api.payapp.example/v1/orders/get-by-refid/" + order_ref_id + "?branch_id=" + ConstantData.CurrentBranch.id, getMcAnOrderSuccessListener(dataProcess), reqErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headerMap = new HashMap<>();
                headerMap.put("Authorization", "Bearer " + ((String) LocalData.getInstance().loadStringData("key_access_token")));
                return checkParams(headerMap);
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
        request.setTag("AppRequest");
        // Add the request to the queue
        queue.add(request);
    }

    /**
     * A single Gson instance is reused for every order parsed by getMcAnOrderSuccessListener.
     */
    private Gson gson = new Gson();

    private Response.Listener<String> getMcAnOrderSuccessListener(final CompletedDataProcess dataProcess) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    Boolean isSuccess = getJsonDataBoolean(jsonObj, "success");
                    ConstantFunction.shlg("getMcAnOrder " + jsonObj.toString());
                    Log.d("isSuccess", String.valueOf(isSuccess));
                    Log.d("jsonObj", String.valueOf(jsonObj));

                    if (isSuccess) {
                        String data2 = getJsonDataString(jsonObj, "data");
                        // The "data" value is read as a string and wrapped in brackets so one
                        // object parses as a one-element array. For example "{...}" becomes
                        // "[{...}]" with length 1, and an empty string becomes "[]", which goes to
                        // the Not exist branch.
                        JSONArray data = new JSONArray("[" + data2 + "]");
                        Log.d("getJsonArray", String.valueOf(getJsonArray(jsonObj, "data")));

                        if (data.length() > 0) {
                            JSONObject arrayJSONObject = data.getJSONObject(0);
                            String arrayJSON = arrayJSONObject.toString();
                            // Gson maps the single order object onto McOrderModel. Only the first
                            // element is used.
                            McOrderModel mcModel = gson.fromJson(arrayJSON, McOrderModel.class);
                            Log.d("InJsonRes: ", String.valueOf(mcModel));
                            dataProcess.completedGetMcAnOrderSuccess(mcModel);
                        }
                        else {
                            Map<String, String> data1 = new HashMap<>();
                            data1.put("name", "Not exist");
                            data1.put("message", "This data is not exist.");
                            data1.put("status", "4");
                            Log.d("InJsonRes: ", "Fail");
                            dataProcess.completedGetMcAnOrderFail(data1);
                        }
                    }
                    else {
                        Map<String, String> data1 = new HashMap<>();
                        data1.put("name", "Data error");
                        data1.put("message", "Data error occurred in getting order history.");
                        data1.put("status", "1");
                        dataProcess.completedGetMcAnOrderFail(data1);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Map<String, String> data1 = new HashMap<>();
                    data1.put("name", "Data error");
                    data1.put("message", "Data error occurred in getting order history.");
                    data1.put("status", "1");
                    dataProcess.completedGetMcAnOrderFail(data1);
                }
            }
        };
    }

    /* --- get order count --- */



    public void getOrderCount(final String user_id, final int page, final CompletedDataProcess dataProcess) {
        // Fetches one page of the user's orders and returns them as TransactionModel items, not as
        // a number.
        String url = "https://api.payapp.example/v1/orders/user/" + user_id + "?page=" + Integer.toString(page);
        StringRequest request = new StringRequest(Request.Method.GET, url, getOrderCountSuccessListener(dataProcess, page), reqErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headerMap = new HashMap<>();
                headerMap.put("Authorization", "Bearer " + ((String) LocalData.getInstance().loadStringData("key_user_access_token")));
                return checkParams(headerMap);
            }
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Same header capture as getMcOrderHistory. Both write the same field, so the
                    // last response parsed wins.
                    String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    JSONObject responseOBJ = new JSONObject(json);
                    responseOBJ.put("headers", new JSONObject(response.headers));
                    orderListResponseHeader = response.headers;
                    return Response.success(responseOBJ.toString(), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    return Response.error(new ParseError(je));
                }
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
        request.setTag("AppRequest");
        // Add the request to the queue
        queue.add(request);
    }

    private Response.Listener<String> getOrderCountSuccessListener(final CompletedDataProcess dataProcess, final int page) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    Boolean isSuccess = getJsonDataBoolean(jsonObj, "success");
                    ConstantFunction.shlg("getUserOrderHistory " + jsonObj.toString());
                    if (isSuccess) {
                        JSONArray data = getJsonArray(jsonObj, "data");
                        ArrayList<TransactionModel> result = new ArrayList<>();
                        // Same paging rule as the order history: no header means a fail callback,
                        // and a page past the count returns an empty list as a success.
                        int page_count = Integer.parseInt(orderListResponseHeader.get("X-Pagination-Page-Count"));
                        if (page <= page_count) {
                            if (data.length() > 0) {
                                Type type = new TypeToken<ArrayList<TransactionModel>>() {}.getType();
                                result = jsonArrayConverter(data, -1, TransactionModel.class, type);
                                dataProcess.completedGetOrderCountSuccess(result);
                            } else {
                                dataProcess.completedGetOrderCountSuccess(result);
                            }
                        } else {
                            dataProcess.completedGetOrderCountSuccess(result);
                        }
                    } else {
                        Map<String, String> data1 = new HashMap<>();
                        data1.put("name", "Data error");
                        data1.put("message", "Data error occurred in getting user transactionFragment history.");
                        data1.put("status", "1");
                        dataProcess.completedGetOrderCountFail(data1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Map<String, String> data1 = new HashMap<>();
                    data1.put("name", "Data error");
                    data1.put("message", "Data error occurred in getting user transactionFragment history.");
                    data1.put("status", "1");
                    dataProcess.completedGetOrderCountFail(data1);
                }
            }
        };
    }

    /* --- view the KYC of a user --- */
    public void getMcViewUserKyc(String user_id, final CompletedDataProcess dataProcess) {
        DeviceInfo.prtlg("https://api.payapp.example/v1/users/view-kyc/" + user_id);

        StringRequest request = new StringRequest(Request.Method.GET, "https://api.payapp.example/v1/users/view-kyc/" + user_id, getViewUserKycSuccessListener(dataProcess), reqErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headerMap = new HashMap<>();
                headerMap.put("Authorization", "Bearer " + ((String) LocalData.getInstance().loadStringData("key_access_token")));
                return checkParams(headerMap);
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
        request.setTag("AppRequest");
        // Add the request to the queue
        queue.add(request);
    }

    private Response.Listener<String> getViewUserKycSuccessListener(final CompletedDataProcess dataProcess) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    Boolean isSuccess = getJsonDataBoolean(jsonObj, "success");
                    // "data" is read before the success check because on failure it carries the
                    // HTTP status used below.
                    JSONObject data = getJsonObject(jsonObj, "data");
                    ConstantFunction.shlg("getMcViewUserKyc " + jsonObj.toString());
                    if (isSuccess) {
                        Map<String, String> data2 = new HashMap<>();
                        data2.put("type", getJsonDataString(data, "type"));
                        data2.put("kyc_id", getJsonDataString(data, "id"));
                        data2.put("user_id", getJsonDataString(data, "user_id"));
                        data2.put("branch_id", getJsonDataString(data, "branch_id"));
                        data2.put("value", getJsonDataString(data, "value"));
                        data2.put("image", getJsonDataString(data, "image"));
                        data2.put("image2", getJsonDataString(data, "image2"));
                        data2.put("expiry_date", getJsonDataString(data, "expiry_date"));
                        data2.put("status", getJsonDataString(data, "status"));
                        dataProcess.completedGetMcViewUserKycSuccess(data2);
                    } else {
                        String httpStatus = getJsonDataString(data, "status");
                        Map<String, String> data2 = new HashMap<>();
                        // A "404" in the failure data means the user has no KYC record, reported
                        // as status "4". Other failures are status "1".
                        if (httpStatus.equals("404")) {
                            data2.put("name", "Not done KYC");
                            data2.put("message", "The customer do not have KYC");
                            data2.put("status", "4");
                        } else {
                            data2.put("name", "Data error");
                            data2.put("message", "Data error occurred in getting status.");
                            data2.put("status", "1");
                        }
                        dataProcess.completedGetMcViewUserKycFail(data2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Map<String, String> data2 = new HashMap<>();
                    data2.put("name", "Data error");
                    data2.put("message", "Data error occurred in getting status.");
                    data2.put("status", "1");
                    dataProcess.completedGetMcViewUserKycFail(data2);
                }
            }
        };
    }

}
