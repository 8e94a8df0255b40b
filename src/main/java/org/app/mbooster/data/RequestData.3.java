package org.app.mbooster.data;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.app.mbooster.model.BranchModel;
import org.app.mbooster.model.TransactionModel;
import org.app.mbooster.util.ConstantFunction;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds Volley requests for the API and reports each outcome through the CompletedDataProcess
 * callbacks. Each listener calls exactly one success or fail method on cdp, and any exception
 * inside a listener becomes a fail callback with a generic message.
 */
public class RequestData {

    /**
     * Shared by every RequestData instance. All request methods add to it without a null check.
     */
    private static RequestQueue queue;
    /**
     * Read by the order history listener for the page count.
     */
    private Map<String, String> orderListResponseHeader = new HashMap<>();

    //-----------------------Get methods-----------------------------------------------------

    private Response.Listener<String> getAllBranchSuccessListener(CompletedDataProcess cdp, int page) {
        // This listener receives the raw String and parses it here, so malformed JSON throws into
        // the catch and is reported as a data error.
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    ConstantFunction.shlg("getAllBranch " + response);
                    JSONObject jresponse = new JSONObject(response);
                    Boolean success = getJsonDataBoolean(jresponse, "success");
                    Integer pageCount = getJsonDataInt(jresponse, "page_count");
                    if (success) {
                        JSONArray jData = getJsonArray(jresponse, "data");
                        // Unlike order history, an empty result here goes to the fail callback
                        // with the "No result" message, not to success with an empty list.
                        if(jData.length()>0) {
                            Type listType = new TypeToken<ArrayList<BranchModel>>() {
                            }.getType();
                            ArrayList<BranchModel> moneyChangerList = jsonArrayConverter(jData, -1, BranchModel.class, listType);
                            cdp.completedGetSearchResultSuccess(moneyChangerList);
                        } else {
                            Map<String, String> failed = new HashMap<>();
                            failed.put("name", "No result");
                            failed.put("message", "No money changers found in nearby area.");
                            // Every failure map in this class carries status "1" along with a name
                            // and a message for display.
                            failed.put("status", "1");
                            cdp.completedGetSearchResultFail(failed);
                        }
                    } else {
                        Map<String, String> failed = new HashMap<>();
                        failed.put("name","Data error");
                        failed.put("message","Data error occurred in getting search result.");
                        failed.put("status","1");
                        cdp.completedGetSearchResultFail(failed);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Map<String, String> failed = new HashMap<>();
                    failed.put("name","Data error");
                    failed.put("message","Data error occurred in getting search result.");
                    failed.put("status","1");
                    cdp.completedGetSearchResultFail(failed);
                }
            }
        };
    }

    private Response.Listener<String> getUserOrderHistorySuccessListener(CompletedDataProcess cdp, int page) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jresponse = new JSONObject(response);
                    Boolean success = getJsonDataBoolean(jresponse, "success");
                    ConstantFunction.shlg("getUserOrderHistory " + jresponse.toString());
                    if (success) {
                        JSONArray jData = getJsonArray(jresponse, "data");
                        ArrayList<TransactionModel> transactionList = new ArrayList<>();

                        // The page count comes from orderListResponseHeader, not from the body.
                        // When that map has no "X-Pagination-Page-Count" entry, parseInt throws
                        // and the catch below reports a failure rather than an empty page.
                        int pageCount = Integer.parseInt(orderListResponseHeader.get("X-Pagination-Page-Count"));

                        // A page past the last one is answered with an empty list through the
                        // success callback, so callers can treat an empty success as the end of
                        // paging. With a page count of 3, page 4 yields an empty list.
                        if (page <= pageCount) {
                            if(jData.length()>0) {
                                Type listType = new TypeToken<ArrayList<TransactionModel>>() {
                                }.getType();
                                transactionList = jsonArrayConverter(jData, -1, TransactionModel.class, listType);
                                cdp.completedGetUserOrderHistorySuccess(transactionList);
                            } else {
                                cdp.completedGetUserOrderHistorySuccess(transactionList);
                            }
                        } else {
                            cdp.completedGetUserOrderHistorySuccess(transactionList);
                        }
                    } else {
                        Map<String, String> failed = new HashMap<>();
                        failed.put("name","Data error");
                        failed.put("message","Data error occurred in getting user transactionFragment history.");
                        failed.put("status","1");
                        cdp.completedGetUserOrderHistoryFail(failed);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Map<String, String> failed = new HashMap<>();
                    failed.put("name","Data error");
                    failed.put("message","Data error occurred in getting user transactionFragment history.");
                    failed.put("status","1");
                    cdp.completedGetUserOrderHistoryFail(failed);
                }
            }
        };
    }

    /**
     * Requests an SMS TAC for the given number. The body is {"Tac": {"mobile": ...}}, and the
     * outcome goes to the SendSmsTac callbacks.
     */
    public void postSendSmsTac(String mobile, CompletedDataProcess cdp) {
        try {
            JSONObject userData = new JSONObject();
            JSONObject params = new JSONObject();
            params.put("mobile", mobile);
            userData.put("Tac",params);

            Map<String, String> headers = new HashMap<>();
            // Built only for the log line below. The request takes its headers from getHeaders
            // instead.
            headers.put("Authorization","Bearer "+ LocalData.getInstance().loadStringData("key_access_token"));

            DeviceInfo.prtlg("https://api.service.example/v1/tac/send");
            DeviceInfo.prtlg(userData+"");
            // Only header names are logged, the token stays out of the log
            DeviceInfo.prtlg("" + headers.keySet());

            // JsonObjectRequest sends userData as the JSON body and parses the reply itself. HTTP
            // errors, timeouts and unparseable replies go to reqErrorListener, not to the success
            // listener.
            JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.POST, "https://api.service.example/v1/tac/send", userData,
                    postSendSmsTacSuccessListener(cdp), reqErrorListener()) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headerParams = new HashMap<>();
                    // The token is read again here when Volley asks for headers, so the value sent
                    // is the one stored at send time. The map built above only feeds the log.
                    headerParams.put("Authorization","Bearer "+ LocalData.getInstance().loadStringData("key_access_token"));
                    return checkParams(headerParams);
                }
            };

            // A 60000 ms timeout with zero retries, so the POST is sent exactly once and a timeout
            // is not resent. The 1.0 backoff multiplier has no effect without retries.
            strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
            // Adding request to request queue
            strReq.setTag("ExchangeApi");
            // queue is static and must be set before any request method runs. If it is null, add
            // throws, the catch only prints the trace, and cdp never receives a callback.
            queue.add(strReq);

        } catch (Exception e) {
            // A failure while building the request is only printed, and cdp gets no callback.
            e.printStackTrace();
        }
    }

    private Response.Listener<JSONObject> postSendSmsTacSuccessListener(final CompletedDataProcess cdp) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject jresponse = response;
                    Boolean success = getJsonDataBoolean(jresponse, "success");
                    ConstantFunction.shlg("postSendSmsTac " + jresponse.toString());
                    if (success) {
                        JSONObject data = getJsonObject(jresponse, "data");
                        String message = getJsonDataString(data, "message");
                        cdp.completedPostSendSmsTacSuccess(message);
                    } else {
                        Map<String, String> failed = new HashMap<>();
                        failed.put("name", "Data error");
                        failed.put("message", "Data error occurred in sending SMS for TAC.");
                        failed.put("status", "1");
                        cdp.completedPostSendSmsTacFail(failed);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    Map<String, String> failed = new HashMap<>();
                    failed.put("name", "Data error");
                    failed.put("message", "Data error occurred in sending SMS for TAC.");
                    failed.put("status", "1");
                    cdp.completedPostSendSmsTacFail(failed);
                }
            }
        };
    }

    /**
     * Registers a user. The body is {"User": {email, password, password_repeat}, "Profile":
     * {...}}, with the profile fields taken as-is from collectedData.
     */
    public void postUserReg(Map<String, String> regParams, Map<String, String> collectedData, CompletedDataProcess cdp) {
        try {
            JSONObject userData = new JSONObject();
            JSONObject user = new JSONObject();
            JSONObject profile = new JSONObject();

            // With org.json, putting a null value removes the key. A missing map entry therefore
            // leaves that field out of the body instead of sending null.
            user.put("email", regParams.get("email"));
            user.put("password", regParams.get("password"));
            user.put("password_repeat", regParams.get("password_repeat"));
            // Every collected entry becomes a Profile field under its own key. An empty map sends
            // an empty Profile object.
            for (Map.Entry<String, String> entry : collectedData.entrySet()) {
                profile.put(entry.getKey(), entry.getValue());
            }

            userData.put("User",user);
            userData.put("Profile",profile);
            // The user part holds the password, so only the profile is logged
            ConstantFunction.shlg(profile.toString());
            DeviceInfo.prtlg("https://api.service.example/v1/users");
            JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.POST, "https://api.service.example/v1/users", userData,
                    postUserRegSuccessListener(cdp), reqErrorListener()) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headerParams = new HashMap<>();
                    // Registration and TAC requests use key_access_token, while the profile,
                    // password, mobile and address calls use key_user_access_token.
                    headerParams.put("Authorization","Bearer "+ LocalData.getInstance().loadStringData("key_access_token"));
                    return checkParams(headerParams);
                }
            };

            strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
            // Adding request to request queue
            strReq.setTag("ExchangeApi");
            queue.add(strReq);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Response.Listener<JSONObject> postUserRegSuccessListener(final CompletedDataProcess cdp) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject jresponse = response;
                    Boolean success = getJsonDataBoolean(jresponse, "success");
                    ConstantFunction.shlg("postUserReg " + jresponse.toString());
                    if (success) {
                        // On success the name, message and status from the data object are passed
                        // on to the caller unchanged.
                        Map<String, String> save = new HashMap<>();
                        JSONObject data = getJsonObject(jresponse, "data");
                        save.put("name", getJsonDataString(data, "name"));
                        save.put("message", getJsonDataString(data, "message"));
                        save.put("status", getJsonDataString(data, "status"));
                        cdp.completedPostUserRegSuccess(save);
                    } else {
                        Map<String, String> failed = new HashMap<>();
                        // A failed registration whose data text contains "been taken" is reported
                        // as a repeated email. Any other failure text falls back to the generic
                        // message.
                        String emailResponse = "been taken";
                        if(getJsonDataString(jresponse, "data").contains(emailResponse)){
                            failed.put("name", "Repeat email");
                            failed.put("message", "The email has been taken.");

                        } else {
                            failed.put("name", "Data error");
                            failed.put("message", "Data error occurred in processing user registration.");
                        }
                        failed.put("status", "1");
                        cdp.completedPostUserRegFail(failed);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Map<String, String> failed = new HashMap<>();
                    failed.put("name", "Data error");
                    failed.put("message", "Data error occurred in user registration.");
                    failed.put("status", "1");
                    cdp.completedPostUserRegFail(failed);
                }
            }
        };
    }

    /**
     * Sends the same body shape and uses the same listener as postUserProfileUpdate, so its
     * results arrive through the profile-update callbacks.
     */
    public void postUserCountryUpdate(Map<String, String> profile, CompletedDataProcess cdp) {
        try {
            JSONObject userData = new JSONObject();
            JSONObject user = new JSONObject();

            // "id" is kept out of the body and used only in the URL path. The caller must supply
            // it, because a missing id is concatenated as the text "null".
            for (Map.Entry<String, String> entry : profile.entrySet()) {
                if(!entry.getKey().equals("id"))
                    user.put(entry.getKey(), entry.getValue());
            }

            userData.put("Profile",user);

            DeviceInfo.prtlg(userData.toString());
            DeviceInfo.prtlg("https://api.service.example/v1/users/"+profile.get("id"));
            JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.POST, "https://api.service.example/v1/users/"+profile.get("id"), userData,
                    postUserProfileUpdateSuccessListener(cdp), reqErrorListener()) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headerParams = new HashMap<>();
                    headerParams.put("Authorization","Bearer "+ LocalData.getInstance().loadStringData("key_user_access_token"));
                    // Asks the server to treat this POST as a PUT.
                    headerParams.put("X-HTTP-Method-Override","PUT");
                    return checkParams(headerParams);
                }
            };

            strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
            // Adding request to request queue
            strReq.setTag("ExchangeApi");
            queue.add(strReq);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void postUserProfileUpdate(Map<String, String> profile, CompletedDataProcess cdp) {
        try {
            JSONObject userData = new JSONObject();
            JSONObject user = new JSONObject();

            for (Map.Entry<String, String> entry : profile.entrySet()) {
                if(!entry.getKey().equals("id"))
                    user.put(entry.getKey(), entry.getValue());
            }

            userData.put("Profile",user);

            DeviceInfo.prtlg(userData.toString());
            DeviceInfo.prtlg("https://api.service.example/v1/users/"+profile.get("id"));
            JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.POST, "https://api.service.example/v1/users/"+profile.get("id"), userData,
                    postUserProfileUpdateSuccessListener(cdp), reqErrorListener()) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headerParams = new HashMap<>();
                    headerParams.put("Authorization","Bearer "+ LocalData.getInstance().loadStringData("key_user_access_token"));
                    headerParams.put("X-HTTP-Method-Override","PUT");
                    return checkParams(headerParams);
                }
            };

            strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
            // Adding request to request queue
            strReq.setTag("ExchangeApi");
            queue.add(strReq);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Response.Listener<JSONObject> postUserProfileUpdateSuccessListener(final CompletedDataProcess cdp) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject jresponse = response;
                    Boolean success = getJsonDataBoolean(jresponse, "success");
                    ConstantFunction.shlg("postUserProfileUpdate " + jresponse.toString());
                    if (success) {
                        Map<String, String> save = new HashMap<>();
                        JSONObject data = getJsonObject(jresponse, "data");
                        save.put("name", getJsonDataString(data, "name"));
                        save.put("message", getJsonDataString(data, "message"));
                        save.put("status", getJsonDataString(data, "status"));
                        cdp.completedPostUserProfileUpdateSuccess(save);
                    } else {
                        Map<String, String> failed = new HashMap<>();
                        JSONObject data = getJsonObject(jresponse, "data");
                        String status = getJsonDataString(jresponse, "status");
                        failed.put("name", "Data error");
                        failed.put("message", "Data error occurred in user profile updating.");
                        failed.put("status", "1");
                        cdp.completedPostUserProfileUpdateFail(failed);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Map<String, String> failed = new HashMap<>();
                    failed.put("name", "Data error");
                    failed.put("message", "Data error occurred in user profile updating.");
                    failed.put("status", "1");
                    cdp.completedPostUserProfileUpdateFail(failed);
                }
            }
        };
    }

    /**
     * Sends only the new password under "User". The user id goes in the URL path, so regParams
     * must hold both "password" and "id".
     */
    public void postUpdatePassword(Map<String, String> regParams, CompletedDataProcess cdp) {
        try {
            JSONObject userData = new JSONObject();
            JSONObject user = new JSONObject();


            user.put("password", regParams.get("password"));


            userData.put("User",user);

            JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.POST, "https://api.service.example/v1/users/update-password/"+regParams.get("id"), userData,
                    postUpdatePasswordSuccessListener(cdp), reqErrorListener()) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headerParams = new HashMap<>();
                    headerParams.put("Authorization","Bearer "+ LocalData.getInstance().loadStringData("key_user_access_token"));
                    return checkParams(headerParams);
                }
            };

            strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
            // Adding request to request queue
            strReq.setTag("ExchangeApi");
            queue.add(strReq);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Response.Listener<JSONObject> postUpdatePasswordSuccessListener(final CompletedDataProcess cdp) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject jresponse = response;
                    Boolean success = getJsonDataBoolean(jresponse, "success");
                    // data is read before the success check because both branches use it: the
                    // message on success, the status on failure.
                    JSONObject data = getJsonObject(jresponse, "data");
                    ConstantFunction.shlg("postUpdatePassword " + jresponse.toString());
                    if (success) {
                        String message = getJsonDataString(data, "message");
                        cdp.completedPostUpdatePasswordSuccess(message);
                    } else {
                        String status = getJsonDataString(data, "status");
                        // Only status "422" maps to the password-length message. Every other
                        // failure status gets the generic server message.
                        String message = status.equals("422")? "Password should contain at least 6 characters.":"Data error occurred in getting to the server.";
                        cdp.completedPostUpdatePasswordFail(message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    cdp.completedPostUpdatePasswordFail("Data error occurred in getting to the server.");
                }
            }
        };
    }

    /**
     * Sends the new mobile together with its TAC under "Profile". The user id from regParams goes
     * in the path.
     */
    public void postUpdateMobile(Map<String, String> regParams, CompletedDataProcess cdp) {
        try {
            JSONObject userData = new JSONObject();
            JSONObject user = new JSONObject();

            user.put("mobile", regParams.get("mobile"));
            user.put("tac", regParams.get("tac"));

            userData.put("Profile",user);
            JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.POST, "https://api.service.example/v1/users/update-mobile/"+regParams.get("id"), userData,
                    postUpdateMobileSuccessListener(cdp), reqErrorListener()) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headerParams = new HashMap<>();
                    headerParams.put("Authorization","Bearer "+ LocalData.getInstance().loadStringData("key_user_access_token"));
                    return checkParams(headerParams);
                }
            };

            strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
            // Adding request to request queue
            strReq.setTag("ExchangeApi");
            queue.add(strReq);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Response.Listener<JSONObject> postUpdateMobileSuccessListener(final CompletedDataProcess cdp) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject jresponse = response;
                    Boolean success = getJsonDataBoolean(jresponse, "success");
                    JSONObject data = getJsonObject(jresponse, "data");
                    ConstantFunction.shlg("postUpdateMobile " + jresponse.toString());
                    if (success) {
                        String message = getJsonDataString(data, "message");
                        cdp.completedPostUpdateMobileSuccess(message);
                    } else {
                        String message = "Data error occurred in getting to the server.";
                        cdp.completedPostUpdateMobileFail(message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    cdp.completedPostUpdateMobileFail("Data error occurred in getting to the server.");
                }
            }
        };
    }

    /**
     * Creates an address. The body is {"Address": {...}}, with each field copied from regParams by
     * name. A missing entry is left out of the body, because org.json drops null values.
     */
    public void postCreateNewAddress(Map<String, String> regParams, CompletedDataProcess cdp) {
        try {
            JSONObject userData = new JSONObject();
            JSONObject user = new JSONObject();

            user.put("user_id", regParams.get("user_id"));
            user.put("name", regParams.get("name"));
            user.put("type_id", regParams.get("type_id"));
            user.put("address_1", regParams.get("address_1"));
            user.put("address_2", regParams.get("address_2"));
            user.put("city", regParams.get("city"));
            user.put("state", regParams.get("state"));
            user.put("postcode", regParams.get("postcode"));
            user.put("country_id", regParams.get("country_id"));
            user.put("phone", regParams.get("phone"));
            // Sent as the string from regParams, like every other field here.
            user.put("primary", regParams.get("primary"));

            userData.put("Address",user);

            JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.POST, "https://api.service.example/v1/addresses", userData,
                    postCreateNewAddressSuccessListener(cdp), reqErrorListener()) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headerParams = new HashMap<>();
                    headerParams.put("Authorization","Bearer "+ LocalData.getInstance().loadStringData("key_user_access_token"));
                    return checkParams(headerParams);
                }
            };

            strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
            // Adding request to request queue
            strReq.setTag("ExchangeApi");
            queue.add(strReq);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Response.Listener<JSONObject> postCreateNewAddressSuccessListener(final CompletedDataProcess cdp) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject jresponse = response;
                    Boolean success = getJsonDataBoolean(jresponse, "success");
                    JSONObject data = getJsonObject(jresponse, "data");
                    ConstantFunction.shlg("postCreateNewAddress " + jresponse.toString());
                    if (success) {
                        String message = getJsonDataString(data, "message");
                        cdp.completedPostCreateNewAddressSuccess(message);
                    } else {
                        Map<String, String> failed = new HashMap<>();
                        failed.put("name", "Data error");
                        failed.put("message", "Data error occurred in creating new address.");
                        failed.put("status", "1");
                        cdp.completedPostCreateNewAddressFail(failed);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Map<String, String> failed = new HashMap<>();
                    failed.put("name", "Data error");
                    failed.put("message", "Data error occurred in creating new address.");
                    failed.put("status", "1");
                    cdp.completedPostCreateNewAddressFail(failed);
                }
            }
        };
    }

}
