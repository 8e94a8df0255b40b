package org.app.mbooster.data;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import org.app.mbooster.activities.OrderHistoryActivity;
import org.app.mbooster.model.UserModel;
import org.app.mbooster.util.ConstantFunction;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds Volley requests to the rates API and hands parsed results or error maps to the
 * CompletedDataProcess callback passed in. Every call is asynchronous; results arrive only through
 * the listeners.
 */
public class RequestData {
    /**
     * The queue is shared by all instances and must be assigned before any request method runs.
     * queue.add on null throws; the two JSON POST methods catch and print this, the others do not.
     */
    private static RequestQueue queue;

    /**
     * This field is static, so one value is shared by every instance. It drives the country switch
     * in getAllBranch and is also sent as the company_type filter.
     */
    public static int searchType = 2;
    private Map<String, String> orderListResponseHeader = new HashMap<>();
    /**
     * A missing key returns null instead of an empty string.
     */
    public static Object getOrNull(JSONObject obj, String key) {
        return obj.optString(key, null);
    }

    // contact us
    public void postContactUs(Map<String, String> inputParams, final CompletedDataProcess updateUds) {
        try {
            JSONObject obj = new JSONObject();
            JSONObject paramsObj = new JSONObject();
            paramsObj.put("name", inputParams.get("name"));
            paramsObj.put("email", inputParams.get("email"));
            paramsObj.put("subject", inputParams.get("subject"));
            paramsObj.put("body", inputParams.get("body"));

            obj.put("Contact", paramsObj);

            // JSONObject.put with a null value removes the key. Absent inputParams entries are
            // therefore left out of the body rather than sent as null.
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, "https://api.rates.example/v1/site/contact", obj,
                postContactUsSuccessListener(updateUds),
                reqErrorListener()) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    // Volley calls getHeaders when it dispatches the request. The token used is
                    // the one stored at that moment, not at enqueue time.
                    String auth_token = LocalData.getInstance().loadStringData("key_access_token");
                    headers.put("Authorization", "Bearer " + auth_token);

                    headers = checkParams(headers);
                    return headers;
                }
            };
            // The timeout is 60 seconds with no retries, so each request is sent once and a
            // timeout goes to reqErrorListener. With zero retries the backoff multiplier has no
            // effect.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The shared tag lets queue.cancelAll("AppRequests") drop every request made here at
            // once.
            jsonObjReq.setTag("AppRequests");
            queue.add(jsonObjReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a new listener bound to its own callback.
     */
    private Response.Listener<JSONObject> postContactUsSuccessListener(final CompletedDataProcess updateUds) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responseMessage) {
                try {
                    // response is a successfully data processed json object
                    // get all return values
                    Boolean returnSuccess = getJsonDataBoolean(responseMessage, "success");
                    JSONObject dataObj = getJsonObject(responseMessage, "data");

                    ConstantFunction.shlg("postContactUs " + responseMessage.toString());

                    // The Boolean is unboxed here. A null would throw and be reported through the
                    // catch as a send failure.
                    if (returnSuccess) {
                        String nameStr = getJsonDataString(dataObj, "message");
                        updateUds.completedPostContactUsSuccess(nameStr);
                    }
                    else {
                        String message2 = "Error connecting to server.";

                        String errorStr = getJsonDataString(dataObj, "status");
                        // The status is compared as text, and only "422" gets its own message.
                        if (errorStr.equals("422"))
                            message2 = "Email is not a valid email address.";

                        updateUds.completedPostContactUsFail(message2);
                    }
                }
                catch (Exception e) {
                    // Exceptions thrown inside completedPostContactUsSuccess also land here, so
                    // the fail callback can follow a success call.
                    e.printStackTrace();

                    String message2 = "Error sending data to server.";
                    updateUds.completedPostContactUsFail(message2);
                }
            }
        };
    }


    // user device details
    public void postDeviceDetails(Map<String, String> inputParams, final CompletedDataProcess updateUds) {
        try {
            JSONObject obj = new JSONObject();
            JSONObject paramsObj = new JSONObject();
            paramsObj.put("user_id", inputParams.get("user_id"));
            paramsObj.put("device_id", inputParams.get("device_id"));
            paramsObj.put("brand", inputParams.get("brand"));
            paramsObj.put("model", inputParams.get("model"));
            paramsObj.put("reg_token", inputParams.get("reg_token"));

            obj.put("Device", paramsObj);

            ConstantFunction.shlg("sendDeviceInfo " + paramsObj.toString());
            ConstantFunction.shlg("sendDeviceInfo https://api.rates.example/v1/devices");

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, "https://api.rates.example/v1/devices", obj,
                postDeviceDetailsSuccessListener(updateUds),
                reqErrorListener()) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    String auth_token = LocalData.getInstance().loadStringData("key_access_token");
                    headers.put("Authorization", "Bearer " + auth_token);

                    headers = checkParams(headers);
                    return headers;
                }
            };
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            jsonObjReq.setTag("AppRequests");
            queue.add(jsonObjReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Response.Listener<JSONObject> postDeviceDetailsSuccessListener(final CompletedDataProcess updateUds) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responseMessage) {
                try {
                    // response is a successfully data processed json object
                    // get all return values
                    ConstantFunction.shlg("postDeviceDetails " + responseMessage.toString());
                    Boolean returnSuccess = getJsonDataBoolean(responseMessage, "success");

                    // The data object is read only on success. A failure always reports the same
                    // fixed error map.
                    if (returnSuccess) {
                        JSONObject dataObj = getJsonObject(responseMessage, "data");
                        String messageStr = getJsonDataString(dataObj, "message");
                        updateUds.completedPostDeviceDetailsSuccess(messageStr);
                    }
                    else {
                        // set error array
                        Map<String, String> errorArray = new HashMap();
                        errorArray.put("name", "Data error");
                        errorArray.put("message", "Data error occurred in updating device details.");
                        errorArray.put("status", "1");

                        updateUds.completedPostDeviceDetailsFail(errorArray);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();

                    // set error array
                    Map<String, String> errorArray = new HashMap();
                    errorArray.put("name", "Data error");
                    errorArray.put("message", "Data error occurred in updating device details.");
                    errorArray.put("status", "1");

                    updateUds.completedPostDeviceDetailsFail(errorArray);
                }
            }
        };
    }


    // user login
    public void postUserEmailLogin(final Map<String, String> inputParams, final CompletedDataProcess updateUds) {
        // This map feeds only the log line and holds the email alone, so the password stays out of
        // the log.
        Map<String, String> params = new HashMap();
        params.put("email", inputParams.get("email"));

        DeviceInfo.prtlg("https://api.rates.example/v1/auth/login?expand=authAssignment" + DeviceInfo.getAllParams(params));

        // This request is sent form-encoded through getParams. Unlike the other calls, it carries
        // no Authorization header.
        StringRequest postReq = new StringRequest(Request.Method.POST, "https://api.rates.example/v1/auth/login?expand=authAssignment",
            postUserEmailLoginSuccessListener(updateUds),
            reqErrorListener()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", inputParams.get("email"));
                params.put("password", inputParams.get("password"));

                params = checkParams(params);
                return params;
            }
        };
        postReq.setRetryPolicy(new DefaultRetryPolicy(60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        postReq.setTag("AppRequests");
        queue.add(postReq);
    }

    private Response.Listener<String> postUserEmailLoginSuccessListener(final CompletedDataProcess updateUds) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                try {
                    // convert success result data to json object
                    ConstantFunction.shlg("output " + result);
                    // The body is parsed here because this is a StringRequest. Non-JSON text
                    // throws and ends in the generic failure.
                    JSONObject responseMessage = new JSONObject(result);

                    // get all return values
                    Boolean returnSuccess = getJsonDataBoolean(responseMessage, "success");

                    ConstantFunction.shlg("postUserEmailLogin " + responseMessage.toString());

                    if (returnSuccess) {
                        Map<String, String> userData = new HashMap();
                        JSONObject dataObj = getJsonObject(responseMessage, "data");
                        JSONArray auth_assignment = getJsonArray(dataObj, "auth_assignment");
                        // Only the first assignment is read. An empty array makes get(0) throw,
                        // which ends in the generic login failure. An absent array leaves
                        // userRoleObj null.
                        JSONObject userRoleObj = (JSONObject) (auth_assignment != null ? auth_assignment.get(0) : null);

                        // Prefixing "" turns a null result into the text "null". Every userData
                        // value is therefore non-null but may read "null".
                        String idStr = "" + getJsonDataString(dataObj, "id");
                        userData.put("id", idStr);
                        String emailStr = "" + getJsonDataString(dataObj, "email");
                        userData.put("email", emailStr);
                        String accessTokenStr = "" + getJsonDataString(dataObj, "access_token");
                        userData.put("access_token", accessTokenStr);
                        String userroleStr = "" + getJsonDataString(userRoleObj, "item_name");
                        userData.put("user_role", userroleStr);

                        updateUds.completedPostUserEmailLoginSuccess(userData);
                    }
                    else {
                        // set error array
                        String messageStr = "Wrong email or password.";
                        JSONObject dataObj = getJsonObject(responseMessage, "data");
                        Map<String, String> errorArray = new HashMap();
                        String messageData = getJsonDataString(dataObj, "message");
                        // This is an exact, case-sensitive match on the server text. Any other
                        // wording falls through to the status check.
                        if (messageData.equals("Account is inactive")) {
                            errorArray.put("name", getJsonDataString(dataObj,"Error"));
                            errorArray.put("message", "The account is not activated yet, please check your email.");
                            errorArray.put("status", "1");
                        }
                        else {
                            // A 404 only changes the name to the server's "Error" value. Both
                            // branches show the same wrong-credentials message.
                            String status = getJsonDataString(dataObj, "status");
                            if (status.equals("404")) {
                                errorArray.put("name", getJsonDataString(dataObj, "Error"));
                                errorArray.put("message", messageStr);
                                errorArray.put("status", "1");
                            } else {
                                errorArray.put("name", "Data error");
                                errorArray.put("message", messageStr);
                                errorArray.put("status", "1");
                            }
                        }

                        updateUds.completedPostUserEmailLoginFail(errorArray);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();

                    // set error array
                    Map<String, String> errorArray = new HashMap();
                    errorArray.put("name", "Data error");
                    errorArray.put("message", "Data error occurred in getting login information.");
                    errorArray.put("status", "1");

                    updateUds.completedPostUserEmailLoginFail(errorArray);
                }
            }
        };
    }


    // social login
    public void postSocialEmailLogin(final String inputEmail, final CompletedDataProcess updateUds) {
        Map<String, String> params = new HashMap();
        params.put("email", inputEmail);

        DeviceInfo.prtlg("https://api.rates.example/v1/auth/social-login?expand=authAssignment" + DeviceInfo.getAllParams(params));

        StringRequest postReq = new StringRequest(Request.Method.POST, "https://api.rates.example/v1/auth/social-login?expand=authAssignment",
            postSocialEmailLoginSuccessListener(updateUds),
            reqErrorListener()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", inputEmail);

                params = checkParams(params);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                String auth_token = LocalData.getInstance().loadStringData("key_access_token");
                headers.put("Authorization", "Bearer " + auth_token);

                headers = checkParams(headers);
                return headers;
            }
        };
        postReq.setRetryPolicy(new DefaultRetryPolicy(60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        postReq.setTag("AppRequests");
        queue.add(postReq);
    }

    private Response.Listener<String> postSocialEmailLoginSuccessListener(final CompletedDataProcess updateUds) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                try {
                    // convert success result data to json object
                    ConstantFunction.shlg("postSocialEmailLogin " + result);
                    JSONObject responseMessage = new JSONObject(result);

                    // get all return values
                    Boolean returnSuccess = getJsonDataBoolean(responseMessage, "success");

                    ConstantFunction.shlg("postSocialEmailLogin " + responseMessage.toString());

                    if (returnSuccess) {
                        Map<String, String> userData = new HashMap();
                        JSONObject dataObj = getJsonObject(responseMessage, "data");

                        String idStr = "" + getJsonDataString(dataObj, "id");
                        userData.put("id", idStr);
                        String emailStr = "" + getJsonDataString(dataObj, "email");
                        userData.put("email", emailStr);
                        String accessTokenStr = "" + getJsonDataString(dataObj, "access_token");
                        userData.put("access_token", accessTokenStr);
                        // Role lookup has its own catch, so a missing or empty "authAssignment"
                        // array never fails the login. Any Throwable here falls back to "Buyer".
                        try {
                            JSONArray auth_assignment = getJsonArray(dataObj, "authAssignment");
                            // Going through the element's string form accepts both an object
                            // element and a string holding JSON object text.
                            JSONObject userRoleObj = new JSONObject("" + auth_assignment.get(0));
                            String userRole = getJsonDataString(userRoleObj, "item_name");
                            userData.put("user_role", userRole);
                        }
                        catch (Throwable ignore) {
                            // no role assigned: default to buyer
                            userData.put("user_role", "Buyer");
                        }

                        updateUds.completedPostSocialEmailLoginSuccess(userData);
                    } else {
                        // set error array
                        JSONObject dataObj = getJsonObject(responseMessage, "data");
                        Map<String, String> errorArray = new HashMap();
                        // Unlike the email login, the server's name, message and status are passed
                        // through unchanged.
                        errorArray.put("name", getJsonDataString(dataObj, "name"));
                        errorArray.put("message", getJsonDataString(dataObj, "message"));
                        errorArray.put("status", getJsonDataString(dataObj, "status"));

                        updateUds.completedPostSocialEmailLoginFail(errorArray);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();

                    // set error array
                    Map<String, String> errorArray = new HashMap();
                    errorArray.put("name", "Data error");
                    errorArray.put("message", "Data error occurred in getting login information.");
                    errorArray.put("status", "1");

                    updateUds.completedPostSocialEmailLoginFail(errorArray);
                }
            }
        };
    }


    // fetch the user's profile
    public void getUserProfile(final String userId, final CompletedDataProcess updateUds) {
        // userId is placed in the path as given, without encoding.
        ConstantFunction.shlg("getUserProfileData https://api.rates.example/v1/users/" + userId + "?expand=profile");

        StringRequest postReq = new StringRequest(Request.Method.GET, "https://api.rates.example/v1/users/" + userId + "?expand=profile",
            getUserProfileListener(updateUds),
            reqErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Profile and order history read key_user_access_token, while the other calls read
                // key_access_token.
                String auth_token = LocalData.getInstance().loadStringData("key_user_access_token");
                headers.put("Authorization", "Bearer " + auth_token);

                headers = checkParams(headers);
                return headers;
            }
        };
        postReq.setRetryPolicy(new DefaultRetryPolicy(60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        postReq.setTag("AppRequests");
        queue.add(postReq);
    }

    private Response.Listener<String> getUserProfileListener(final CompletedDataProcess updateUds) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                try {
                    // convert success result data to json object
                    JSONObject responseMessage = new JSONObject(result);

                    // get all return values
                    Boolean returnSuccess = getJsonDataBoolean(responseMessage, "success");

                    ConstantFunction.shlg("getUserProfile " + responseMessage.toString());

                    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

                    if (returnSuccess) {
                        JSONObject dataObj = getJsonObject(responseMessage, "data");
                        JSONObject profileObj = getJsonObject(dataObj, "profile");

                        UserModel userModel = new UserModel();
                        userModel.id = getJsonDataString(dataObj, "id");
                        userModel.email = getJsonDataString(dataObj, "email");
                        userModel.accessToken = getJsonDataString(dataObj, "access_token");
                        userModel.firstName = getJsonDataString(profileObj, "fname");
                        userModel.lastName = getJsonDataString(profileObj, "lname");
                        userModel.avatar = getJsonDataString(profileObj, "avatar");
                        // SocialAvatar is static, so each profile fetch overwrites the value seen
                        // by every UserModel.
                        UserModel.SocialAvatar = getJsonDataString(profileObj, "avatar");
                        userModel.dob = getJsonDataString(profileObj, "dob");
                        userModel.ic = getJsonDataString(profileObj, "ic");
                        userModel.passport = getJsonDataString(profileObj, "passport");
                        userModel.gender = getJsonDataString(profileObj, "gender");
                        userModel.mobileNo = getJsonDataString(profileObj, "mobile");
                        userModel.address1 = getJsonDataString(profileObj, "address_1");
                        userModel.address2 = getJsonDataString(profileObj, "address_2");
                        userModel.city = getJsonDataString(profileObj, "city");
                        userModel.state = getJsonDataString(profileObj, "state");
                        userModel.postcode = getJsonDataString(profileObj, "postcode");
                        userModel.country = getJsonDataString(profileObj, "country_id");
                        // The country counts as missing when it is empty or the text "null" in any
                        // case. A null value here would throw and end in the generic failure
                        // below.
                        if (userModel.country.equalsIgnoreCase("null") ||
                            userModel.country.equals("")) {
                            // derive the missing country from the mobile number and save it
                            try {
                                // The stored number has no leading plus, and with an empty default
                                // region the parser needs one to read the calling code. For
                                // example, "60123456789" becomes "+60123456789". A parse failure
                                // skips the update.
                                PhoneNumber phoneNumberProto = phoneUtil.parse("+" + userModel.mobileNo, "");
                                String countryCode = phoneUtil.getRegionCodeForNumber(phoneNumberProto);
                                String countryId = ConstantFunction.getCountryIDbyRegion(countryCode);

                                Map<String, String> arr2 = new HashMap();
                                arr2.put("id", userModel.id);
                                arr2.put("country_id", countryId);
                                // The correction is sent and its outcome ignored. The model
                                // delivered below still carries the empty country, so only the
                                // server copy changes.
                                RequestData.getInstance().postUserProfileUpdate(arr2, new RequestDataCallback() {
                                    @Override
                                    public void completedPostUserProfileUpdateSuccess(Map<String, String> responseMessage) {
                                    }

                                    @Override
                                    public void completedPostUserProfileUpdateFail(Map<String, String> errorArray) {
                                    }
                                });
                            }
                            catch (NumberParseException e) {
                                System.err.println("NumberParseException was thrown: " + e.toString());
                            }
                        }

                        // This parse runs apart from the one above, so countrycode is filled even
                        // when the country was present. On failure countrycode stays unset and the
                        // profile is still delivered.
                        try {
                            PhoneNumber phoneNumberProto = phoneUtil.parse("+" +userModel.mobileNo, "");
                            userModel.countrycode = phoneUtil.getRegionCodeForNumber(phoneNumberProto);
                        }
                        catch (NumberParseException e) {
                            System.err.println("NumberParseException was thrown: " + e.toString());
                        }

                        updateUds.completedGetUserProfileSuccess(userModel);
                    }
                    else {
                        // set error array
                        Map<String, String> errorArray = new HashMap();
                        errorArray.put("name", "Data error");
                        errorArray.put("message", "Data error occurred in getting user details.");
                        errorArray.put("status", "1");

                        updateUds.completedGetUserProfileFail(errorArray);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();

                    // set error array
                    Map<String, String> errorArray = new HashMap();
                    errorArray.put("name", "Data error");
                    errorArray.put("message", "Data error occurred in getting user details in server.");
                    errorArray.put("status", "1");

                    updateUds.completedGetUserProfileFail(errorArray);
                }
            }
        };
    }


    public void getAllBranch(final int pageIndex, final CompletedDataProcess updatedUds) {
        String country_id;
        // When searchType is 2, the country comes from the second currency. Any other type takes
        // it from the selected location.
        if (searchType == 2) {
            // A null currency code throws NullPointerException from the string switch.
            switch (ConstantData.Currency2.code) {
                // assign country id based on currency code
                case "KRW": country_id = "208"; break;
                case "MYR": country_id = "132"; break;
                case "LKR": country_id = "210"; break;
                case "PKR": country_id = "167"; break;
                case "PHP": country_id = "174"; break;
                case "SGD": country_id = "201"; break;
                case "TWD": country_id = "218"; break;
                case "THB": country_id = "221"; break;
                case "AUD": country_id = "14"; break;
                case "NZD": country_id = "157"; break;
                case "IDR": country_id = "101"; break;
                case "NPR": country_id = "153"; break;
                case "VND": country_id = "243"; break;
                case "USD": country_id = "236"; break;
                case "CNY": country_id = "46"; break;
                case "JPY": country_id = "110"; break;
                case "GBP": country_id = "235"; break;
                case "EUR": country_id = "EUR"; break;
                // Unlisted codes fall back to the same id as SGD. EUR is sent as the code text
                // rather than a numeric id.
                default: country_id = "201"; break;
            }
        }
        else {
            country_id = ConstantData.SelectedLocationModel.ccode;
        }

        // Values are concatenated without URL encoding. With country_id "132", pageIndex 2 and
        // searchType 2, the query ends
        // "BranchSearch[country_id]=132&expand=exchangeRates,company&page=2&BranchSearch[company_type]=2".
        String getAllBranchURL = "https://api.rates.example/v1/branches?BranchSearch[country_id]=" + country_id + "&expand=exchangeRates,company&page=" + pageIndex + "&BranchSearch[company_type]=" + searchType;
        DeviceInfo.prtlg("getAllBranch "+getAllBranchURL);

        StringRequest postReq = new StringRequest(Request.Method.GET, getAllBranchURL,
                getAllBranchSuccessListener(updatedUds, pageIndex),
                reqErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                String auth_token = LocalData.getInstance().loadStringData("key_access_token");
                headers.put("Authorization", "Bearer " + auth_token);

                headers = checkParams(headers);
                return headers;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    // HttpHeaderParser takes the charset from Content-Type and falls back to
                    // ISO-8859-1 when none is given.
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    // Parsing here turns a malformed body into a ParseError for the error
                    // listener. The success listener therefore only gets valid JSON object text.
                    JSONObject result = new JSONObject(jsonString);
                    new JSONObject(response.headers);
                    DeviceInfo.prtlg("===> " + response.headers);

                    return Response.success(result.toString(), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (Exception je) {
                    return Response.error(new ParseError(je));
                }
            }
        };
        postReq.setRetryPolicy(new DefaultRetryPolicy(60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        postReq.setTag("AppRequests");
        queue.add(postReq);
    }


    public void getUserOrderHistory(final String iduser, final int pageIndex, final int status, final CompletedDataProcess updateUds) {
        String url = "https://api.rates.example/v1/orders/user/" + iduser + "?page=" + Integer.toString(pageIndex);
        // A status of -1 means no status filter, and branchType is sent only together with a
        // status. With iduser "7", pageIndex 2 and status 1, the URL ends
        // "/orders/user/7?page=2&status=1&branchType=" plus the company type.
        if (status != -1)
            url += "&status=" + Integer.toString(status) + "&branchType=" + OrderHistoryActivity.company_type;

        DeviceInfo.prtlg("getUserOrderHistory "+url);

        StringRequest postReq = new StringRequest(Request.Method.GET, url,
                getUserOrderHistorySuccessListener(updateUds, pageIndex),
                reqErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                String auth_token = LocalData.getInstance().loadStringData("key_user_access_token");
                headers.put("Authorization", "Bearer " + auth_token);

                headers = checkParams(headers);
                return headers;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String mString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    JSONObject json = new JSONObject(mString);
                    JSONObject obj = new JSONObject(response.headers);
                    // The response headers are folded into the body under "headers" so the success
                    // listener, which only receives a string, can read them. A body field already
                    // named "headers" would be overwritten.
                    json.put("headers", obj);
                    // Each parsed order page replaces this map, so it holds only the headers of
                    // the most recent response. Volley calls parseNetworkResponse on its network
                    // thread, not the main thread.
                    orderListResponseHeader = response.headers;
                    return Response.success(json.toString(), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    return Response.error(new ParseError(je));
                }
            }
        };
        postReq.setRetryPolicy(new DefaultRetryPolicy(60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        postReq.setTag("AppRequests");
        queue.add(postReq);
    }

}
