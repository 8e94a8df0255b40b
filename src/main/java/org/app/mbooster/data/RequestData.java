/*
 * Sends the app's HTTP calls to its backends, to a payment bill service, to a places search and to
 * an IP echo service, and passes each parsed result to a caller-supplied CompletedDataProcess.
 * Each public method builds a Volley request and adds it to the shared static queue. Form fields
 * go through getParams and JSON bodies through JsonObjectRequest. Bearer or basic credentials go
 * through getHeaders, and every request gets a no-retry policy and a group tag. A paired private
 * listener parses the response with the getJson helpers, which turn missing or mistyped keys into
 * "", false, -1 or null, and then calls the matching success or fail method; transport and HTTP
 * errors go to reqErrorListener, which only logs and closes the progress dialog. Calls share
 * state: the static searchType and p2pDenom, the stored order-list headers, the two tokens in
 * LocalData and several ConstantData values, so callers must set these before the requests that
 * read them.
 */
package org.app.mbooster.data;

import android.util.Base64;
import android.util.Log;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.tlslaj.nativeweb.R;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.app.mbooster.MainApplication;
import org.app.mbooster.activities.OrderHistoryActivity;
import org.app.mbooster.activities.OrderSummaryActivity;
import org.app.mbooster.dashboard.DashboardActivityV3;
import org.app.mbooster.model.AddressModel;
import org.app.mbooster.model.BranchModel;
import org.app.mbooster.model.CitiesModel;
import org.app.mbooster.model.CompanyPayment;
import org.app.mbooster.model.CountryModel;
import org.app.mbooster.model.CurrencyModel;
import org.app.mbooster.model.ExchangeRatesModel;
import org.app.mbooster.model.McOrderModel;
import org.app.mbooster.model.P2PCurrencyModel;
import org.app.mbooster.model.PostcodeModel;
import org.app.mbooster.model.ReviewModel;
import org.app.mbooster.model.StateModel;
import org.app.mbooster.model.TransactionModel;
import org.app.mbooster.model.UserModel;
import org.app.mbooster.util.ConstantFunction;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton front for the app's REST calls. Every request is queued on one shared Volley queue
 * with the tag of its group ("WalletApp", "AppRequests", "ExchangeApi", "Moneybay", "ExchangeApp",
 * "AppRequest" or "Example"), and each result is reported back through the CompletedDataProcess
 * the caller passes in. Every call is asynchronous; results arrive only through the listeners.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class RequestData {

    /**
     * Static, but assigned again every time the constructor runs. Every request below goes through
     * whichever queue was assigned last.
     * Shared by every RequestData instance. All request methods add to it without a null check.
     */
    private static RequestQueue queue;
    // Set on the first getInstance call and returned unchanged after that. A RequestData built
    // directly with new is not stored here, though its constructor still replaces the static
    // queue.
    private static RequestData requestData;
    // Used by jsonArrayConverter and the order listeners to turn JSON text into model objects. The
    // register-list listeners also use it to turn lists back into JSON text before saving them in
    // LocalData.
    private Gson gson;

    /**
     * (1) Pick up (2) home delivery
     * This field is static, so one value is shared by every instance. It drives the country switch
     * in getAllBranch and is also sent as the company_type filter.
     * This is static, so a value set from any instance applies to every later getSearchResult
     * call.
     * Static, so one value is shared app-wide and must be set before postOrder runs. With 2,
     * postOrder sends branch_id "0" with branch_type "2" and leaves out the address blocks. Any
     * other value sends the caller's branch_id with branch_type "1". getPremiumDelivery also sends
     * it as "type".
     */
    public static int searchType = 2;
    // Filled by getCurrencyOptionSuccessListener with the "amount" of each currency option, kept
    // in ascending order. getCurrencyOption assigns a new empty list before it sends, so the list
    // holds only the latest response, and any code that kept the earlier list object keeps the
    // earlier amounts.
    public static ArrayList<Integer> p2pDenom = new ArrayList<>();
    /**
     * Holds the headers of the most recent order-list response from getUserOrderHistory,
     * getMcOrderHistory or getOrderCount. Their success listeners read the page count from here,
     * not from the body.
     */
    private Map<String, String> orderListResponseHeader;

    // Every construction points the static queue at the queue MyVolley returns for the application
    // instance. Requests made through any RequestData therefore all go to the queue set by the
    // most recent construction.
    public RequestData() {
        gson = new Gson();
        // Starts empty. It is filled only inside parseNetworkResponse of the three order-list
        // requests. A listener reading it before any such response would find no page-count
        // header, and parseInt(null) would throw.
        orderListResponseHeader = new HashMap<>();
        queue = MyVolley.getRequestQueue(MainApplication.getInstance());
    }

    // Returns the single stored instance and builds it on first use. Callers inside this class,
    // such as the profile listener, also go through here rather than through this.
    public static RequestData getInstance() {
        if (requestData == null) {
            requestData = new RequestData();
        }
        return requestData;
    }

    // Posts client_id and client_secret from the app resources, plus the given device id, as form
    // fields. The token comes back through postAccessTokenSuccessListener. No Authorization header
    // is sent, since this is the call that obtains a token.
    public void postAccessToken(final String uniqueId, final CompletedDataProcess completedDataProcess) {
        // the request parameters hold the client secret, so only the URL is logged
        DeviceInfo.prtlg("https://api.walletapp.example/v1/auth/get-token");
        // post access token
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                "https://api.walletapp.example/v1/auth/get-token",
                postAccessTokenSuccessListener(completedDataProcess),
                reqErrorListener()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it encodes the body on its own thread, so the
                // resource strings are read at send time. checkParams turns a null uniqueId into
                // an empty field so the form encoding does not meet a null value.
                Map<String, String> params = new HashMap<>();
                params.put("client_id", MainApplication.getInstance().getResources().getString(R.string.client_id));
                params.put("client_secret", MainApplication.getInstance().getResources().getString(R.string.client_secret));
                params.put("device_id", uniqueId);
                return checkParams(params);
            }
        };
        // Zero retries means Volley makes one attempt and reports a TimeoutError after
        // SERVER_TIMEOUT_MS. With no retry, the backoff multiplier of 1.0 never comes into play.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                ConstantData.SERVER_TIMEOUT_MS,
                0,
                1.0F)); //block multiple attempts
        // The shared tag lets RequestQueue.cancelAll("WalletApp") drop every pending request that
        // carries it in one call.
        postRequest.setTag("WalletApp");
        queue.add(postRequest);
    }

    // Expects a body shaped like {"success":true,"data":{"access_token":"..."}}. A missing data
    // object makes getJsonObject return null, and getJsonDataString then returns "", so a success
    // response without data hands the caller an empty token.
    private Response.Listener<String> postAccessTokenSuccessListener(final CompletedDataProcess completedDataProcess) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseObj = new JSONObject(response);
                    // getJsonDataBoolean never returns null, so unboxing it in the if below cannot
                    // throw. A missing or non-boolean "success" counts as false.
                    Boolean success = getJsonDataBoolean(responseObj, "success");
                    // success == true -> no error
                    if (success) {
                        JSONObject data = getJsonObject(responseObj, "data");
                        String accessToken = getJsonDataString(data, "access_token");
                        // The token is only handed to the caller and is not stored here. Most
                        // other requests in this class read it from LocalData under
                        // "key_access_token", so the caller must save it there before sending
                        // them.
                        completedDataProcess.completedPostAccessTokenSuccess(accessToken);
                    } else {
                        // A false or missing success flag and a body that is not JSON end in the
                        // same fail map with status "1", so the caller cannot tell the two apart.
                        Map<String, String> error = new HashMap<>();
                        error.put("name", "Data error");
                        error.put("message", "Data error occurred in getting access token.");
                        error.put("status", "1");
                        completedDataProcess.completedPostAccessTokenFail(error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Map<String, String> error = new HashMap<>();
                    error.put("name", "Data error");
                    error.put("message", "Data error occurred in getting access token.");
                    error.put("status", "1");
                    completedDataProcess.completedPostAccessTokenFail(error);
                }
            }
        };
    }

    // Reads the payment-service settings with the client bearer token stored under
    // key_access_token. The listener takes collection_id and api_key out of two nested objects.
    public void getPaymentApiSettings(final CompletedDataProcess completedDataProcess) {
        DeviceInfo.prtlg("https://api.walletapp.example/v1/settings/list?parameter=payment_service.billplz");
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://api.walletapp.example/v1/settings/list?parameter=payment_service.billplz",
                getPaymentApiSettingsSuccessListener(completedDataProcess),
                reqErrorListener()
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls getHeaders when it performs the request, not when the request is
                // built, so the token read here is the one stored at send time.
                Map<String, String> params = new HashMap<>();
                params.put("Authorization",
                        "Bearer " + LocalData.getInstance().loadStringData("key_access_token"));
                return checkParams(params);
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                ConstantData.SERVER_TIMEOUT_MS,
                0,
                1.0F)); //block multiple attempts
        // Tagged with the same group as the token and list calls, so one cancelAll on this tag
        // drops them together.
        stringRequest.setTag("WalletApp");
        queue.add(stringRequest);
    }

    private Response.Listener<String> getPaymentApiSettingsSuccessListener(final CompletedDataProcess completedDataProcess) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    Boolean success = getJsonDataBoolean(obj, "success");
                    if (success) {
                        // The settings arrive as data.collection_id.value and data.api_key.value.
                        // A missing object gives null here, and getJsonDataString on null returns
                        // "", so the map always holds both keys, possibly with empty values.
                        JSONObject data = getJsonObject(obj, "data");
                        JSONObject collectionId = getJsonObject(data, "collection_id");
                        JSONObject apiKey = getJsonObject(data, "api_key");
                        Map<String, String> api = new HashMap<>();
                        api.put("collection_id", getJsonDataString(collectionId, "value"));
                        api.put("api_key", getJsonDataString(apiKey, "value"));
                        completedDataProcess.completedGetPaymentApiSettingsSuccess(api);
                    } else {
                        Map<String, String> error = new HashMap<>();
                        error.put("name", "Data error");
                        error.put("message", "Data error occurred in getting API settings.");
                        error.put("status", "1");
                        completedDataProcess.completedGetPaymentApiSettingsFail(error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Map<String, String> error = new HashMap<>();
                    error.put("name", "Data error");
                    error.put("message", "Data error occurred in getting API settings.");
                    error.put("status", "1");
                    completedDataProcess.completedGetPaymentApiSettingsFail(error);
                }
            }
        };
    }

    // Fetches the postcode list with the client token. Its listener only stores the list in
    // LocalData under key_postcode_register_list and calls no success method. An empty list or a
    // failure is reported through completedGetCountryRegisterFail.
    public void getPostcode(final CompletedDataProcess completedDataProcess) {
        Map<String, String> params = new HashMap<>();
        params.put("Authorization",
                "Bearer " + LocalData.getInstance().loadStringData("key_access_token"));
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://api.walletapp.example/v1/postcodes",
                getPostcodeSuccessListener(completedDataProcess),
                reqErrorListener()
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization",
                        "Bearer " + LocalData.getInstance().loadStringData("key_access_token"));
                return checkParams(params);
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                ConstantData.SERVER_TIMEOUT_MS,
                0,
                1.0F)); //block multiple attempts
        stringRequest.setTag("WalletApp");
        queue.add(stringRequest);
    }

    // Same request shape as getPostcode. Its listener stores the parsed CitiesModel list under
    // key_cities_register_list and calls back only on failure.
    public void getCities(final CompletedDataProcess completedDataProcess) {
        Map<String, String> params = new HashMap<>();
        params.put("Authorization",
                "Bearer " + LocalData.getInstance().loadStringData("key_access_token"));
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://api.walletapp.example/v1/cities",
                getCitiesSuccessListener(completedDataProcess),
                reqErrorListener()
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization",
                        "Bearer " + LocalData.getInstance().loadStringData("key_access_token"));
                return checkParams(params);
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                ConstantData.SERVER_TIMEOUT_MS,
                0,
                1.0F)); //block multiple attempts
        stringRequest.setTag("WalletApp");
        queue.add(stringRequest);
    }
    // Same request shape as getPostcode. Its listener stores the parsed StateModel list under
    // key_state_register_list and calls back only on failure.
    public void getState(final CompletedDataProcess completedDataProcess) {
        Map<String, String> params = new HashMap<>();
        params.put("Authorization",
                "Bearer " + LocalData.getInstance().loadStringData("key_access_token"));
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://api.walletapp.example/v1/states",
                getStateSuccessListener(completedDataProcess),
                reqErrorListener()
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization",
                        "Bearer " + LocalData.getInstance().loadStringData("key_access_token"));
                return checkParams(params);
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                ConstantData.SERVER_TIMEOUT_MS,
                0,
                1.0F)); //block multiple attempts
        stringRequest.setTag("WalletApp");
        queue.add(stringRequest);
    }




    // Unlike the postcode, city and state requests, this one hands the parsed CountryModel list to
    // completedGetCountryRegisterSuccess instead of storing it locally.
    public void getCountryRegister(final CompletedDataProcess completedDataProcess) {
        Map<String, String> params = new HashMap<>();
        params.put("Authorization",
                "Bearer " + LocalData.getInstance().loadStringData("key_access_token"));
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://api.walletapp.example/v1/countries",
                getCountryRegisterSuccessListener(completedDataProcess),
                reqErrorListener()
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization",
                        "Bearer " + LocalData.getInstance().loadStringData("key_access_token"));
                return checkParams(params);
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                ConstantData.SERVER_TIMEOUT_MS,
                0,
                1.0F)); //block multiple attempts
        stringRequest.setTag("WalletApp");
        queue.add(stringRequest);
    }

    // When data is missing or not an array, getJsonArray returns null and array.length() throws.
    // The catch turns that into the same fail map as a false success flag.
    private Response.Listener<String> getPostcodeSuccessListener(final CompletedDataProcess completedDataProcess) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    Boolean success = getJsonDataBoolean(json, "success");
                    if (success) {
                        JSONArray array = getJsonArray(json, "data");
                        if (array.length() > 0) {
                            Type type = new TypeToken<ArrayList<PostcodeModel>>(){}.getType();
                            // Passing -1 makes jsonArrayConverter convert the whole array with one
                            // Gson call, using the list type built on the line above.
                            ArrayList<PostcodeModel> list = jsonArrayConverter(array, -1, PostcodeModel.class, type);
                            // Stored as JSON text, so a later reader can rebuild the list with
                            // Gson and the same list type. Each successful response replaces the
                            // earlier stored value.
                            LocalData.getInstance().saveStringData("key_postcode_register_list", gson.toJson(list));
                        } else {
                            Map<String, String> error = new HashMap<>();
                            error.put("name", "No country");
                            error.put("message", "There is no country available.");
                            error.put("status", "1");
                            completedDataProcess.completedGetCountryRegisterFail(error);
                        }
                    } else {
                        Map<String, String> error = new HashMap<>();
                        error.put("name", "Data error");
                        error.put("message", "There are some data error occur in getting countries.");
                        error.put("status", "1");
                        completedDataProcess.completedGetCountryRegisterFail(error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Map<String, String> error = new HashMap<>();
                    error.put("name", "Data error");
                    error.put("message", "There are some data error occur in getting countries.");
                    error.put("status", "1");
                    completedDataProcess.completedGetCountryRegisterFail(error);
                }
            }
        };
    }

    // Logs the raw response, then parses it the same way as the postcode listener. The result is
    // saved rather than passed to the caller.
    private Response.Listener<String> getCitiesSuccessListener(final CompletedDataProcess completedDataProcess) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    ConstantFunction.shlg("getCities " + response);
                    JSONObject json = new JSONObject(response);
                    Boolean success = getJsonDataBoolean(json, "success");
                    if (success) {
                        JSONArray array = getJsonArray(json, "data");
                        if (array.length() > 0) {
                            Type type = new TypeToken<ArrayList<CitiesModel>>(){}.getType();
                            ArrayList<CitiesModel> list = jsonArrayConverter(array, -1, CitiesModel.class, type);
                            // Saved only when the array is non-empty. On an empty array the
                            // earlier stored city list stays in place and the caller gets a
                            // failure.
                            LocalData.getInstance().saveStringData("key_cities_register_list", gson.toJson(list));
                        } else {
                            Map<String, String> error = new HashMap<>();
                            error.put("name", "No country");
                            error.put("message", "There is no country available.");
                            error.put("status", "1");
                            completedDataProcess.completedGetCountryRegisterFail(error);
                        }
                    } else {
                        Map<String, String> error = new HashMap<>();
                        error.put("name", "Data error");
                        error.put("message", "There are some data error occur in getting countries.");
                        error.put("status", "1");
                        completedDataProcess.completedGetCountryRegisterFail(error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Map<String, String> error = new HashMap<>();
                    error.put("name", "Data error");
                    error.put("message", "There are some data error occur in getting countries.");
                    error.put("status", "1");
                    completedDataProcess.completedGetCountryRegisterFail(error);
                }

            }
        };
    }

    // Same parsing as the city listener, with StateModel items saved under their own key.
    private Response.Listener<String> getStateSuccessListener(final CompletedDataProcess completedDataProcess) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    ConstantFunction.shlg("getState " + response);
                    JSONObject json = new JSONObject(response);
                    Boolean success = getJsonDataBoolean(json, "success");
                    if (success) {
                        JSONArray array = getJsonArray(json, "data");
                        if (array.length() > 0) {
                            Type type = new TypeToken<ArrayList<StateModel>>(){}.getType();
                            ArrayList<StateModel> list = jsonArrayConverter(array, -1, StateModel.class, type);
                            // As with cities, an empty or failed response leaves the earlier
                            // stored state list untouched.
                            LocalData.getInstance().saveStringData("key_state_register_list", gson.toJson(list));
                        } else {
                            Map<String, String> error = new HashMap<>();
                            error.put("name", "No country");
                            error.put("message", "There is no country available.");
                            error.put("status", "1");
                            completedDataProcess.completedGetCountryRegisterFail(error);
                        }
                    } else {
                        Map<String, String> error = new HashMap<>();
                        error.put("name", "Data error");
                        error.put("message", "There are some data error occur in getting countries.");
                        error.put("status", "1");
                        completedDataProcess.completedGetCountryRegisterFail(error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Map<String, String> error = new HashMap<>();
                    error.put("name", "Data error");
                    error.put("message", "There are some data error occur in getting countries.");
                    error.put("status", "1");
                    completedDataProcess.completedGetCountryRegisterFail(error);
                }

            }
        };
    }


    // Parses data into CountryModel items and returns them directly. An empty array counts as a
    // failure ("No country").
    private Response.Listener<String> getCountryRegisterSuccessListener(final CompletedDataProcess completedDataProcess) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    ConstantFunction.shlg("getCountryRegister " + response);
                    JSONObject json = new JSONObject(response);
                    Boolean success = getJsonDataBoolean(json, "success");
                    if (success) {
                        JSONArray array = getJsonArray(json, "data");
                        if (array.length() > 0) {
                            Type type = new TypeToken<ArrayList<CountryModel>>(){}.getType();
                            ArrayList<CountryModel> list = jsonArrayConverter(array, -1, CountryModel.class, type);
                            completedDataProcess.completedGetCountryRegisterSuccess(list);
                        } else {
                            Map<String, String> error = new HashMap<>();
                            error.put("name", "No country");
                            error.put("message", "There is no country available.");
                            error.put("status", "1");
                            completedDataProcess.completedGetCountryRegisterFail(error);
                        }
                    } else {
                        Map<String, String> error = new HashMap<>();
                        error.put("name", "Data error");
                        error.put("message", "There are some data error occur in getting countries.");
                        error.put("status", "1");
                        completedDataProcess.completedGetCountryRegisterFail(error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Map<String, String> error = new HashMap<>();
                    error.put("name", "Data error");
                    error.put("message", "There are some data error occur in getting countries.");
                    error.put("status", "1");
                    completedDataProcess.completedGetCountryRegisterFail(error);
                }

            }
        };
    }
    // Fetches all currencies with the client token. The listener returns CurrencyModel items, and
    // an empty list counts as a failure.
    public void getCurrency(final CompletedDataProcess completedDataProcess) {
        // the authorization header holds the access token, so only the URL is logged
        DeviceInfo.prtlg("https://api.walletapp.example/v1/currencies");
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://api.walletapp.example/v1/currencies",
                getCurrencySuccessListener(completedDataProcess),
                reqErrorListener()
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization",
                        "Bearer " + LocalData.getInstance().loadStringData("key_access_token"));
                return checkParams(params);
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                ConstantData.SERVER_TIMEOUT_MS,
                0,
                1.0F)); //block multiple attempts
        stringRequest.setTag("WalletApp");
        queue.add(stringRequest);
    }

    // Builds the country query for the supported-currency list. With a stored key_id it uses the
    // countrycode of the profile saved under key_user_profile, which getUserProfileListener fills
    // from the mobile number; without one it uses "MY". The profile JSON is parsed before the
    // check, so it is read even when no user is stored.
    public void getSupportedCurrency(final CompletedDataProcess completedDataProcess) {
        UserModel model = new Gson().fromJson(LocalData.getInstance().loadStringData("key_user_profile"), UserModel.class);
        String country;
        // loadStringData is compared with equalsIgnoreCase, so it must return a non-null value
        // here. An empty string is treated as "no signed-in user".
        if(!LocalData.getInstance().loadStringData("key_id").equalsIgnoreCase("")) {
            country = model.countrycode;
        }else{
            country = "MY";
        }
        // the authorization header holds the access token, so only the URL is logged
        DeviceInfo.prtlg("https://api.walletapp.example/v1/currencies");
        // The country is appended to the query without encoding. A region code such as "MY" gives
        // the query country=MY.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://api.walletapp.example/v1/currencies/supported?country=" + country,
                getSupportedCurrencySuccessListener(completedDataProcess),
                reqErrorListener()
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization",
                        "Bearer " + LocalData.getInstance().loadStringData("key_access_token"));
                return checkParams(params);
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                ConstantData.SERVER_TIMEOUT_MS,
                0,
                1.0F)); //block multiple attempts
        stringRequest.setTag("WalletApp");
        queue.add(stringRequest);
    }

    // An empty data array is reported as a success with an empty list, not as a failure. Only a
    // false success flag or a body that cannot be parsed reaches
    // completedGetSupportedCurrencyFail.
    private Response.Listener<String> getSupportedCurrencySuccessListener(final CompletedDataProcess completedDataProcess) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    Boolean success = getJsonDataBoolean(json, "success");
                    ArrayList<P2PCurrencyModel> list = new ArrayList<>();
                    if (success) {
                        JSONArray array = getJsonArray(json, "data");
                        if (array.length() > 0) {
                            Type type = new TypeToken<ArrayList<P2PCurrencyModel>>(){}.getType();
                            list = jsonArrayConverter(array, -1, P2PCurrencyModel.class, type);
                            completedDataProcess.completedGetSupportedCurrencySuccess(list);
                        } else {
                            Map<String, String> error = new HashMap<>();
                            error.put("name", "No currency");
                            error.put("message", "There is no currency available.");
                            error.put("status", "1");

                            Type type = new TypeToken<ArrayList<P2PCurrencyModel>>(){}.getType();
                            // jsonArrayConverter returns a new empty list for a zero-length array,
                            // so the caller receives an empty ArrayList rather than null.
                            list = jsonArrayConverter(array, -1, P2PCurrencyModel.class, type);
                            completedDataProcess.completedGetSupportedCurrencySuccess(list);
                        }
                    } else {
                        Map<String, String> error = new HashMap<>();
                        error.put("name", "Data error");
                        error.put("message", "There are some data error occur in getting currency.");
                        error.put("status", "1");
                        completedDataProcess.completedGetSupportedCurrencyFail(error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Map<String, String> error = new HashMap<>();
                    error.put("name", "Data error");
                    error.put("message", "There are some data error occur in getting currency.");
                    error.put("status", "1");
                    completedDataProcess.completedGetSupportedCurrencyFail(error);
                }

            }
        };
    }

    // Unlike the supported-currency listener, an empty array here is reported as the "No currency"
    // failure.
    private Response.Listener<String> getCurrencySuccessListener(final CompletedDataProcess completedDataProcess) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    Boolean success = getJsonDataBoolean(json, "success");
                    if (success) {
                        JSONArray array = getJsonArray(json, "data");
                        if (array.length() > 0) {
                            Type type = new TypeToken<ArrayList<CurrencyModel>>(){}.getType();
                            ArrayList<CurrencyModel> list = jsonArrayConverter(array, -1, CurrencyModel.class, type);
                            completedDataProcess.completedGetCurrencySuccess(list);
                        } else {
                            Map<String, String> error = new HashMap<>();
                            error.put("name", "No currency");
                            error.put("message", "There is no currency available.");
                            error.put("status", "1");
                            completedDataProcess.completedGetCurrencyFail(error);
                        }
                    } else {
                        Map<String, String> error = new HashMap<>();
                        error.put("name", "Data error");
                        error.put("message", "There are some data error occur in getting currency.");
                        error.put("status", "1");
                        completedDataProcess.completedGetCurrencyFail(error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Map<String, String> error = new HashMap<>();
                    error.put("name", "Data error");
                    error.put("message", "There are some data error occur in getting currency.");
                    error.put("status", "1");
                    completedDataProcess.completedGetCurrencyFail(error);
                }

            }
        };
    }

    // Returns the value as a string, or null when the key is absent. It is static and touches no
    // instance state, so any caller can use it without a RequestData.
    public static Object getOrNull(JSONObject obj, String key) {
        return obj.optString(key, null);
    }

    // contact us
    public void postContactUs(Map<String, String> inputParams, final CompletedDataProcess completedDataProcess) {
        // Builds the JSON body {"Contact":{"name","email","subject","body"}} from the caller's
        // map. JSONObject.put with a null value removes the key, so absent inputs are left out of
        // the body. A JSONException thrown here is caught below; the request is then never sent
        // and no callback runs.
        try {
            JSONObject obj = new JSONObject();
            JSONObject paramsObj = new JSONObject();
            paramsObj.put("name", inputParams.get("name"));
            paramsObj.put("email", inputParams.get("email"));
            paramsObj.put("subject", inputParams.get("subject"));
            paramsObj.put("body", inputParams.get("body"));

            obj.put("Contact", paramsObj);

            // JsonObjectRequest sends obj as the JSON body and parses the reply into a JSONObject
            // before the listener sees it. A reply that is not JSON therefore goes to
            // reqErrorListener as a ParseError.
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, "https://api.rates.example/v1/site/contact", obj,
                postContactUsSuccessListener(completedDataProcess),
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
            // DEFAULT_BACKOFF_MULT has no effect with zero retries; the request gets one attempt
            // within SERVER_TIMEOUT_MS.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(ConstantData.SERVER_TIMEOUT_MS,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The shared tag lets queue.cancelAll("AppRequests") drop every request carrying it at
            // once.
            jsonObjReq.setTag("AppRequests");
            queue.add(jsonObjReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The success text is data.message. On failure, only a data.status of "422" changes the text;
    // every other case uses the generic connection message.
    private Response.Listener<JSONObject> postContactUsSuccessListener(final CompletedDataProcess completedDataProcess) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responseMessage) {
                try {
                    // response is a successfully data processed json object
                    // get all return values
                    Boolean returnSuccess = getJsonDataBoolean(responseMessage, "success");
                    // dataObj is null when data is missing or not an object. getJsonDataString
                    // then returns "", so neither branch below throws because of it.
                    JSONObject dataObj = getJsonObject(responseMessage, "data");

                    ConstantFunction.shlg("postContactUs " + responseMessage.toString());

                    // The Boolean is unboxed here. getJsonDataBoolean never returns null, so this
                    // cannot throw; a missing "success" counts as false.
                    if (returnSuccess) {
                        String messageStr = getJsonDataString(dataObj, "message");
                        completedDataProcess.completedPostContactUsSuccess(messageStr);
                    }
                    else {
                        String message = "Error connecting to server.";

                        String errorStr = getJsonDataString(dataObj, "status");
                        // status is read as text, so a numeric 422 in the JSON still matches,
                        // because getString returns numbers in their string form.
                        if (errorStr.equals("422"))
                            message = "Email is not a valid email address.";

                        completedDataProcess.completedPostContactUsFail(message);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();

                    String message = "Error sending data to server.";
                    completedDataProcess.completedPostContactUsFail(message);
                }
            }
        };
    }


    // user device details
    public void postDeviceDetails(Map<String, String> inputParams, final CompletedDataProcess completedDataProcess) {
        // Registers the device with a {"Device":{...}} JSON body holding user_id, device_id,
        // brand, model and reg_token. Null inputs are dropped from the body by JSONObject.put.
        try {
            JSONObject obj = new JSONObject();
            JSONObject paramsObj = new JSONObject();
            paramsObj.put("user_id", inputParams.get("user_id"));
            paramsObj.put("device_id", inputParams.get("device_id"));
            paramsObj.put("brand", inputParams.get("brand"));
            paramsObj.put("model", inputParams.get("model"));
            paramsObj.put("reg_token", inputParams.get("reg_token"));

            obj.put("Device", paramsObj);

            // The logged body holds the device fields but no token. The Authorization header is
            // added only inside getHeaders.
            ConstantFunction.shlg("sendDeviceInfo " + paramsObj.toString());
            ConstantFunction.shlg("sendDeviceInfo https://api.rates.example/v1/devices");

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, "https://api.rates.example/v1/devices", obj,
                postDeviceDetailsSuccessListener(completedDataProcess),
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
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(ConstantData.SERVER_TIMEOUT_MS,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            jsonObjReq.setTag("AppRequests");
            queue.add(jsonObjReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns data.message on success. Any other outcome, including a body without data, ends in
    // the same "Data error" map.
    private Response.Listener<JSONObject> postDeviceDetailsSuccessListener(final CompletedDataProcess completedDataProcess) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responseMessage) {
                try {
                    // response is a successfully data processed json object
                    // get all return values
                    ConstantFunction.shlg("postDeviceDetails " + responseMessage.toString());
                    Boolean returnSuccess = getJsonDataBoolean(responseMessage, "success");

                    if (returnSuccess) {
                        // data is read only on success here. A null data object still yields an
                        // empty message rather than an exception.
                        JSONObject dataObj = getJsonObject(responseMessage, "data");
                        String messageStr = getJsonDataString(dataObj, "message");
                        completedDataProcess.completedPostDeviceDetailsSuccess(messageStr);
                    }
                    else {
                        // set error array
                        Map<String, String> errorArray = new HashMap();
                        errorArray.put("name", "Data error");
                        errorArray.put("message", "Data error occurred in updating device details.");
                        errorArray.put("status", "1");

                        completedDataProcess.completedPostDeviceDetailsFail(errorArray);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();

                    // set error array
                    Map<String, String> errorArray = new HashMap();
                    errorArray.put("name", "Data error");
                    errorArray.put("message", "Data error occurred in updating device details.");
                    errorArray.put("status", "1");

                    completedDataProcess.completedPostDeviceDetailsFail(errorArray);
                }
            }
        };
    }


    // user login
    public void postUserEmailLogin(final Map<String, String> inputParams, final CompletedDataProcess completedDataProcess) {
        // params is only used to build the logged URL, which holds the email but not the password.
        // The request body comes from getParams below.
        Map<String, String> params = new HashMap();
        params.put("email", inputParams.get("email"));

        DeviceInfo.prtlg("https://api.rates.example/v1/auth/login?expand=authAssignment" + DeviceInfo.getAllParams(params));

        // This request is sent form-encoded through getParams. Unlike most other calls, it carries
        // no Authorization header.
        StringRequest postReq = new StringRequest(Request.Method.POST, "https://api.rates.example/v1/auth/login?expand=authAssignment",
            postUserEmailLoginSuccessListener(completedDataProcess),
            reqErrorListener()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Both fields are read from inputParams at send time, so changes the caller makes
                // to that map before Volley runs the request are sent.
                params.put("email", inputParams.get("email"));
                params.put("password", inputParams.get("password"));

                params = checkParams(params);
                return params;
            }
        };
        postReq.setRetryPolicy(new DefaultRetryPolicy(ConstantData.SERVER_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        postReq.setTag("AppRequests");
        queue.add(postReq);
    }

    // On success it returns id, email, access_token and user_role from data; the role is item_name
    // of the first auth_assignment entry. The "" prefix makes each value a String even though
    // getJsonDataString never returns null.
    private Response.Listener<String> postUserEmailLoginSuccessListener(final CompletedDataProcess completedDataProcess) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                try {
                    // convert success result data to json object
                    ConstantFunction.shlg("output " + result);
                    JSONObject responseMessage = new JSONObject(result);

                    // get all return values
                    Boolean returnSuccess = getJsonDataBoolean(responseMessage, "success");

                    ConstantFunction.shlg("postUserEmailLogin " + responseMessage.toString());

                    if (returnSuccess) {
                        Map<String, String> userData = new HashMap();
                        JSONObject dataObj = getJsonObject(responseMessage, "data");
                        JSONArray auth_assignment = getJsonArray(dataObj, "auth_assignment");
                        // A missing auth_assignment array leaves userRoleObj null, and user_role
                        // becomes "". An empty array makes get(0) throw, which reaches the catch
                        // and is reported as a login failure.
                        JSONObject userRoleObj = (JSONObject) (auth_assignment != null ? auth_assignment.get(0) : null);

                        String idStr = "" + getJsonDataString(dataObj, "id");
                        userData.put("id", idStr);
                        String emailStr = "" + getJsonDataString(dataObj, "email");
                        userData.put("email", emailStr);
                        String accessTokenStr = "" + getJsonDataString(dataObj, "access_token");
                        userData.put("access_token", accessTokenStr);
                        String userroleStr = "" + getJsonDataString(userRoleObj, "item_name");
                        userData.put("user_role", userroleStr);

                        completedDataProcess.completedPostUserEmailLoginSuccess(userData);
                    }
                    else {
                        // set error array
                        String messageStr = "Wrong email or password.";
                        JSONObject dataObj = getJsonObject(responseMessage, "data");
                        Map<String, String> errorArray = new HashMap();
                        String messageData = getJsonDataString(dataObj, "message");
                        // An inactive account is detected by the exact message text "Account is
                        // inactive". Otherwise a data.status of "404" keeps the server's Error
                        // name and any other status uses "Data error"; both of those carry the
                        // wrong-credentials message.
                        if (messageData.equals("Account is inactive")) {
                            errorArray.put("name", getJsonDataString(dataObj,"Error"));
                            errorArray.put("message", "The account is not activated yet, please check your email.");
                            errorArray.put("status", "1");
                        }
                        else {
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

                        completedDataProcess.completedPostUserEmailLoginFail(errorArray);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();

                    // set error array
                    Map<String, String> errorArray = new HashMap();
                    errorArray.put("name", "Data error");
                    errorArray.put("message", "Data error occurred in getting login information.");
                    errorArray.put("status", "1");

                    completedDataProcess.completedPostUserEmailLoginFail(errorArray);
                }
            }
        };
    }


    // social login
    public void postSocialEmailLogin(final String inputEmail, final CompletedDataProcess completedDataProcess) {
        // Unlike the password login, this sends only the email as a form field, and it also sends
        // the client bearer token.
        Map<String, String> params = new HashMap();
        params.put("email", inputEmail);

        DeviceInfo.prtlg("https://api.rates.example/v1/auth/social-login?expand=authAssignment" + DeviceInfo.getAllParams(params));

        StringRequest postReq = new StringRequest(Request.Method.POST, "https://api.rates.example/v1/auth/social-login?expand=authAssignment",
            postSocialEmailLoginSuccessListener(completedDataProcess),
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
        postReq.setRetryPolicy(new DefaultRetryPolicy(ConstantData.SERVER_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        postReq.setTag("AppRequests");
        queue.add(postReq);
    }

    // Reads the role from "authAssignment" (camel case), not from the "auth_assignment" key the
    // password login uses. On failure, the server's own name, message and status are passed on,
    // each "" when absent.
    private Response.Listener<String> postSocialEmailLoginSuccessListener(final CompletedDataProcess completedDataProcess) {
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
                        // Any problem reaching the first role throws inside this block and is
                        // caught by the Throwable handler: a missing array, an empty array or an
                        // entry that is not an object. The login itself still succeeds.
                        try {
                            JSONArray auth_assignment = getJsonArray(dataObj, "authAssignment");
                            JSONObject userRoleObj = new JSONObject("" + auth_assignment.get(0));
                            String userRole = getJsonDataString(userRoleObj, "item_name");
                            userData.put("user_role", userRole);
                        }
                        catch (Throwable ignore) {
                            // no role assigned: default to buyer
                            userData.put("user_role", "Buyer");
                        }

                        completedDataProcess.completedPostSocialEmailLoginSuccess(userData);
                    } else {
                        // set error array
                        JSONObject dataObj = getJsonObject(responseMessage, "data");
                        Map<String, String> errorArray = new HashMap();
                        errorArray.put("name", getJsonDataString(dataObj, "name"));
                        errorArray.put("message", getJsonDataString(dataObj, "message"));
                        errorArray.put("status", getJsonDataString(dataObj, "status"));

                        completedDataProcess.completedPostSocialEmailLoginFail(errorArray);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();

                    // set error array
                    Map<String, String> errorArray = new HashMap();
                    errorArray.put("name", "Data error");
                    errorArray.put("message", "Data error occurred in getting login information.");
                    errorArray.put("status", "1");

                    completedDataProcess.completedPostSocialEmailLoginFail(errorArray);
                }
            }
        };
    }


    // fetch the user's profile
    public void getUserProfile(final String userId, final CompletedDataProcess completedDataProcess) {
        // Fetches one user with the profile relation expanded. The id is placed in the path
        // without encoding, so it must be a plain id.
        ConstantFunction.shlg("getUserProfileData https://api.rates.example/v1/users/" + userId + "?expand=profile");

        StringRequest postReq = new StringRequest(Request.Method.GET, "https://api.rates.example/v1/users/" + userId + "?expand=profile",
            getUserProfileListener(completedDataProcess),
            reqErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Profile and order history read key_user_access_token, as do the other calls made
                // for a signed-in user.
                String auth_token = LocalData.getInstance().loadStringData("key_user_access_token");
                headers.put("Authorization", "Bearer " + auth_token);

                headers = checkParams(headers);
                return headers;
            }
        };
        postReq.setRetryPolicy(new DefaultRetryPolicy(ConstantData.SERVER_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        postReq.setTag("AppRequests");
        queue.add(postReq);
    }

    // Builds a UserModel from data and data.profile; any missing field becomes "" through
    // getJsonDataString. It also writes the avatar into the static UserModel.SocialAvatar, which
    // every UserModel shares.
    private Response.Listener<String> getUserProfileListener(final CompletedDataProcess completedDataProcess) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                try {
                    // convert success result data to json object
                    JSONObject responseMessage = new JSONObject(result);

                    // get all return values
                    Boolean returnSuccess = getJsonDataBoolean(responseMessage, "success");

                    ConstantFunction.shlg("getUserProfile " + responseMessage.toString());

                    // Created before the success check because both phone lookups below use it.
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
                        // getJsonDataString already maps JSON null to "", so the "null" comparison
                        // catches the literal text null sent as a value.
                        if (userModel.country.equalsIgnoreCase("null") ||
                            userModel.country.equals("")) {
                            // derive the missing country from the mobile number and save it
                            try {
                                // The stored mobile number has no plus sign, so "+" is added to
                                // let the parser read the country calling code from the number
                                // itself; the empty default region is then not needed. A number
                                // starting with calling code 44, for example, resolves to region
                                // GB.
                                PhoneNumber phoneNumberProto = phoneUtil.parse("+" + userModel.mobileNo, "");
                                String countryCode = phoneUtil.getRegionCodeForNumber(phoneNumberProto);
                                String countryId = ConstantFunction.getCountryIDbyRegion(countryCode);

                                Map<String, String> countryUpdate = new HashMap();
                                countryUpdate.put("id", userModel.id);
                                countryUpdate.put("country_id", countryId);
                                // The derived id is sent back to the server as a fire-and-forget
                                // profile update with empty callbacks. userModel.country is not
                                // changed, so the caller still receives the empty value from this
                                // response.
                                RequestData.getInstance().postUserProfileUpdate(countryUpdate, new RequestDataCallback() {
                                    @Override
                                    public void completedPostUserProfileUpdateSuccess(Map<String, String> responseMessage) {
                                    }

                                    @Override
                                    public void completedPostUserProfileUpdateFail(Map<String, String> errorArray) {
                                    }
                                });
                            }
                            catch (NumberParseException e) {
                                // A number that cannot be parsed skips the country update. The
                                // profile is still reported as a success below.
                                System.err.println("NumberParseException was thrown: " + e.toString());
                            }
                        }

                        // This second parse runs for every profile and fills countrycode, which
                        // getSupportedCurrency later reads from the saved profile. If parsing
                        // fails, countrycode keeps whatever UserModel sets by default, and the
                        // success callback still runs.
                        try {
                            PhoneNumber phoneNumberProto = phoneUtil.parse("+" +userModel.mobileNo, "");
                            userModel.countrycode = phoneUtil.getRegionCodeForNumber(phoneNumberProto);
                        }
                        catch (NumberParseException e) {
                            System.err.println("NumberParseException was thrown: " + e.toString());
                        }

                        completedDataProcess.completedGetUserProfileSuccess(userModel);
                    }
                    else {
                        // set error array
                        Map<String, String> errorArray = new HashMap();
                        errorArray.put("name", "Data error");
                        errorArray.put("message", "Data error occurred in getting user details.");
                        errorArray.put("status", "1");

                        completedDataProcess.completedGetUserProfileFail(errorArray);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();

                    // set error array
                    Map<String, String> errorArray = new HashMap();
                    errorArray.put("name", "Data error");
                    errorArray.put("message", "Data error occurred in getting user details in server.");
                    errorArray.put("status", "1");

                    completedDataProcess.completedGetUserProfileFail(errorArray);
                }
            }
        };
    }


    // Pages through branches for one country. For searchType 2 the country id comes from the
    // selected second currency: Currency2.code "MYR" gives "132", and the query asks for
    // country_id=132, the given page and company_type=2. For other types it uses the selected
    // location's ccode.
    public void getAllBranch(final int pageIndex, final CompletedDataProcess completedDataProcess) {
        String country_id;
        if (searchType == 2) {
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
                // EUR maps to the text "EUR" rather than a numeric id, so that string is sent as
                // the country filter.
                case "EUR": country_id = "EUR"; break;
                // Any currency code not listed above falls back to "201", the same id used for
                // SGD.
                default: country_id = "201"; break;
            }
        }
        else {
            country_id = ConstantData.SelectedLocationModel.ccode;
        }

        // All values are joined into the query without encoding; pageIndex and searchType are
        // ints, so only the country id is free text.
        String getAllBranchURL = "https://api.rates.example/v1/branches?BranchSearch[country_id]=" + country_id + "&expand=exchangeRates,company&page=" + pageIndex + "&BranchSearch[company_type]=" + searchType;
        DeviceInfo.prtlg("getAllBranch "+getAllBranchURL);

        StringRequest postReq = new StringRequest(Request.Method.GET, getAllBranchURL,
                getAllBranchSuccessListener(completedDataProcess, pageIndex),
                reqErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                String auth_token = LocalData.getInstance().loadStringData("key_access_token");
                headers.put("Authorization", "Bearer " + auth_token);

                headers = checkParams(headers);
                return headers;
            }

            // Runs on a Volley worker thread. It parses the body so that a non-JSON reply becomes
            // a ParseError, which goes to reqErrorListener, instead of reaching the listener.
            // Valid JSON is passed on as text.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    // parseCharset takes the charset from the Content-Type header and falls back
                    // to Volley's default when the header names none.
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    JSONObject result = new JSONObject(jsonString);
                    new JSONObject(response.headers);
                    DeviceInfo.prtlg("===> " + response.headers);

                    // parseCacheHeaders builds the cache entry from the response headers, so
                    // Volley's cache rules apply to this GET as to any other.
                    return Response.success(result.toString(), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (Exception je) {
                    return Response.error(new ParseError(je));
                }
            }
        };
        postReq.setRetryPolicy(new DefaultRetryPolicy(ConstantData.SERVER_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        postReq.setTag("AppRequests");
        queue.add(postReq);
    }


    // The page number is sent as given. A status of -1 means no filter; any other value adds both
    // that status and the branch type held in OrderHistoryActivity.company_type.
    public void getUserOrderHistory(final String iduser, final int pageIndex, final int status, final CompletedDataProcess completedDataProcess) {
        String url = "https://api.rates.example/v1/orders/user/" + iduser + "?page=" + Integer.toString(pageIndex);
        if (status != -1)
            url += "&status=" + Integer.toString(status) + "&branchType=" + OrderHistoryActivity.company_type;

        DeviceInfo.prtlg("getUserOrderHistory "+url);

        StringRequest postReq = new StringRequest(Request.Method.GET, url,
                getUserOrderHistorySuccessListener(completedDataProcess, pageIndex),
                reqErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                String auth_token = LocalData.getInstance().loadStringData("key_user_access_token");
                headers.put("Authorization", "Bearer " + auth_token);

                headers = checkParams(headers);
                return headers;
            }

            // Stores the response headers in orderListResponseHeader before Volley delivers the
            // result, because the listener reads X-Pagination-Page-Count from there. The headers
            // are also copied into the body under "headers".
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    JSONObject json = new JSONObject(jsonString);
                    JSONObject obj = new JSONObject(response.headers);
                    json.put("headers", obj);
                    orderListResponseHeader = response.headers;
                    return Response.success(json.toString(), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    // Unlike getAllBranch, only encoding and JSON errors are caught here; either
                    // becomes a ParseError for reqErrorListener.
                    return Response.error(new ParseError(je));
                }
            }
        };
        postReq.setRetryPolicy(new DefaultRetryPolicy(ConstantData.SERVER_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        postReq.setTag("AppRequests");
        queue.add(postReq);
    }

    //-----------------------Get methods-----------------------------------------------------

    private Response.Listener<String> getAllBranchSuccessListener(CompletedDataProcess cdp, int page) {
        // Turns data into BranchModel items and reports them through the search-result callbacks,
        // the same ones getSearchResult uses. An empty page is reported as the "No result"
        // failure, so paging stops with a failure callback rather than an empty list.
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
                        if(jData.length()>0) {
                            // The anonymous TypeToken subclass keeps the generic type
                            // ArrayList<BranchModel> at run time, which Gson needs to build the
                            // items as BranchModel.
                            Type listType = new TypeToken<ArrayList<BranchModel>>() {
                            }.getType();
                            ArrayList<BranchModel> moneyChangerList = jsonArrayConverter(jData, -1, BranchModel.class, listType);
                            cdp.completedGetSearchResultSuccess(moneyChangerList);
                        } else {
                            Map<String, String> failed = new HashMap<>();
                            failed.put("name", "No result");
                            failed.put("message", "No money changers found in nearby area.");
                            // Like the other data failures here, this map carries status "1" along
                            // with a name and a message for display.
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

    // Uses the page count from the stored headers. A requested page beyond it, or an empty page,
    // yields an empty list as a success; page 3 with X-Pagination-Page-Count 2 returns an empty
    // list. A missing header makes parseInt(null) throw, which reaches the catch and reports a
    // failure.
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

                        // The count comes from the headers saved by parseNetworkResponse, not from
                        // the body. That assignment happens on the worker thread before this
                        // listener is delivered.
                        int pageCount = Integer.parseInt(orderListResponseHeader.get("X-Pagination-Page-Count"));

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

    // Requests a TAC SMS for the given mobile with the body {"Tac":{"mobile":...}}. The headers
    // map built here feeds only the log of header names; the request gets its header from
    // getHeaders below.
    public void postSendSmsTac(String mobile, CompletedDataProcess cdp) {
        try {
            JSONObject userData = new JSONObject();
            JSONObject params = new JSONObject();
            params.put("mobile", mobile);
            userData.put("Tac",params);

            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization","Bearer "+ LocalData.getInstance().loadStringData("key_access_token"));

            DeviceInfo.prtlg("https://api.service.example/v1/tac/send");
            DeviceInfo.prtlg(userData+"");
            // Only header names are logged, the token stays out of the log
            DeviceInfo.prtlg("" + headers.keySet());

            // JsonObjectRequest parses the reply as JSON before the listener, so a non-JSON reply
            // goes to reqErrorListener and no TAC callback runs.
            JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.POST, "https://api.service.example/v1/tac/send", userData,
                    postSendSmsTacSuccessListener(cdp), reqErrorListener()) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headerParams = new HashMap<>();
                    headerParams.put("Authorization","Bearer "+ LocalData.getInstance().loadStringData("key_access_token"));
                    return checkParams(headerParams);
                }
            };

            strReq.setRetryPolicy(new DefaultRetryPolicy(ConstantData.SERVER_TIMEOUT_MS, 0, 1.0f));
            // Adding request to request queue
            strReq.setTag("ExchangeApi");
            queue.add(strReq);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns data.message when success is true. Every other outcome gives the same "Data error"
    // map, whatever the server put in data.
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

    // Registers a user with a User part (email, password, password_repeat) and a Profile part
    // copied key by key from collectedData. Whatever keys the caller collected are sent under
    // their own names, and null values are dropped by put.
    public void postUserReg(Map<String, String> regParams, Map<String, String> collectedData, CompletedDataProcess cdp) {
        try {
            JSONObject userData = new JSONObject();
            JSONObject user = new JSONObject();
            JSONObject profile = new JSONObject();

            user.put("email", regParams.get("email"));
            user.put("password", regParams.get("password"));
            user.put("password_repeat", regParams.get("password_repeat"));
            // No keys are filtered here, so an "id" or any other field in collectedData is sent
            // inside Profile as well.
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
                    headerParams.put("Authorization","Bearer "+ LocalData.getInstance().loadStringData("key_access_token"));
                    return checkParams(headerParams);
                }
            };

            strReq.setRetryPolicy(new DefaultRetryPolicy(ConstantData.SERVER_TIMEOUT_MS, 0, 1.0f));
            // Adding request to request queue
            strReq.setTag("ExchangeApi");
            queue.add(strReq);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // On success it passes data.name, data.message and data.status on in a map. On failure it
    // picks between a repeated-email message and a generic one.
    private Response.Listener<JSONObject> postUserRegSuccessListener(final CompletedDataProcess cdp) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject jresponse = response;
                    Boolean success = getJsonDataBoolean(jresponse, "success");
                    ConstantFunction.shlg("postUserReg " + jresponse.toString());
                    if (success) {
                        Map<String, String> save = new HashMap<>();
                        JSONObject data = getJsonObject(jresponse, "data");
                        save.put("name", getJsonDataString(data, "name"));
                        save.put("message", getJsonDataString(data, "message"));
                        save.put("status", getJsonDataString(data, "status"));
                        cdp.completedPostUserRegSuccess(save);
                    } else {
                        Map<String, String> failed = new HashMap<>();
                        String emailResponse = "been taken";
                        // getJsonDataString on an object value returns its JSON text, so this
                        // checks whether "been taken" appears anywhere in the error data, for
                        // example in a field message "Email has already been taken.".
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

    // Sends every entry except "id" as the Profile object and puts id into the path. The body,
    // headers and listener are the same as in postUserProfileUpdate.
    public void postUserCountryUpdate(Map<String, String> profile, CompletedDataProcess cdp) {
        try {
            JSONObject userData = new JSONObject();
            JSONObject user = new JSONObject();

            for (Map.Entry<String, String> entry : profile.entrySet()) {
                if(!entry.getKey().equals("id"))
                    user.put(entry.getKey(), entry.getValue());
            }

            userData.put("Profile",user);

            DeviceInfo.prtlg(userData.toString());
            // A missing id gives the text null in the path, because string concatenation turns the
            // null into "null".
            DeviceInfo.prtlg("https://api.service.example/v1/users/"+profile.get("id"));
            JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.POST, "https://api.service.example/v1/users/"+profile.get("id"), userData,
                    postUserProfileUpdateSuccessListener(cdp), reqErrorListener()) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headerParams = new HashMap<>();
                    headerParams.put("Authorization","Bearer "+ LocalData.getInstance().loadStringData("key_user_access_token"));
                    // The request goes out as POST; this header asks the server to treat it as
                    // PUT.
                    headerParams.put("X-HTTP-Method-Override","PUT");
                    return checkParams(headerParams);
                }
            };

            strReq.setRetryPolicy(new DefaultRetryPolicy(ConstantData.SERVER_TIMEOUT_MS, 0, 1.0f));
            // Adding request to request queue
            strReq.setTag("ExchangeApi");
            queue.add(strReq);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // getUserProfileListener calls this through getInstance with only id and country_id, so in
    // that case the Profile body holds only country_id.
    public void postUserProfileUpdate(Map<String, String> profile, CompletedDataProcess cdp) {
        try {
            JSONObject userData = new JSONObject();
            JSONObject user = new JSONObject();

            // id forms the path, so it is kept out of the body; every other entry, whatever its
            // key, is copied into Profile.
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

            strReq.setRetryPolicy(new DefaultRetryPolicy(ConstantData.SERVER_TIMEOUT_MS, 0, 1.0f));
            // Adding request to request queue
            strReq.setTag("ExchangeApi");
            queue.add(strReq);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // On success it passes data.name, data.message and data.status on. Any failure, whatever the
    // server returned, becomes the fixed "Data error" map.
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

    // Sends only the new password, under "User", to the update-password path for regParams id,
    // with the signed-in user's token.
    public void postUpdatePassword(Map<String, String> regParams, CompletedDataProcess cdp) {
        try {
            JSONObject userData = new JSONObject();
            JSONObject user = new JSONObject();


            user.put("password", regParams.get("password"));


            userData.put("User",user);

            // The id in the path and the password in the body both come from regParams; a missing
            // id gives the text null in the path.
            JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.POST, "https://api.service.example/v1/users/update-password/"+regParams.get("id"), userData,
                    postUpdatePasswordSuccessListener(cdp), reqErrorListener()) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headerParams = new HashMap<>();
                    headerParams.put("Authorization","Bearer "+ LocalData.getInstance().loadStringData("key_user_access_token"));
                    return checkParams(headerParams);
                }
            };

            strReq.setRetryPolicy(new DefaultRetryPolicy(ConstantData.SERVER_TIMEOUT_MS, 0, 1.0f));
            // Adding request to request queue
            strReq.setTag("ExchangeApi");
            queue.add(strReq);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // data is read before the branch, so both the success message and the failure status come from
    // the same nested object.
    private Response.Listener<JSONObject> postUpdatePasswordSuccessListener(final CompletedDataProcess cdp) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject jresponse = response;
                    Boolean success = getJsonDataBoolean(jresponse, "success");
                    JSONObject data = getJsonObject(jresponse, "data");
                    ConstantFunction.shlg("postUpdatePassword " + jresponse.toString());
                    if (success) {
                        String message = getJsonDataString(data, "message");
                        cdp.completedPostUpdatePasswordSuccess(message);
                    } else {
                        String status = getJsonDataString(data, "status");
                        // A status of "422" (validation) gives the minimum-length message; for
                        // example a numeric 422 read through getJsonDataString becomes "422" and
                        // matches.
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

    // Sends mobile and tac together under "Profile" to the update-mobile path for regParams id,
    // with the signed-in user's token.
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

            strReq.setRetryPolicy(new DefaultRetryPolicy(ConstantData.SERVER_TIMEOUT_MS, 0, 1.0f));
            // Adding request to request queue
            strReq.setTag("ExchangeApi");
            queue.add(strReq);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Only a true success flag yields data.message. Every failure gives the same fixed text,
    // whatever status the server sent.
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

    // Copies eleven fixed address fields into an "Address" object. Keys not in this list are
    // ignored, and null values are left out by put.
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
            user.put("primary", regParams.get("primary"));

            userData.put("Address",user);

            // Sent as a plain POST with no method override, unlike postUpdateAddress, which asks
            // for PUT on the same resource.
            JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.POST, "https://api.service.example/v1/addresses", userData,
                    postCreateNewAddressSuccessListener(cdp), reqErrorListener()) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headerParams = new HashMap<>();
                    headerParams.put("Authorization","Bearer "+ LocalData.getInstance().loadStringData("key_user_access_token"));
                    return checkParams(headerParams);
                }
            };

            strReq.setRetryPolicy(new DefaultRetryPolicy(ConstantData.SERVER_TIMEOUT_MS, 0, 1.0f));
            // Adding request to request queue
            strReq.setTag("ExchangeApi");
            queue.add(strReq);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns data.message on success. Any failure gives the same "Data error" map, and the
    // server's own reason is not passed on.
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

    /*
    POST address update (sent as PUT through the method override header)
     */
    public void postUpdateAddress(Map<String, String> data, final CompletedDataProcess completedDataProcess) {

        // A JSONException while building the body is caught below; the request is then not sent
        // and no callback runs.
        try {

            JSONObject jsonObject = new JSONObject();
            JSONObject addressJsonObject = new JSONObject();

            // A raw Iterator is used, so each key and value comes back as Object and is cast to
            // String before it goes into the body.
            Iterator it = data.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry)it.next();
                // Every entry except "id", which forms the URL path, is copied into the body.
                if (!pair.getKey().equals("id")) {
                    addressJsonObject.put((String)pair.getKey(), (String)pair.getValue());
                }
            }

            jsonObject.put("Address", addressJsonObject);


            // The address id taken from the map forms the last path segment; a missing id gives
            // the text null there.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://api.exchange.example/v1/addresses/" + data.get("id"),
                    jsonObject,
                    postUpdateAddressSuccessListener(completedDataProcess),
                    reqErrorListener())
            {
                // getHeaders runs when Volley performs the request, not when it is built, so the
                // token is read at send time. The address endpoints read key_user_access_token,
                // like the other calls made for a signed-in user.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError
                {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + LocalData.getInstance().loadStringData("key_user_access_token"));
                    headers.put("X-HTTP-Method-Override", "PUT");

                    return checkParams(headers);
                }
            };

            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(ConstantData.SERVER_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Every request carrying this tag can be cancelled with a single queue.cancelAll with
            // that tag.
            jsonObjectRequest.setTag("Moneybay");

            queue.add(jsonObjectRequest);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    // Reads success and data first, then passes data.message on for a success or a fixed error map
    // for anything else.
    private com.android.volley.Response.Listener<JSONObject> postUpdateAddressSuccessListener(final RequestData.CompletedDataProcess completedDataProcess) {
        return new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    // getJsonDataBoolean never returns null, so unboxing by if (success) cannot
                    // throw. A missing or non-boolean "success" counts as false.
                    Boolean success = getJsonDataBoolean(response, "success");
                    JSONObject dataJsonObject = getJsonObject(response, "data");

                    ConstantFunction.shlg("postUpdateAddress " + response.toString());

                    if (success) {

                        String message = getJsonDataString(dataJsonObject, "message");
                        completedDataProcess.completedPostUpdateAddressSuccess(message);

                    } else {
                        Map<String, String> error = new HashMap<>();
                        error.put("name", "Data error");
                        error.put("message", "Data error occurred in updating new address.");
                        error.put("status", "1");


                        completedDataProcess.completedPostUpdateAddressFail(error);

                    }

                } catch (Exception e) {

                    e.printStackTrace();

                    Map<String, String> error = new HashMap<>();
                    error.put("name", "Data error");
                    error.put("message", "Data error occurred in updating new address.");
                    error.put("status", "1");

                    completedDataProcess.completedPostUpdateAddressFail(error);

                }
            }
        };
    }

    /*
    GET addresses of user
     */
    public void getAddressList(String userId, final CompletedDataProcess completedDataProcess) {

        // Fetches every address of one user with the signed-in user's token. The user id is placed
        // in the path without encoding.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://api.exchange.example/v1/addresses/user/" + userId,
                getAddressListSuccessListener(completedDataProcess),
                reqErrorListener())
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + LocalData.getInstance().loadStringData("key_user_access_token"));

                return checkParams(headers);
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(ConstantData.SERVER_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag("Moneybay");

        queue.add(stringRequest);
    }

    // An empty data array is still a success with an empty list, so a user with no addresses gets
    // an empty list rather than an error.
    private com.android.volley.Response.Listener<String> getAddressListSuccessListener(final CompletedDataProcess completedDataProcess) {
        return new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    JSONObject responseJsonObject = new JSONObject(response);
                    Boolean success = getJsonDataBoolean(responseJsonObject, "success");
                    ConstantFunction.shlg("getAddressList " + responseJsonObject.toString());

                    if (success) {

                        JSONArray dataJsonArray = getJsonArray(responseJsonObject, "data");

                        ArrayList<AddressModel> addressModelList = new ArrayList<>();

                        if (dataJsonArray.length() > 0) {

                            int arrayCount = -1;

                            Type listType = new TypeToken<ArrayList<AddressModel>>(){}.getType();
                            addressModelList = jsonArrayConverter(dataJsonArray, arrayCount, AddressModel.class, listType);

                            completedDataProcess.completedGetAddressListSuccess(addressModelList);

                        } else {

                            completedDataProcess.completedGetAddressListSuccess(addressModelList);
                        }

                    } else {
                        Map<String, String> error = new HashMap<>();
                        error.put("name", "Data error");
                        error.put("message", "Data error occurred in getting list of addresses.");
                        error.put("status", "1");

                        completedDataProcess.completedGetAddressListFail(error);

                    }

                } catch (Exception e) {

                    e.printStackTrace();

                    Map<String, String> error = new HashMap<>();
                    error.put("name", "Data error");
                    error.put("message", "Data error occurred in getting list of addresses.");
                    error.put("status", "1");

                    completedDataProcess.completedGetAddressListFail(error);
                }
            }
        };
    }


    /*
    POST sending forget password email
     */
    public void postForgetPassword(final String inputEmail, final CompletedDataProcess completedDataProcess) {

        // Sends the email as a form field with the client token. The server's message is passed on
        // unchanged on success.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.exchange.example/v1/users/forgot-password",
                postForgetPasswordSuccessListener(completedDataProcess),
                reqErrorListener())
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<>();

                params.put("email", inputEmail);

                return checkParams(params);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + LocalData.getInstance().loadStringData("key_access_token"));

                return checkParams(headers);
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(ConstantData.SERVER_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag("Moneybay");

        queue.add(stringRequest);
    }

    // Parses the reply as text, since this is a StringRequest. A body that is not JSON throws in
    // the JSONObject constructor and gives the generic server message.
    private com.android.volley.Response.Listener<String> postForgetPasswordSuccessListener(final CompletedDataProcess completedDataProcess) {
        return new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    JSONObject responseJsonObject = new JSONObject(response);

                    Boolean success = getJsonDataBoolean(responseJsonObject, "success");
                    JSONObject dataJsonObject = getJsonObject(responseJsonObject, "data");

                    ConstantFunction.shlg("postForgetPassword " + responseJsonObject.toString());

                    if (success) {

                        String message = getJsonDataString(dataJsonObject, "message");

                        // passes on the server's message
                        completedDataProcess.completedPostForgetPasswordSuccess(message);

                    } else {

                        String errorMessage;
                        // A status of "422" means the server rejected the email, which gives the
                        // invalid-address message; other statuses give the generic one.
                        String status = getJsonDataString(dataJsonObject, "status");

                        // gets error message
                        if (status.equals("422")) {
                            errorMessage = "This is not a valid email address.";
                        } else {
                            errorMessage = "Data error occurred in getting to the server.";
                        }

                        completedDataProcess.completedPostForgetPasswordFail(errorMessage);
                    }

                } catch (Exception e) {

                    e.printStackTrace();

                    String errorMessage = "Data error occurred in getting to the server.";

                    completedDataProcess.completedPostForgetPasswordFail(errorMessage);
                }
            }
        };
    }

    /*
    POST resending activation
     */
    public void postResendActivation(String inputEmail, final CompletedDataProcess completedDataProcess) {

        // Builds {"ResendActivation":{"email":...}} and sends it with the client token. A null
        // email is dropped from the body by put.
        try {

            JSONObject jsonObject = new JSONObject();
            JSONObject resendActivation = new JSONObject();

            resendActivation.put("email", inputEmail);

            jsonObject.put("ResendActivation", resendActivation);


            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://api.exchange.example/v1/users/resend-activation",
                    jsonObject,
                    postResendActivationSuccessListener(completedDataProcess),
                    reqErrorListener())
            {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError
                {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + LocalData.getInstance().loadStringData("key_access_token"));

                    return checkParams(headers);
                }
            };

            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(ConstantData.SERVER_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            jsonObjectRequest.setTag("Moneybay");

            queue.add(jsonObjectRequest);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    // A data.status of "422" is reported as an account that is already active. Any other failure,
    // or a body the listener cannot read, gives the generic message.
    private com.android.volley.Response.Listener<JSONObject> postResendActivationSuccessListener(final CompletedDataProcess completedDataProcess) {
        return new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    Boolean success = getJsonDataBoolean(response, "success");
                    JSONObject dataJsonObject = getJsonObject(response, "data");

                    ConstantFunction.shlg("postResendActivation " + response.toString());

                    if (success) {

                        String message = getJsonDataString(dataJsonObject, "message");
                        completedDataProcess.completedPostResendActivationSuccess(message);

                    } else {

                        String errorMessage;
                        String status = getJsonDataString(dataJsonObject, "status");

                        if (status.equals("422")) {
                            errorMessage = "Your account is already active.";
                        } else {
                            errorMessage = "Data error occurred in getting to the server.";
                        }

                        completedDataProcess.completedPostResendActivationFail(errorMessage);
                    }

                } catch (Exception e) {

                    e.printStackTrace();

                    String errorMessage = "Data error occurred in getting to the server.";
                    completedDataProcess.completedPostResendActivationFail(errorMessage);
                }
            }
        };
    }

    /*
    Get search result
     */
    public void getSearchResult(Map<String, String> data, final CompletedDataProcess completedDataProcess) {

        // For searchType 2 the country sent is Currency2.id; otherwise it is the selected
        // location's ccode. The field is read at call time, so it must be set before this call.
        String ccode = searchType != 2 ? ConstantData.SelectedLocationModel.ccode : ConstantData.Currency2.id;

        String URL_PARAM_01 = "currFrom=" + data.get("currency_1") + "&currTo=" + data.get("currency_2");
        // Values are joined into the query as given, with no URL encoding, so callers pass plain
        // numbers and codes. Latitude 1.5, longitude 2.5, currencies MYR and USD, amount 100 and
        // searchType 1 give
        // lat=1.5&long=2.5&currFrom=MYR&currTo=USD&branchType=1&countryIso=<ccode>&amount=100&expand=company.
        String URL_PARAM = "lat=" + data.get("latitude") +
                           "&long=" + data.get("longitude") +
                           "&currFrom=" + data.get("currency_1") +
                           "&currTo=" + data.get("currency_2") +
                           "&branchType=" + searchType +
                           "&countryIso=" + ccode +
                           "&amount=" + data.get("amount") +
                           "&expand=company";

        // Only the currency pair is logged, not the user's location or amount.
        ConstantFunction.shlg("https://api.exchange.example/v1/search?" + URL_PARAM_01);

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://api.exchange.example/v1/search?" + URL_PARAM,
                getSearchResultSuccessListener(completedDataProcess),
                reqErrorListener())
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + LocalData.getInstance().loadStringData("key_access_token"));

                return checkParams(headers);
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(ConstantData.SERVER_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag("Moneybay");

        queue.add(stringRequest);
    }

    // Turns data into BranchModel items. An empty array is the "No result" failure, a false flag
    // or unreadable body is "Data error", and both go through completedGetSearchResultFail.
    private com.android.volley.Response.Listener<String> getSearchResultSuccessListener(final CompletedDataProcess completedDataProcess) {
        return new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    JSONObject responseJsonObject = new JSONObject(response);

                    Boolean success = getJsonDataBoolean(responseJsonObject, "success");

                    ConstantFunction.shlg("getSearchResult " + responseJsonObject.toString());

                    if (success) {

                        JSONArray dataJsonArray = getJsonArray(responseJsonObject, "data");

                        if (dataJsonArray.length() > 0) {

                            int arrayCount = -1;

                            Type listType = new TypeToken<ArrayList<BranchModel>>(){}.getType();
                            ArrayList<BranchModel> branchModelArrayList = jsonArrayConverter(dataJsonArray, arrayCount, BranchModel.class, listType);

                            completedDataProcess.completedGetSearchResultSuccess(branchModelArrayList);

                        } else {

                            Map<String, String> error = new HashMap<>();
                            error.put("name", "No result");
                            error.put("message", "No money changers found in nearby area.");
                            error.put("status", "1");

                            completedDataProcess.completedGetSearchResultFail(error);
                        }

                    } else {

                        Map<String, String> error = new HashMap<>();
                        error.put("name", "Data error");
                        error.put("message", "Data error occurred in getting search result.");
                        error.put("status", "1");

                        completedDataProcess.completedGetSearchResultFail(error);
                    }

                } catch (Exception e) {

                    e.printStackTrace();

                    Map<String, String> error = new HashMap<>();
                    error.put("name", "Data error");
                    error.put("message", "Data error occurred in getting search result.");
                    error.put("status", "1");

                    completedDataProcess.completedGetSearchResultFail(error);
                }
            }
        };
    }


    // Asks the places nearby search for banks within 5000 metres of the given point. The raw
    // results array is returned through completedGetServerSuccess(JSONArray).
    public void getNearbyATM(String latitude, String longitude, final CompletedDataProcess completedDataProcess) {

        DeviceInfo.prtlg("https://maps.googleapis.com/maps/api/place/nearbysearch/json?" + "location=" + latitude + "," + longitude + "&radius=5000");

        // The coordinates are joined as "lat,long" into the location parameter without encoding.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://maps.googleapis.com/maps/api/place/nearbysearch/json?" + "location=" + latitude + "," + longitude + "&type=bank&radius=5000&key=GOOGLE_MAPS_API_KEY",
                getATMsSuccessListener(completedDataProcess),
                reqErrorListener())
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + LocalData.getInstance().loadStringData("key_access_token"));

                return checkParams(headers);
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(ConstantData.SERVER_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag("Moneybay");

        queue.add(stringRequest);
    }

    // The same places search with a 30000 metre radius and no type filter. Results reach the same
    // completedGetServerSuccess(JSONArray) callback as getNearbyATM.
    public void getGTrips(String latitude, String longitude, final CompletedDataProcess completedDataProcess) {

        DeviceInfo.prtlg("https://maps.googleapis.com/maps/api/place/nearbysearch/json?" + "location=" + latitude + "," + longitude + "&radius=30000");

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://maps.googleapis.com/maps/api/place/nearbysearch/json?" + "location=" + latitude + "," + longitude + "&radius=30000&key=GOOGLE_MAPS_API_KEY",
                getGTripsSuccessListener(completedDataProcess),
                reqErrorListener())
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + LocalData.getInstance().loadStringData("key_access_token"));

                return checkParams(headers);
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(ConstantData.SERVER_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag("Moneybay");

        queue.add(stringRequest);
    }


    // Fetches one branch with its exchange rates, company and company payments expanded, using the
    // client token.
    public void getBranchDetails(String branchId, final CompletedDataProcess completedDataProcess) {

        DeviceInfo.prtlg("https://api.exchange.example/v1/branches/" + branchId + "?expand=exchangeRates,company,companyPayments");

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://api.exchange.example/v1/branches/" + branchId + "?expand=exchangeRates,company,companyPayments",
                getBranchDetailsSuccessListener(completedDataProcess),
                reqErrorListener())
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + LocalData.getInstance().loadStringData("key_access_token"));

                return checkParams(headers);
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(ConstantData.SERVER_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag("Moneybay");

        queue.add(stringRequest);
    }




    // No success flag is checked here. A body without a results array makes getJSONArray throw,
    // and the catch reports completedGetATMDetailsFail.
    private com.android.volley.Response.Listener<String> getATMsSuccessListener(final CompletedDataProcess completedDataProcess) {
        return new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    DeviceInfo.prtlg(response);

                    JSONObject responseJsonObject = new JSONObject(response);

                    JSONArray results = responseJsonObject.getJSONArray("results");

                    completedDataProcess.completedGetServerSuccess(results);

                } catch (Exception e) {

                    e.printStackTrace();

                    Map<String, String> error = new HashMap<>();
                    error.put("name", "Data error");
                    error.put("message", "Data error occurred in getting ATM details.");
                    error.put("status", "1");

                    completedDataProcess.completedGetATMDetailsFail(error);
                }
            }
        };
    }

    // Works like the ATM listener, but a failure is reported through
    // completedGetBranchDetailsFail.
    private com.android.volley.Response.Listener<String> getGTripsSuccessListener(final CompletedDataProcess completedDataProcess) {
        return new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    DeviceInfo.prtlg(response);

                    JSONObject responseJsonObject = new JSONObject(response);

                    JSONArray results = responseJsonObject.getJSONArray("results");

                    completedDataProcess.completedGetServerSuccess(results);

                } catch (Exception e) {

                    e.printStackTrace();

                    Map<String, String> error = new HashMap<>();
                    error.put("name", "Data error");
                    error.put("message", "Data error occurred in getting branch details.");
                    error.put("status", "1");

                    completedDataProcess.completedGetBranchDetailsFail(error);
                }
            }
        };
    }

    // A branch counts as usable only when it has at least one exchange rate. The success call
    // carries the rates, the branch thumb, whether the company accepts payments, and the first
    // company-payment record.
    private com.android.volley.Response.Listener<String> getBranchDetailsSuccessListener(final CompletedDataProcess completedDataProcess) {
        return new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    JSONObject responseJsonObject = new JSONObject(response);

                    Boolean success = getJsonDataBoolean(responseJsonObject, "success");

                    ConstantFunction.shlg("getBranchDetails " + responseJsonObject.toString());

                    if (success) {

                        JSONObject dataJsonObject = getJsonObject(responseJsonObject, "data");
                        JSONArray exchangeRatesJsonArray = getJsonArray(dataJsonObject, "exchangeRates");


                        if (exchangeRatesJsonArray.length() > 0) {

                            int arrayCount = -1;

                            Type listType = new TypeToken<ArrayList<ExchangeRatesModel>>(){}.getType();
                            // -1 converts the whole exchangeRates array with one Gson call into
                            // ExchangeRatesModel items.
                            ArrayList<ExchangeRatesModel> exchangeRatesModelArrayList = jsonArrayConverter(exchangeRatesJsonArray, arrayCount, ExchangeRatesModel.class, listType);
                            String thumb = getJsonDataString(dataJsonObject, "thumb");
                            // payment_status is compared as text, so both 1 and "1" count as true.
                            // A missing company object gives null, then "", and so false.
                            Boolean companyPaymentStatus = getJsonDataString(getJsonObject(dataJsonObject, "company"), "payment_status").equals("1");

                            JSONArray companyPaymentsJsonArray = getJsonArray(dataJsonObject, "companyPayments");
                            CompanyPayment companyPayment = new CompanyPayment();

                            // Only the first companyPayments entry is used. With none, the caller
                            // still gets a CompanyPayment with its default fields. A missing
                            // companyPayments array makes length() throw, and the whole call
                            // fails.
                            if (companyPaymentsJsonArray.length() > 0) {

                                JSONObject companyPaymentsJsonObject = companyPaymentsJsonArray.getJSONObject(0);

                                companyPayment.id = getJsonDataString(companyPaymentsJsonObject, "id");
                                companyPayment.paymentId = getJsonDataString(companyPaymentsJsonObject, "payment_id");
                                companyPayment.vendor = getJsonDataString(companyPaymentsJsonObject, "vendor");
                                // The server's client_id is stored as collectionKey, which
                                // postCreateBill sends as the bill's collection id when this
                                // record has an id.
                                companyPayment.collectionKey = getJsonDataString(companyPaymentsJsonObject, "client_id");
                                companyPayment.apiKey = getJsonDataString(companyPaymentsJsonObject, "api_key");
                            }

                            completedDataProcess.completedGetBranchDetailsSuccess(exchangeRatesModelArrayList, thumb, companyPaymentStatus, companyPayment);

                        } else {

                            Map<String, String> error = new HashMap<>();
                            error.put("name", "No review");
                            error.put("message", "There is no exchange rate details available.");
                            error.put("status", "1");

                            completedDataProcess.completedGetBranchDetailsFail(error);

                        }

                    } else {

                        Map<String, String> error = new HashMap<>();
                        error.put("name", "Data error");
                        error.put("message", "Data error occurred in getting branch details.");
                        error.put("status", "1");

                        completedDataProcess.completedGetBranchDetailsFail(error);
                    }

                } catch (Exception e) {

                    e.printStackTrace();

                    Map<String, String> error = new HashMap<>();
                    error.put("name", "Data error");
                    error.put("message", "Data error occurred in getting branch details.");
                    error.put("status", "1");

                    completedDataProcess.completedGetBranchDetailsFail(error);
                }
            }
        };
    }

    /*
    GET BranchReviews
     */
    public void getBranchReviews(String entityId, final CompletedDataProcess completedDataProcess) {

        // Fetches the reviews of one entity with the client token. The entity id is placed in the
        // path without encoding.
        DeviceInfo.prtlg("https://api.exchange.example/v1/reviews/entity/" + entityId);

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://api.exchange.example/v1/reviews/entity/" + entityId,
                getBranchReviewsSuccessListener(completedDataProcess),
                reqErrorListener())
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + LocalData.getInstance().loadStringData("key_access_token"));

                return checkParams(headers);
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(ConstantData.SERVER_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag("Moneybay");

        queue.add(stringRequest);
    }

    // Turns data into ReviewModel items. A branch with no reviews is reported as the "No review"
    // failure, not as an empty list.
    private com.android.volley.Response.Listener<String> getBranchReviewsSuccessListener(final CompletedDataProcess completedDataProcess) {
        return new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    JSONObject responseJsonObject = new JSONObject(response);

                    Boolean success = getJsonDataBoolean(responseJsonObject, "success");

                    ConstantFunction.shlg("getBranchReviews " + responseJsonObject.toString());

                    if (success) {

                        JSONArray dataJsonArray = getJsonArray(responseJsonObject, "data");

                        if (dataJsonArray.length() > 0) {

                            int arrayCount = -1;

                            Type listType = new TypeToken<ArrayList<ReviewModel>>(){}.getType();
                            ArrayList<ReviewModel> reviewModelArrayList = jsonArrayConverter(dataJsonArray, arrayCount, ReviewModel.class, listType);

                            completedDataProcess.completedGetBranchReviewsSuccess(reviewModelArrayList);

                        } else {

                            Map<String, String> error = new HashMap<>();
                            error.put("name", "No review");
                            error.put("message", "There is no review.");
                            error.put("status", "1");

                            completedDataProcess.completedGetBranchReviewsFail(error);

                        }

                    } else {

                        Map<String, String> error = new HashMap<>();
                        error.put("name", "Data error");
                        error.put("message", "Data error occurred in getting reviews.");
                        error.put("status", "1");

                        completedDataProcess.completedGetBranchReviewsFail(error);
                    }

                } catch (Exception e) {

                    e.printStackTrace();

                    Map<String, String> error = new HashMap<>();
                    error.put("name", "Data error");
                    error.put("message", "Data error occurred in getting reviews.");
                    error.put("status", "1");

                    completedDataProcess.completedGetBranchReviewsFail(error);
                }
            }
        };
    }

    // Asks for the currency options of a pair. Only currencyFrom and currencyTo go into the
    // request; latitude, longitude and amount are not sent.
    public void getCurrencyOption(final Map<String, String> params, final CompletedDataProcess dataProcess) {

        String allParams = "Q[lat]=" + params.get("latitude") + "&Q[long]=" + params.get("longitude") + "&currency_from=" + params.get("currency_1")
                + "&currency_to=" + params.get("currency_2") + "&Q[amount]=" + params.get("amount") + "&expand=company"
                + "&Q[premium]=1";

        String pairParams = "&currencyFrom=" + params.get("currency_1") + "&currencyTo=" + params.get("currency_2");

        ConstantFunction.shlg("https://api.currency-app.example/v1/currencies/currency-option?" + pairParams);

        // Replacing the list instead of clearing it means a reference taken earlier keeps the
        // earlier amounts, while readers of p2pDenom see an empty list until the listener adds to
        // it.
        p2pDenom = new ArrayList<Integer>();

        StringRequest getRequest = new StringRequest(Request.Method.GET, "https://api.currency-app.example/v1/currencies/currency-option?" + pairParams,
                getCurrencyOptionSuccessListener(dataProcess), reqErrorListener()) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + LocalData.getInstance().loadStringData("key_access_token"));
                return checkParams(params);
            }
        };

        // Zero retries with the default multiplier, like the other calls in this group, so one
        // attempt within SERVER_TIMEOUT_MS.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(ConstantData.SERVER_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The currency-option, rate, premium-delivery, promo code and postOrder requests share
        // this tag, so cancelAll("ExchangeApp") on the queue drops them all together.
        getRequest.setTag("ExchangeApp");
        queue.add(getRequest);
    }

    // Fetches the rate for one currency pair. Only the pair is sent, and the logged query with
    // location and amount is not the one requested.
    public void getP2PRate(final Map<String, String> params, final CompletedDataProcess dataProcess) {

        String allParams = "Q[lat]=" + params.get("latitude") + "&Q[long]=" + params.get("longitude") + "&P2pQ[currency_from]=" + params.get("currency_1")
                + "&P2pQ[currency_to]=" + params.get("currency_2") + "&Q[amount]=" + params.get("amount")
                + "&expand=company" + "&Q[premium]=1";

        ConstantFunction.shlg("https://api.currency-app.example/v1/exchange-rates/p2p-rate?" + allParams);

        // the request itself only carries the currency pair, in reversed order
        String pairParams = "&currencyTo=" + params.get("currency_1") + "&currencyFrom=" + params.get("currency_2");

        StringRequest getRequest = new StringRequest(Request.Method.GET, "https://api.currency-app.example/v1/exchange-rates/p2p-rate?" + pairParams,
                getP2PSuccessListener(dataProcess), reqErrorListener()) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + LocalData.getInstance().loadStringData("key_access_token"));
                return checkParams(params);
            }
        };

        getRequest.setRetryPolicy(new DefaultRetryPolicy(ConstantData.SERVER_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequest.setTag("ExchangeApp");
        queue.add(getRequest);
    }

    // Searches with premium=1, using searchType as type and DashboardActivityV3.countryCode as
    // country. Results come back through the same search-result callbacks as getSearchResult.
    public void getPremiumDelivery(final Map<String, String> params, final CompletedDataProcess dataProcess) {

        // As in getSearchResult, the values are joined without URL encoding, so they must already
        // be safe in a query string.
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

        getRequest.setRetryPolicy(new DefaultRetryPolicy(ConstantData.SERVER_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequest.setTag("ExchangeApp");
        queue.add(getRequest);
    }

    // Collects the option amounts into p2pDenom and then calls completedPostBestRateSuccess, the
    // same callback the rate requests use, so the caller must tell these replies apart by its own
    // state.
    private Response.Listener<String> getCurrencyOptionSuccessListener(final CompletedDataProcess dataProcess) {

        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    ConstantFunction.shlg("Currency Option " + response);

                    JSONObject jsonObject = new JSONObject(response);

                    // getJsonDataBoolean never returns null, so unboxing it in the if below
                    // cannot throw. A missing or non-boolean "success" counts as false.
                    Boolean status = getJsonDataBoolean(jsonObject, "success");

                    if (status) {

                        JSONArray jsonArray = getJsonArray(jsonObject, "data");
                        if (jsonArray.length() > 0) {
                            for (int x = 0; x < jsonArray.length(); x++) {
                                JSONObject obj = (JSONObject) jsonArray.get(x);
                                // getInt throws for an entry without a numeric amount. That ends
                                // the loop and reports a failure, while the amounts added so far
                                // stay in p2pDenom. Sorting after each add keeps the list
                                // ascending at every step: amounts 100, 50, 10 leave [10, 50,
                                // 100].
                                p2pDenom.add(obj.getInt("amount"));
                                Collections.sort(p2pDenom);
                            }
                        }

                        // The success callback gets an empty map; the amounts themselves are read
                        // from p2pDenom.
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

    // Only the first element of data is used. An empty array makes getJSONObject(0) throw, and the
    // call fails. merchant_lowest_note is renamed to lowest_note so callers read the same keys as
    // from postBestRate.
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

                        JSONObject arrayObject = jsonArray.getJSONObject(0);

                        Map<String, String> data = new HashMap<String, String>();

                        data.put("buy_rate", getJsonDataString(arrayObject, "buy_rate"));
                        data.put("sell_rate", getJsonDataString(arrayObject, "sell_rate"));
                        data.put("updated_at", getJsonDataString(arrayObject, "updated_at"));
                        data.put("currency_unit", getJsonDataString(arrayObject, "currency_unit"));
                        data.put("lowest_note", getJsonDataString(arrayObject, "merchant_lowest_note"));
                        data.put("currency_from", getJsonDataString(arrayObject, "currency_from"));
                        data.put("currency_to", getJsonDataString(arrayObject, "currency_to"));
                        // Unlike postBestRate, this map also carries the rate's id.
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

    // Reports premium search results as BranchModel items through the search-result callbacks. An
    // empty array is the "No result" failure.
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
            // This map only feeds the log line; getParams below builds the same two fields again
            // when Volley encodes the body.
            Map<String, String> params = new HashMap<>();

            params.put("currency_from", inputParams.get("currency_from"));
            params.put("currency_to", inputParams.get("currency_to"));

            DeviceInfo.prtlg("https://api.currency-app.example/v1/exchange-rates/best-rate" + DeviceInfo.getAllParams(params));

            // Sent form-encoded, with the pair in the body rather than the query, and with the
            // client token.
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

            request.setRetryPolicy(new DefaultRetryPolicy(ConstantData.SERVER_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            request.setTag("ExchangeApp");
            queue.add(request);
        }
    }

    // On success data is one object, not an array, and its seven rate fields are copied into a
    // map. Missing fields come through as "".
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

    // Checks a coupon against a payment. The body holds the coupon code, the entity id, the
    // currency pair and the pay amount, sent form-encoded with the client token.
    public void postVerifyPromoCode(final Map<String, String> inputParams, final CompletedDataProcess dataProcess) {
        DeviceInfo.prtlg("https://api.currency-app.example/v1/coupons/check-coupon");
        // getAllParams renders the whole input map for the log, including keys that getParams
        // below does not send.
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

        request.setRetryPolicy(new DefaultRetryPolicy(ConstantData.SERVER_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag("ExchangeApp");
        queue.add(request);
    }

    // A true success flag with data null or missing counts as an invalid code. A false flag passes
    // on the server's data.message, which is "" when absent.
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
                        // isNull is true both for an absent key and for JSON null, so both take
                        // the invalid-code branch.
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


    public void postOrder(final Map<String, String> inputParams, final CompletedDataProcess dataProcess) {

        // Any JSONException while building the body is caught at the end; the order is then not
        // sent and no callback runs.
        try {

            JSONObject mainObject = new JSONObject();
            JSONObject objectOrder = new JSONObject();
            JSONObject objectOrderCouriuer = new JSONObject();
            JSONObject objectOrderPayment = new JSONObject();

            // Every Order field is copied as given. put with a null value removes the key, so
            // absent inputs are left out of the JSON rather than sent as null.
            objectOrder.put("payment_type", inputParams.get("payment_type"));
            objectOrder.put("country_iso2", inputParams.get("country_iso2"));
            objectOrder.put("user_id", inputParams.get("user_id"));
            objectOrder.put("kyc_id", inputParams.get("kyc_id"));
            // branch_id and branch_type are chosen from the static searchType at call time, so the
            // caller must set it for this order first.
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
            objectOrder.put("source_of_funds", inputParams.get("fund"));
            objectOrder.put("purpose_of_transaction", inputParams.get("purpose"));

            // The courier block holds tx_id, courier_id, tax, fee, eta, distance and their units.
            objectOrderCouriuer.put("tx_id", inputParams.get("tx_id"));
            objectOrderCouriuer.put("courier_id", inputParams.get("courier_id"));
            objectOrderCouriuer.put("tax", inputParams.get("tax"));
            objectOrderCouriuer.put("fee", inputParams.get("fee"));
            objectOrderCouriuer.put("eta", inputParams.get("eta"));
            objectOrderCouriuer.put("eta_unit", inputParams.get("eta_unit"));
            objectOrderCouriuer.put("distance", inputParams.get("distance"));
            objectOrderCouriuer.put("distance_unit", inputParams.get("distance_unit"));


            // The payment block takes its tx_id from the separate tx_id_payment input, so the two
            // tx_id fields can differ.
            objectOrderPayment.put("tx_id", inputParams.get("tx_id_payment"));
            objectOrderPayment.put("payment_id", inputParams.get("payment_id"));
            objectOrderPayment.put("status", inputParams.get("status"));
            objectOrderPayment.put("remark", inputParams.get("remark"));

            mainObject.put("Order", objectOrder);
            mainObject.put("OrderCourier", objectOrderCouriuer);
            mainObject.put("OrderPayment", objectOrderPayment);

            // billing and shipping address are only sent for courier delivery
            if (OrderSummaryActivity.PaymentCarriourId.equalsIgnoreCase("2") && searchType != 2) {
                // Billing and shipping get identical content from the same inputs, and state is
                // taken from the address2 input. Appending "" turns a missing value into the text
                // null instead of dropping the key.
                JSONObject objectOrderBillAddress = new JSONObject();
                JSONObject objectOrderShippingAddress = new JSONObject();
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


            // The coupon block is added only for a non-null, non-empty coupon_id; code and amount
            // are then sent as given.
            if (inputParams.get("coupon_id") != null && !inputParams.get("coupon_id").equals("")) {
                JSONObject objectOrderCoupon = new JSONObject();

                objectOrderCoupon.put("coupon_id", inputParams.get("coupon_id"));
                objectOrderCoupon.put("code", inputParams.get("code"));
                objectOrderCoupon.put("amount", inputParams.get("amount"));

                mainObject.put("OrderCoupon", objectOrderCoupon);
            }

            // The whole order body is logged, including the id number and mobile fields.
            ConstantFunction.shlg(mainObject.toString());


            DeviceInfo.prtlg("https://api.currency-app.example/v1/orders/place");

            // JsonObjectRequest sends mainObject as a JSON body, unlike the form-encoded bodies of
            // postBestRate and postVerifyPromoCode.
            JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://api.currency-app.example/v1/orders/place", mainObject, postMakeOrderSuccessListener(dataProcess), reqErrorListener()) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // Like the other calls made for a signed-in user, this uses
                    // key_user_access_token.
                    params.put("Authorization", "Bearer " + LocalData.getInstance().loadStringData("key_user_access_token"));
                    return checkParams(params);
                }
            };


            getRequest.setRetryPolicy(new DefaultRetryPolicy(ConstantData.SERVER_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            getRequest.setTag("ExchangeApp");
            queue.add(getRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

	// Builds the same order JSON as postOrder with some differences. Order carries ref_id instead
	// of payment_type, country_iso2 and kyc_id. OrderCourier takes tx_id from tx_id_courier and
	// adds total_fee, and the address block reads address1 and country_code. It is tagged
	// "Moneybay", not "ExchangeApp".
	public void postMakeOrder(Map<String,String> inputParams,CompletedDataProcess dataProcess) {

		try {
			JSONObject mainParams = new JSONObject();
			JSONObject orderModelParams = new JSONObject();
			JSONObject orderCourierModelParams = new JSONObject();
			JSONObject orderPaymentModelParams = new JSONObject();
			orderModelParams.put("ref_id", inputParams.get("ref_id"));
			orderModelParams.put("user_id", inputParams.get("user_id"));
			// Same branch rule as postOrder: searchType 2 sends branch "0" of type "2", anything
			// else sends the caller's branch with type "1".
			if(searchType == 2){
				orderModelParams.put("branch_id", "0");
				orderModelParams.put("branch_type", "2");
			}else{
				orderModelParams.put("branch_id", inputParams.get("branch_id"));
				orderModelParams.put("branch_type", "1");
			}
			orderModelParams.put("curr_from", inputParams.get("curr_from"));
			orderModelParams.put("curr_to", inputParams.get("curr_to"));
			orderModelParams.put("pay_amount", inputParams.get("pay_amount"));
			orderModelParams.put("receive_amount", inputParams.get("receive_amount"));
			orderModelParams.put("total_amount", inputParams.get("total_amount"));
			orderModelParams.put("id_no", inputParams.get("id_no"));
			orderModelParams.put("id_type", inputParams.get("id_type"));
			orderModelParams.put("mobile", inputParams.get("mobile"));
			orderModelParams.put("lock_rate", inputParams.get("lock_rate"));
			orderModelParams.put("browser", inputParams.get("browser"));
			orderModelParams.put("ip_address", inputParams.get("ip_address"));
			//OrderCourier
			orderCourierModelParams.put("tx_id", inputParams.get("tx_id_courier"));
			orderCourierModelParams.put("courier_id", inputParams.get("courier_id"));
			orderCourierModelParams.put("tax", inputParams.get("tax"));
			orderCourierModelParams.put("fee", inputParams.get("fee"));
			orderCourierModelParams.put("total_fee", inputParams.get("total_fee"));
			orderCourierModelParams.put("eta", inputParams.get("eta"));
			orderCourierModelParams.put("eta_unit", inputParams.get("eta_unit"));
			orderCourierModelParams.put("distance", inputParams.get("distance"));
			orderCourierModelParams.put("distance_unit", inputParams.get("distance_unit"));
			//OrderPayment
			orderPaymentModelParams.put("tx_id", inputParams.get("tx_id_payment"));
			orderPaymentModelParams.put("payment_id", inputParams.get("payment_id"));
			orderPaymentModelParams.put("status", inputParams.get("status"));
			orderPaymentModelParams.put("remark", inputParams.get("remark"));
			//EndofOrderPayment

			orderModelParams.put("source_of_funds",inputParams.get("fund"));
			orderModelParams.put("purpose_of_transaction", inputParams.get("purpose"));
			mainParams.put("Order",orderModelParams);
			mainParams.put("OrderCourier",orderCourierModelParams);
			mainParams.put("OrderPayment",orderPaymentModelParams);


			// One JSONObject is used for both billing and shipping, so the two blocks are always
			// the same.
			if (OrderSummaryActivity.PaymentCarriourId.equalsIgnoreCase("2") && searchType != 2) {
				JSONObject orderBillAddressParams = new JSONObject();
				orderBillAddressParams.put("name",inputParams.get("name")+"");
				orderBillAddressParams.put("phone",inputParams.get("phone")+"");
				orderBillAddressParams.put("address_1",inputParams.get("address1")+"");
				orderBillAddressParams.put("postcode",inputParams.get("postcode") + "");
				orderBillAddressParams.put("city",inputParams.get("city")+"");
				orderBillAddressParams.put("state",inputParams.get("address2")+"");
				orderBillAddressParams.put("country_id",inputParams.get("country_code")+"");
				mainParams.put("OrderBillAddress",orderBillAddressParams);
				mainParams.put("OrderShipAddress",orderBillAddressParams);
				// orderCourierModelParams is already inside mainParams, but JSONObject holds a
				// reference, so these later puts still reach the body. They replace the caller's
				// distance and ETA units with "0".
				orderCourierModelParams.put("distance_unit", "0");
				orderCourierModelParams.put("eta_unit", "0");
			}
			// As in postOrder, the coupon is added only when coupon_id is non-null and non-empty.
			if(inputParams.get("coupon_id") != null && !inputParams.get("coupon_id").equals("")){
				JSONObject OrderCoupon = new JSONObject();
				OrderCoupon.put("coupon_id", inputParams.get("coupon_id"));
				OrderCoupon.put("code",inputParams.get("code"));
				OrderCoupon.put("amount",inputParams.get("amount"));
				mainParams.put("OrderCoupon", OrderCoupon);
			}
			ConstantFunction.shlg(mainParams.toString());
			DeviceInfo.prtlg("https://apis.currency-app.example/v1/orders/place");
			JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,"https://apis.currency-app.example/v1/orders/place" , mainParams,postMakeOrderSuccessListener(dataProcess), reqErrorListener()) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> params = new HashMap<>();
					params.put("Authorization","Bearer "+LocalData.getInstance().loadStringData("key_user_access_token"));
					return checkParams(params);
				}
			};
			request.setRetryPolicy(new DefaultRetryPolicy(ConstantData.SERVER_TIMEOUT_MS, 0, 1.0f));
			request.setTag("Moneybay");
			queue.add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	// Shared by postOrder and postMakeOrder. On success the whole data object goes through Gson
	// into a TransactionModel, and data.message is passed alongside it.
	private Response.Listener<JSONObject> postMakeOrderSuccessListener(final CompletedDataProcess dataProcess) {
		return new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response) {
				try {
					Boolean isSuccess = getJsonDataBoolean(response, "success");
					JSONObject data = getJsonObject(response, "data");

					ConstantFunction.shlg("postMakeOrder "+response.toString());
					String message = "";
					if (isSuccess) {
						message = getJsonDataString(data, "message");
						String jsonData = getJsonDataString(response,"data");
						// getJsonDataString returns the JSON text of the data object, which Gson
						// reads back. When data is missing the text is "", and Gson returns null
						// for empty input, so the caller may receive a null model.
						TransactionModel transactionModel = gson.fromJson(jsonData,TransactionModel.class);
						dataProcess.completedPostMakeOrderSuccess(transactionModel,message);
					}else {
						message = "Error connecting to server.";
						String status = getJsonDataString(data, "status");
						// A status of "422" gives the submit message; any other failure keeps the
						// connection message set above.
						if(status.equals("422")) {
							message = "Error data submit to server.";
						}
						dataProcess.completedPostMakeOrderFail(message);
					}
				}catch (Exception e) {
					e.printStackTrace();
					dataProcess.completedPostMakeOrderFail("Error processing booking data.");
				}

			}
		};
	}


	// Posts the new status and coupon id as form fields to the update-status path of order_id,
	// with the client token. A null coupon_id is sent as an empty field by checkParams.
	public void postUpdateOrder(final Map<String,String> inputParams, final CompletedDataProcess dataProcess) {
		StringRequest request = new StringRequest(Request.Method.POST,"https://apis.currency-app.example/v1/orders/update-status/"+inputParams.get("order_id") , postUpdateOrderSuccessListener(dataProcess), reqErrorListener()) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put("Authorization","Bearer "+LocalData.getInstance().loadStringData("key_access_token"));
				return checkParams(params);
			}
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put("status",inputParams.get("status"));
				params.put("coupon_id",inputParams.get("coupon_id"));
				return checkParams(params);
			}
		};
		request.setRetryPolicy(new DefaultRetryPolicy(ConstantData.SERVER_TIMEOUT_MS, 0, 1.0f));
		request.setTag("Moneybay");
		queue.add(request);
	}
	// A true flag always reports the fixed text "Success"; nothing from the reply body reaches the
	// caller.
	private Response.Listener<String> postUpdateOrderSuccessListener(final CompletedDataProcess dataProcess) {
		return new Response.Listener<String>() {

			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					Boolean isSuccess = getJsonDataBoolean(jsonObject, "success");
					ConstantFunction.shlg("postUpdateOrder "+jsonObject.toString());
					if (isSuccess) {
						dataProcess.completedPostUpdateOrderSuccess("Success");
					}else {
						Map<String,String> errorMap = new HashMap<>();
						errorMap.put("name","Data error");
						errorMap.put("message","Data error occurred in updating order status.");
						errorMap.put("status","1");
						dataProcess.completedPostUpdateOrderFail(errorMap);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					Map<String,String> errorMap = new HashMap<>();
					errorMap.put("name","Data error");
					errorMap.put("message","Data error occurred in updating order status.");
					errorMap.put("status","1");
					dataProcess.completedPostUpdateOrderFail(errorMap);
				}
			}
		};
	}

	// Asks the server to generate an order number, with the client token and no parameters.
	public void getOrderNo(final CompletedDataProcess dataProcess) {
		DeviceInfo.prtlg("https://apis.currency-app.example/v1/orders/generate-order-no");
		StringRequest request = new StringRequest(Request.Method.GET,"https://apis.currency-app.example/v1/orders/generate-order-no" , getOrderNoSuccessListener(dataProcess), reqErrorListener()){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put("Authorization","Bearer "+LocalData.getInstance().loadStringData("key_access_token"));
				return checkParams(params);
			}
		};
		request.setRetryPolicy(new DefaultRetryPolicy(ConstantData.SERVER_TIMEOUT_MS, 0, 1.0f));
		request.setTag("Moneybay");
		queue.add(request);
	}
	// data is read as text, so a numeric order number arrives as its digits and a missing one as
	// "".
	private Response.Listener<String> getOrderNoSuccessListener(final CompletedDataProcess dataProcess) {
		return new Response.Listener<String>() {

			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					Boolean isSuccess = getJsonDataBoolean(jsonObject, "success");
					ConstantFunction.shlg("getOrderNo "+jsonObject.toString());
					if (isSuccess) {
						String orderNo = getJsonDataString(jsonObject,"data");
						dataProcess.completedGetOrderNoSuccess(orderNo);
					}else {
						Map<String,String> errorMap = new HashMap<>();
						errorMap.put("name","Data error");
						errorMap.put("message","Data error occurred in getting order.");
						errorMap.put("status","1");
						dataProcess.completedGetOrderNoFail(errorMap);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					Map<String,String> errorMap = new HashMap<>();
					errorMap.put("name","Data error");
					errorMap.put("message","Data error occurred in getting order.");
					errorMap.put("status","1");
					dataProcess.completedGetOrderNoFail(errorMap);
				}
			}
		};
	}


	// Creates a payment bill. It uses the current company payment's collection key and API key
	// when that record has a non-empty id, and the ConstantData defaults otherwise. The Throwable
	// catch also covers CurrentCompanyPayment being null.
	public void postCreateBill(final Map<String,String> inputParams, final CompletedDataProcess dataProcess) {
		String collectionId = "";
		String apiKey = "";
		try {
			if(ConstantData.CurrentCompanyPayment.id ==null || ConstantData.CurrentCompanyPayment.id.equals("") ) {
				collectionId = ConstantData.BILLPLZ_COLLECTION_KEY;
				apiKey = ConstantData.BILLPLZ_API_KEY;
			}else {
				collectionId = ConstantData.CurrentCompanyPayment.collectionKey;
				apiKey = ConstantData.CurrentCompanyPayment.apiKey;
			}
		}catch (Throwable e) {
			collectionId = ConstantData.BILLPLZ_COLLECTION_KEY;
			apiKey = ConstantData.BILLPLZ_API_KEY;
		}
		// Copied into final locals so the anonymous request below can read them when Volley later
		// calls getParams and getHeaders.
		final String collectionKey = collectionId;
		final String API_KEY = apiKey;

		// This map is only for the log line; getParams builds the real body.
		Map<String, String> params = new HashMap<>();
		params.put("collection_id", collectionKey);
		params.put("description", inputParams.get("description"));
		params.put("email", inputParams.get("email"));
		params.put("name", inputParams.get("name"));
		params.put("amount", inputParams.get("amount"));
		params.put("callback_url", "https://dev.currency-app.example/order/billplz-callback");
		params.put("redirect_url", "https://dev.currency-app.example/order/billplz-redirect");
		// deliver is sent as the text "true", since form fields are strings.
		params.put("deliver", "true");
		params.put("reference_1_label", inputParams.get("reference_1_label"));
		params.put("reference_1", inputParams.get("reference_1"));

		DeviceInfo.prtlg("https://www.billplz.com/api/v3/bills" + DeviceInfo.getAllParams(params));
		StringRequest request = new StringRequest(Request.Method.POST,"https://www.billplz.com/api/v3/bills" , postCreateBillSuccessListener(dataProcess), reqErrorListener()){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put("collection_id", collectionKey);
				params.put("description", inputParams.get("description"));
				params.put("email", inputParams.get("email"));
				params.put("name", inputParams.get("name"));
				params.put("amount", inputParams.get("amount"));
				params.put("callback_url", "https://dev.currency-app.example/order/billplz-callback");
				params.put("redirect_url", "https://dev.currency-app.example/order/billplz-redirect");
				params.put("deliver", "true");
				params.put("reference_1_label", inputParams.get("reference_1_label"));
				params.put("reference_1", inputParams.get("reference_1"));
				DeviceInfo.prtlg("bills getparam "+DeviceInfo.getAllParams(params));
				return checkParams(params);
			}
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Basic auth with the API key as user name and an empty password: the header is
				// "Basic " plus Base64 of "key:". NO_WRAP keeps a line break out of the header
				// value.
				String credentials = API_KEY+":"+"";
				String auth = "Basic "
						+ Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
				Map<String, String> params = new HashMap<>();
				params.put("Accept","application/json");
				params.put("Content-Type","application/x-www-form-urlencoded");
				params.put("Authorization",auth);
				return checkParams(params);
			}

		};
		request.setRetryPolicy(new DefaultRetryPolicy(ConstantData.SERVER_TIMEOUT_MS, 0, 1.0f));
		request.setTag("Moneybay");
		queue.add(request);
	}
	// The bill service returns the bill object itself, with no success flag or data wrapper, so
	// fields are read from the top level. An empty body is a failure, and a non-empty body that is
	// not JSON throws and also fails.
	private Response.Listener<String> postCreateBillSuccessListener(final CompletedDataProcess dataProcess) {
		return new Response.Listener<String>() {
			public void onResponse(String response) {
				try {
					ConstantFunction.shlg("postCreateBill "+response);
					if(!response.equals("")) {
						JSONObject jsonObject = new JSONObject(response);
						Map<String, String> billInfo = new HashMap<>();
						billInfo.put("id", getJsonDataString(jsonObject, "id"));
						billInfo.put("collection_id", getJsonDataString(jsonObject, "collection_id"));
						billInfo.put("paid", getJsonDataString(jsonObject, "paid"));
						billInfo.put("state", getJsonDataString(jsonObject, "state"));
						billInfo.put("amount", getJsonDataString(jsonObject, "amount"));
						billInfo.put("paid_amount", getJsonDataString(jsonObject, "paid_amount"));
						billInfo.put("due_at", getJsonDataString(jsonObject, "due_at"));
						billInfo.put("email", getJsonDataString(jsonObject, "email"));
						billInfo.put("mobile", getJsonDataString(jsonObject, "mobile"));
						billInfo.put("name", getJsonDataString(jsonObject, "name"));
						billInfo.put("url", getJsonDataString(jsonObject, "url"));
						billInfo.put("reference_1_label", getJsonDataString(jsonObject, "reference_1_label"));
						billInfo.put("reference_1", getJsonDataString(jsonObject, "reference_1"));
						billInfo.put("reference_2_label", getJsonDataString(jsonObject, "reference_2_label"));
						billInfo.put("reference_2", getJsonDataString(jsonObject, "reference_2"));
						billInfo.put("redirect_url", getJsonDataString(jsonObject, "redirect_url"));
						billInfo.put("callback_url", getJsonDataString(jsonObject, "callback_url"));
						billInfo.put("description", getJsonDataString(jsonObject, "description"));
						// Every field is copied as text, so booleans such as paid arrive as "true"
						// or "false" and missing fields as "".
						dataProcess.completedPostCreateBillSuccess(billInfo);
					}else{
						dataProcess.completedPostCreateBillFail("Data error occurred in getting to the server.");
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					dataProcess.completedPostCreateBillFail("Data error occurred in getting to the server.");
				}
			}
		};
	}

	// Loads the purpose-of-transaction settings. The listener fills ConstantData.purpose_tranx and
	// purpose_tranx_id and calls no success method.
	public void getPurposeTranx(final CompletedDataProcess dataProcess) {
		Map<String, String> params = new HashMap<>();
		params.put("Authorization","Bearer "+ LocalData.getInstance().loadStringData("key_access_token"));
		
		DeviceInfo.prtlg("https://apis.currency-app.example/v1/settings/list?parameter=purpose_of_transaction");
		StringRequest request = new StringRequest(Request.Method.GET,"https://apis.currency-app.example/v1/settings/list?parameter=purpose_of_transaction" , getPurposeTranxSuccessListener(dataProcess), reqErrorListener()){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put("Authorization","Bearer "+LocalData.getInstance().loadStringData("key_access_token"));
				return checkParams(params);
			}
		};
		request.setRetryPolicy(new DefaultRetryPolicy(ConstantData.SERVER_TIMEOUT_MS, 0, 1.0f));
		request.setTag("Moneybay");
		queue.add(request);
	}

	// Loads the source-of-funds settings the same way. The listener fills
	// ConstantData.source_Of_fund and source_Of_fund_id and calls back only on failure.
	public void getSourceFund(final CompletedDataProcess dataProcess) {
		Map<String, String> params = new HashMap<>();
		params.put("Authorization","Bearer "+LocalData.getInstance().loadStringData("key_access_token"));
		
		DeviceInfo.prtlg("https://apis.currency-app.example/v1/settings/list?parameter=source_of_funds");
		StringRequest request = new StringRequest(Request.Method.GET,"https://apis.currency-app.example/v1/settings/list?parameter=source_of_funds" , getSourceFundSuccessListener(dataProcess), reqErrorListener()){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put("Authorization","Bearer "+LocalData.getInstance().loadStringData("key_access_token"));
				return checkParams(params);
			}
		};
		request.setRetryPolicy(new DefaultRetryPolicy(ConstantData.SERVER_TIMEOUT_MS, 0, 1.0f));
		request.setTag("Moneybay");
		queue.add(request);
	}

	// Each key of data is one option object. Its value goes to purpose_tranx_id and its
	// description to purpose_tranx at the same index. Both lists are replaced, not cleared, and
	// follow the key order of the parsed object.
	private Response.Listener<String> getPurposeTranxSuccessListener(final CompletedDataProcess dataProcess) {
		return new Response.Listener<String>() {

			public void onResponse(String response) {
				try {
					ConstantFunction.shlg("getSourceFund "+response);
					JSONObject jsonObject = new JSONObject(response);
					Boolean isSuccess = getJsonDataBoolean(jsonObject, "success");
					if (isSuccess) {
						ConstantData.purpose_tranx = new ArrayList<>();
						ConstantData.purpose_tranx_id = new ArrayList<>();
						JSONObject data = getJsonObject(jsonObject, "data");

						for (Iterator<String> iter = data.keys(); iter.hasNext(); ) {
							String key = iter.next();
							try {
								// An entry that is not an object makes getJsonObject return null,
								// and getJsonDataString then gives "". Such an entry is added as
								// two empty strings rather than skipped, and since both adds run
								// together, the lists stay aligned.
								JSONObject obj = getJsonObject(data, key);
								ConstantData.purpose_tranx_id.add(getJsonDataString(obj,"value"));
								ConstantData.purpose_tranx.add(getJsonDataString(obj, "description"));
								DeviceInfo.prtlg(key+" ID "+getJsonDataString(obj,"value"));
								DeviceInfo.prtlg(key);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}else {
						Map<String,String> errorMap = new HashMap<>();
						errorMap.put("name","Data error");
						errorMap.put("message","There are some data error occur in getting countries.");
						errorMap.put("status","1");
						// A failure here is reported through the country-register fail callback,
						// the only callback this listener calls.
						dataProcess.completedGetCountryRegisterFail(errorMap);
					}
				}catch (Exception e) {
					e.printStackTrace();
					Map<String,String> errorMap = new HashMap<>();
					errorMap.put("name","Data error");
					errorMap.put("message","There are some data error occur in getting countries.");
					errorMap.put("status","1");
					dataProcess.completedGetCountryRegisterFail(errorMap);
				}
			}
		};
	}
	// Same pairing as the purpose listener: value into source_Of_fund_id and description into
	// source_Of_fund at matching indexes, in the key order of the parsed object.
	private Response.Listener<String> getSourceFundSuccessListener(final CompletedDataProcess dataProcess) {
		return new Response.Listener<String>() {

			public void onResponse(String response) {
				try {
					ConstantFunction.shlg("getSourceFund "+response);
					JSONObject jsonObject = new JSONObject(response);
					Boolean isSuccess = getJsonDataBoolean(jsonObject, "success");
					if (isSuccess) {
						ConstantData.source_Of_fund = new ArrayList<>();
						ConstantData.source_Of_fund_id = new ArrayList<>();
						// A missing data object makes data.keys() throw, which reaches the outer
						// catch. The two lists have then already been replaced with empty ones.
						JSONObject data = getJsonObject(jsonObject, "data");

						for (Iterator<String> iter = data.keys(); iter.hasNext(); ) {
							String key = iter.next();
							try {
								JSONObject obj = getJsonObject(data, key);
								ConstantData.source_Of_fund_id.add(getJsonDataString(obj,"value"));
								ConstantData.source_Of_fund.add(getJsonDataString(obj, "description"));
								DeviceInfo.prtlg(key+" ID "+getJsonDataString(obj,"value"));
							} catch (Exception e) {
								// Entries that fail to parse are skipped
							}
						}
					}else {
						Map<String,String> errorMap = new HashMap<>();
						errorMap.put("name","Data error");
						errorMap.put("message","There are some data error occur in getting countries.");
						errorMap.put("status","1");
						dataProcess.completedGetCountryRegisterFail(errorMap);
					}
				}catch (Exception e) {
					e.printStackTrace();
					Map<String,String> errorMap = new HashMap<>();
					errorMap.put("name","Data error");
					errorMap.put("message","There are some data error occur in getting countries.");
					errorMap.put("status","1");
					dataProcess.completedGetCountryRegisterFail(errorMap);
				}
			}
		};
	}

    /* --- get bill --- */

    public void getBill(Map<String, String> params, final CompletedDataProcess dataProcess) {
        // Uses the same key rule as postCreateBill: the current company payment's API key when its
        // id is set, the default key otherwise or when the record is null.
        String apiKey;
        try {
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

                // String.format("%s:%s", key, "") gives "key:", the same credentials
                // postCreateBill builds.
                String creds = "Basic " + Base64.encodeToString(String.format("%s:%s", finalApiKey, "").getBytes(), Base64.NO_WRAP);

                Map<String, String> headerMap = new HashMap<>();
                headerMap.put("Content-Type", "application/x-www-form-urlencoded");
                headerMap.put("Authorization", creds);
                return checkParams(headerMap);
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(ConstantData.SERVER_TIMEOUT_MS, 0, 1.0F));
        // The common tag lets every request carrying it be cancelled together through the
        // queue.
        request.setTag("AppRequest");
        // Add the request to the queue
        queue.add(request);
    }

    // Copies the same bill fields as the create-bill listener, plus paid_at. An empty body is a
    // failure.
    private Response.Listener<String> getBillSuccessListener(final CompletedDataProcess dataProcess) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    ConstantFunction.shlg("getBill " + response);
                    if (!response.equals("")) {
                        JSONObject jsonObj = new JSONObject(response);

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
        // Sends a plain GET with no Authorization header; the reply is expected to be the address
        // as bare text.
        DeviceInfo.prtlg("https://ifcfg.me/ip");
        StringRequest request = new StringRequest(Request.Method.GET, "https://ifcfg.me/ip", getGlobalIpAddressSuccessListener(dataProcess), reqErrorListener());
        request.setRetryPolicy(new DefaultRetryPolicy(ConstantData.SERVER_TIMEOUT_MS, 0, 1.0F));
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
                    String ip = "127.0.0.1";
                    if (ConstantFunction.isIpAddress(response)) {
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
        // Sends the same request as getBranchListFromUser and reports through the same branch-list
        // callbacks.
        StringRequest request = new StringRequest(Request.Method.GET, "https://api.payapp.example/v1/branches/user/" + user_id, getBranchListFromUserSuccessListener(dataProcess), reqErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headerMap = new HashMap<>();
                headerMap.put("Authorization", "Bearer " + LocalData.getInstance().loadStringData("key_access_token"));
                return checkParams(headerMap);
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(ConstantData.SERVER_TIMEOUT_MS, 0, 1.0F));
        request.setTag("AppRequest");
        // Add the request to the queue
        queue.add(request);
    }

    /* --- get branch list from a user --- */
    public void getBranchListFromUser(final String user_id, final CompletedDataProcess dataProcess) {
        // Lists the branches linked to a user with the client token. The user id is placed in the
        // path without encoding.
        StringRequest request = new StringRequest(Request.Method.GET, "https://api.payapp.example/v1/branches/user/" + user_id, getBranchListFromUserSuccessListener(dataProcess), reqErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headerMap = new HashMap<>();
                headerMap.put("Authorization", "Bearer " + LocalData.getInstance().loadStringData("key_access_token"));
                return checkParams(headerMap);
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(ConstantData.SERVER_TIMEOUT_MS, 0, 1.0F));
        request.setTag("AppRequest");
        // Add the request to the queue
        queue.add(request);
    }

    // An empty list is the "No result" failure. A data.status of "404" becomes "Empty merchant"
    // with status "4", which lets callers tell "no merchant" apart from data errors (status "1").
    private Response.Listener<String> getBranchListFromUserSuccessListener(final CompletedDataProcess dataProcess) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    Boolean isSuccess = getJsonDataBoolean(jsonObj, "success");
                    ConstantFunction.shlg("getBranchListFromUser " + jsonObj.toString());
                    if (isSuccess) {
                        JSONArray data = getJsonArray(jsonObj, "data");
                        if (data.length() > 0) {
                            Type type = new TypeToken<ArrayList<BranchModel>>() {}.getType();
                            ArrayList<BranchModel> branches = jsonArrayConverter(data, -1, BranchModel.class, type);
                            dataProcess.completedGetBranchListFromUserSuccess(branches);
                        } else {
                            Map<String, String> error = new HashMap<>();
                            error.put("name", "No result");
                            error.put("message", "No money changers found in this user.");
                            error.put("status", "1");
                            dataProcess.completedGetBranchListFromUserFail(error);
                        }
                    } else {
                        JSONObject data = getJsonObject(jsonObj, "data");
                        String httpStatus = getJsonDataString(data, "status");
                        Map<String, String> error = new HashMap<>();
                        if (httpStatus.equals("404")) {
                            error.put("name", "Empty merchant");
                            error.put("message", "No merchant in the list.");
                            error.put("status", "4");
                        } else {
                            error.put("name", "Data error");
                            error.put("message", "Data error occurred in getting branch list.");
                            error.put("status", "1");
                        }
                        dataProcess.completedGetBranchListFromUserFail(error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Map<String, String> error = new HashMap<>();
                    error.put("name", "Data error");
                    error.put("message", "Data error occurred in getting branch list.");
                    error.put("status", "1");
                    dataProcess.completedGetBranchListFromUserFail(error);
                }
            }
        };
    }

    /* --- get order history --- */
    public void getMcOrderHistory(String branch_id, final int page, final int tabPosition, final CompletedDataProcess dataProcess) {
        // Fetches a branch's orders page by page. tabPosition -1 means all statuses; any other
        // value is sent as the status filter.
        String url = "https://api.payapp.example/v1/orders/merchant/" + branch_id + "?page=" + Integer.toString(page);
        if (tabPosition != -1) {
            url = url + "&status=" + Integer.toString(tabPosition);
        }
        StringRequest request = new StringRequest(Request.Method.GET, url, getMcOrderHistorySuccessListener(dataProcess, page), reqErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headerMap = new HashMap<>();
                // Order history and order count send key_user_access_token, like the other calls
                // made for a signed-in user.
                headerMap.put("Authorization", "Bearer " + LocalData.getInstance().loadStringData("key_user_access_token"));
                return checkParams(headerMap);
            }
            // Saves the headers for the listener's page check and copies them into the body under
            // "headers", like getUserOrderHistory.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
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
        request.setRetryPolicy(new DefaultRetryPolicy(ConstantData.SERVER_TIMEOUT_MS, 0, 1.0F));
        request.setTag("AppRequest");
        // Add the request to the queue
        queue.add(request);
    }

    // Same paging rule as the user order history: a page beyond X-Pagination-Page-Count or an
    // empty page gives an empty McOrderModel list as a success.
    private Response.Listener<String> getMcOrderHistorySuccessListener(final CompletedDataProcess dataProcess, final int page) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    Boolean isSuccess = getJsonDataBoolean(jsonObj, "success");
                    ConstantFunction.shlg("getMcOrderHistory " + jsonObj.toString());
                    // toString on the stored header map fails here if no order-list response has
                    // stored one, and the catch then reports a failure.
                    ConstantFunction.shlg("getMcOrderHistoryCount " + orderListResponseHeader.toString());
                    if (isSuccess) {
                        JSONArray data = getJsonArray(jsonObj, "data");
                        ArrayList<McOrderModel> result = new ArrayList<>();
                        int page_count = Integer.parseInt(orderListResponseHeader.get("X-Pagination-Page-Count"));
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
                        Map<String, String> error = new HashMap<>();
                        error.put("name", "Data error");
                        error.put("message", "Data error occurred in getting order history.");
                        error.put("status", "1");
                        dataProcess.completedGetMcOrderHistoryFail(error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Map<String, String> error = new HashMap<>();
                    error.put("name", "Data error");
                    error.put("message", "Data error occurred in getting order history.");
                    error.put("status", "1");
                    dataProcess.completedGetMcOrderHistoryFail(error);
                }
            }
        };
    }


    /* --- get an order of the current branch by its reference id --- */

    public void getMcAnOrder(String order_ref_id, final CompletedDataProcess dataProcess) {
        // The branch filter comes from ConstantData.CurrentBranch, which must be set before this
        // call. The reference id goes into the path without encoding.
        DeviceInfo.prtlg("getMcOrder https://api.payapp.example/v1/orders/get-by-refid/" + order_ref_id + "?branch_id=" + ConstantData.CurrentBranch.id);
        StringRequest request = new StringRequest(Request.Method.GET, "https://api.payapp.example/v1/orders/get-by-refid/" + order_ref_id + "?branch_id=" + ConstantData.CurrentBranch.id, getMcAnOrderSuccessListener(dataProcess), reqErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headerMap = new HashMap<>();
                headerMap.put("Authorization", "Bearer " + LocalData.getInstance().loadStringData("key_access_token"));
                return checkParams(headerMap);
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(ConstantData.SERVER_TIMEOUT_MS, 0, 1.0F));
        request.setTag("AppRequest");
        // Add the request to the queue
        queue.add(request);
    }


    // Expects data to be one order object. It is parsed into an McOrderModel through Gson.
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
                        String dataText = getJsonDataString(jsonObj, "data");
                        // Wrapping the data text in brackets turns one object into a one-element
                        // array: {"id":5} gives [{"id":5}]. Missing data gives "" and so [], which
                        // takes the "Not exist" branch with status "4".
                        JSONArray data = new JSONArray("[" + dataText + "]");
                        Log.d("getJsonArray", String.valueOf(getJsonArray(jsonObj, "data")));

                        if (data.length() > 0) {
                            JSONObject arrayJSONObject = data.getJSONObject(0);
                            String arrayJSON = arrayJSONObject.toString();
                            McOrderModel mcModel = gson.fromJson(arrayJSON, McOrderModel.class);
                            Log.d("InJsonRes: ", String.valueOf(mcModel));
                            dataProcess.completedGetMcAnOrderSuccess(mcModel);
                        }
                        else {
                            Map<String, String> error = new HashMap<>();
                            error.put("name", "Not exist");
                            error.put("message", "This data is not exist.");
                            error.put("status", "4");
                            Log.d("InJsonRes: ", "Fail");
                            dataProcess.completedGetMcAnOrderFail(error);
                        }
                    }
                    else {
                        Map<String, String> error = new HashMap<>();
                        error.put("name", "Data error");
                        error.put("message", "Data error occurred in getting order history.");
                        error.put("status", "1");
                        dataProcess.completedGetMcAnOrderFail(error);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Map<String, String> error = new HashMap<>();
                    error.put("name", "Data error");
                    error.put("message", "Data error occurred in getting order history.");
                    error.put("status", "1");
                    dataProcess.completedGetMcAnOrderFail(error);
                }
            }
        };
    }

    /* --- get order count --- */



    public void getOrderCount(final String user_id, final int page, final CompletedDataProcess dataProcess) {
        // Requests one page of a user's orders with the signed-in user's token. It uses the same
        // header handling as getUserOrderHistory but reports through the order-count callbacks.
        String url = "https://api.payapp.example/v1/orders/user/" + user_id + "?page=" + Integer.toString(page);
        StringRequest request = new StringRequest(Request.Method.GET, url, getOrderCountSuccessListener(dataProcess, page), reqErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headerMap = new HashMap<>();
                headerMap.put("Authorization", "Bearer " + LocalData.getInstance().loadStringData("key_user_access_token"));
                return checkParams(headerMap);
            }
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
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
        request.setRetryPolicy(new DefaultRetryPolicy(ConstantData.SERVER_TIMEOUT_MS, 0, 1.0F));
        request.setTag("AppRequest");
        // Add the request to the queue
        queue.add(request);
    }

    // Same page check as getUserOrderHistorySuccessListener: a page beyond the header count or an
    // empty page gives an empty TransactionModel list as a success.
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
                        Map<String, String> error = new HashMap<>();
                        error.put("name", "Data error");
                        error.put("message", "Data error occurred in getting user transactionFragment history.");
                        error.put("status", "1");
                        dataProcess.completedGetOrderCountFail(error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Map<String, String> error = new HashMap<>();
                    error.put("name", "Data error");
                    error.put("message", "Data error occurred in getting user transactionFragment history.");
                    error.put("status", "1");
                    dataProcess.completedGetOrderCountFail(error);
                }
            }
        };
    }

    /* --- view the KYC of a user --- */
    public void getMcViewUserKyc(String user_id, final CompletedDataProcess dataProcess) {
        // Reads the KYC record of one user with the client token. The user id is placed in the
        // path without encoding.
        DeviceInfo.prtlg("https://api.payapp.example/v1/users/view-kyc/" + user_id);

        StringRequest request = new StringRequest(Request.Method.GET, "https://api.payapp.example/v1/users/view-kyc/" + user_id, getViewUserKycSuccessListener(dataProcess), reqErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headerMap = new HashMap<>();
                headerMap.put("Authorization", "Bearer " + LocalData.getInstance().loadStringData("key_access_token"));
                return checkParams(headerMap);
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(ConstantData.SERVER_TIMEOUT_MS, 0, 1.0F));
        request.setTag("AppRequest");
        // Add the request to the queue
        queue.add(request);
    }

    // On success it reports type, id (as kyc_id), user_id, branch_id, value, both images,
    // expiry_date and status. A data.status of "404" means the user has no KYC and gives status
    // "4".
    private Response.Listener<String> getViewUserKycSuccessListener(final CompletedDataProcess dataProcess) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    Boolean isSuccess = getJsonDataBoolean(jsonObj, "success");
                    JSONObject data = getJsonObject(jsonObj, "data");
                    ConstantFunction.shlg("getMcViewUserKyc " + jsonObj.toString());
                    if (isSuccess) {
                        Map<String, String> kycData = new HashMap<>();
                        kycData.put("type", getJsonDataString(data, "type"));
                        kycData.put("kyc_id", getJsonDataString(data, "id"));
                        kycData.put("user_id", getJsonDataString(data, "user_id"));
                        kycData.put("branch_id", getJsonDataString(data, "branch_id"));
                        kycData.put("value", getJsonDataString(data, "value"));
                        kycData.put("image", getJsonDataString(data, "image"));
                        kycData.put("image2", getJsonDataString(data, "image2"));
                        kycData.put("expiry_date", getJsonDataString(data, "expiry_date"));
                        kycData.put("status", getJsonDataString(data, "status"));
                        dataProcess.completedGetMcViewUserKycSuccess(kycData);
                    } else {
                        String httpStatus = getJsonDataString(data, "status");
                        Map<String, String> error = new HashMap<>();
                        if (httpStatus.equals("404")) {
                            error.put("name", "Not done KYC");
                            error.put("message", "The customer do not have KYC");
                            error.put("status", "4");
                        } else {
                            error.put("name", "Data error");
                            error.put("message", "Data error occurred in getting status.");
                            error.put("status", "1");
                        }
                        dataProcess.completedGetMcViewUserKycFail(error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Map<String, String> error = new HashMap<>();
                    error.put("name", "Data error");
                    error.put("message", "Data error occurred in getting status.");
                    error.put("status", "1");
                    dataProcess.completedGetMcViewUserKycFail(error);
                }
            }
        };
    }

    // Uploads identification as {"Kyc":{...}}, with file and file2 sent as the strings the caller
    // passes. The request goes out as POST with a PUT override, using the client token.
    public void postMcIcImg(final Map<String, String> param, final CompletedDataProcess dataProcess){
    	try {
    	    final JSONObject jsonBody = new JSONObject();
    	    JSONObject object = new JSONObject();
    	    object.put("branch_id", param.get("branch_id"));
    	    object.put("status", param.get("status"));
    	    object.put("type", param.get("type"));
    	    object.put("value", param.get("value"));
    	    object.put("expiry_date", param.get("expiry_date"));
    	    object.put("user_id", param.get("user_id"));
    	    object.put("file", param.get("file"));    	    
    	    object.put("file2", param.get("file2"));
            jsonBody.put("Kyc", object);
            DeviceInfo.prtlg("https://apis.app.example/v1/users/upload-identification");
            DeviceInfo.prtlg(jsonBody.toString());
            
            final JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, 
            		"https://apis.app.example/v1/users/upload-identification"
    			, jsonBody, postMcIcImgSuccessListener(dataProcess), reqErrorListener()) {
                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
            		headers.put("Authorization", "Bearer " + LocalData.getInstance().loadStringData("key_access_token"));
    		
            		// OVERRIDE REQ: PUT
            		headers.put("X-HTTP-Method-Override", "PUT");
                    return checkParams(headers);
                }
            };
            req.setRetryPolicy(new DefaultRetryPolicy(
            		ConstantData.SERVER_TIMEOUT_MS, 
            		0, 
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // add the request object to the queue
            req.setTag("Example");
            queue.add(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // On success it passes data.name, data.message and data.status on. Every failure gives the
    // same fixed upload-error map.
    private Response.Listener<JSONObject> postMcIcImgSuccessListener(final CompletedDataProcess dataProcess) {
		
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
            	try {
            		ConstantFunction.shlg("postMcIcImg "+response.toString());
            		Boolean success = getJsonDataBoolean(response, "success");
            		if (success){            			
            			JSONObject data = getJsonObject(response, "data");
            			final Map<String, String> map = new HashMap<String, String>();
            			map.put("name", getJsonDataString(data, "name"));
            			map.put("message", getJsonDataString(data, "message"));
            			map.put("status", getJsonDataString(data, "status"));
                        dataProcess.completedPostMcImgSuccess(map);
            		} else {    	            	
            			final Map<String, String> map = new HashMap<String, String>();
            			map.put("name", "Data error");
            			map.put("message", "Data error occurred in uploading the images.");
            			map.put("status", "1");
                        dataProcess.completedPostMcImgFail(map);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
        			final Map<String, String> map = new HashMap<String, String>();
        			map.put("name", "Data error");
        			map.put("message", "Data error occurred in uploading the images.");
        			map.put("status", "1");
                    dataProcess.completedPostMcImgFail(map);
				}
            	
            }
        };
    }
    
    /**
     * Get order transaction ;
     */
    public void getOrderTranx(final String order_no, final CompletedDataProcess dataProcess) {
        // Uses the part of order_no before the first comma as the order id: "123,ABC" gives "123".
        // With no comma, indexOf returns -1 and substring throws; the catch then skips the request
        // and no callback runs.
        try {
    		DeviceInfo.prtlg("https://apis.app.example/v1/orders/"
    				+ order_no.substring(0, order_no.indexOf(","))
    				+ "?expand=user,branch");
    		DeviceInfo.prtlg("https://apis.app.example/v1/orders/"
    				+ order_no.substring(0, order_no.indexOf(","))
    				+ "?branch_id=" + ConstantData.CurrentBranch.id + "&expand=user,branch");
        	// The request adds branch_id from ConstantData.CurrentBranch. The first log line shows
        	// the query without it.
        	StringRequest req = new StringRequest(Request.Method.GET, 
        			"https://apis.app.example/v1/orders/"
					+ order_no.substring(0, order_no.indexOf(","))
        			+ "?branch_id=" + ConstantData.CurrentBranch.id
    				+ "&expand=user,branch",
                    getOrderStatusSuccessListener(dataProcess), reqErrorListener()) {
                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
            		headers.put("Authorization", "Bearer " + LocalData.getInstance().loadStringData("key_access_token"));

            		return checkParams(headers);
                }
            };
            req.setRetryPolicy(new DefaultRetryPolicy(
            		ConstantData.SERVER_TIMEOUT_MS, 
            		0, 
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // add the request object to the queue
            req.setTag("Example");
            queue.add(req);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}    	
    }

    /**
     * Post merchant order list status ;
     */
    public void postMcOrderStatus(final String order_id, final String branch_id, final CompletedDataProcess dataProcess) {
        // Marks an order with status "1" and names the branch in the form body, with the client
        // token.
        try {
    		DeviceInfo.prtlg("postOrderStatus https://apis.app.example/v1/orders/update-status/" + order_id);            	
    		
            StringRequest req = new StringRequest(Request.Method.POST,
        		"https://apis.app.example/v1/orders/update-status/" + order_id
        		, postMcOrderStatusSuccessListener(dataProcess), reqErrorListener()) {
                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
            		headers.put("Authorization", "Bearer " + LocalData.getInstance().loadStringData("key_access_token"));
                    return checkParams(headers);
                }

                /**
                 * Passing some request parameters
                 * */
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
            		// Status is always "1" here. "" + branch_id turns a null id into the text null
            		// before checkParams sees it.
            		params.put("status", "1");
            		params.put("branch_id", "" + branch_id);
                    return checkParams(params);
                }
            };
            req.setRetryPolicy(new DefaultRetryPolicy(
            		ConstantData.SERVER_TIMEOUT_MS, 
            		0, 
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // add the request object to the queue
            req.setTag("Example");
            queue.add(req);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}    	
    }    
    /**
     * Post merchant order list status ;
     */
    public void postMcOrderStatus(final String order_id, final CompletedDataProcess dataProcess) {
        // Same status update as the overload above, but without a branch_id field in the body.
        try {
    		DeviceInfo.prtlg("postOrderStatus https://apis.app.example/v1/orders/update-status/" + order_id);            	
    		
            StringRequest req = new StringRequest(Request.Method.POST,
        		"https://apis.app.example/v1/orders/update-status/" + order_id
        		, postMcOrderStatusSuccessListener(dataProcess), reqErrorListener()) {
                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
            		headers.put("Authorization", "Bearer " + LocalData.getInstance().loadStringData("key_access_token"));
                    return checkParams(headers);
                }

                /**
                 * Passing some request parameters
                 * */
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
            		params.put("status", "1");
                    return checkParams(params);
                }
            };
            req.setRetryPolicy(new DefaultRetryPolicy(
            		ConstantData.SERVER_TIMEOUT_MS, 
            		0, 
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // add the request object to the queue
            req.setTag("Example");
            queue.add(req);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}    	
    }    
    
    /**
     * Function: Get order status
     * */    
    private Response.Listener<String> getOrderStatusSuccessListener(final CompletedDataProcess dataProcess) {
        // Used by getOrderTranx. A non-empty result is reported twice: as a one-item
        // TransactionModel list through completedGetUserOrderHistorySuccess, then as an
        // McOrderModel through completedGetMcAnOrderSuccess. The caller must handle both.
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonObj) {
            	try {
            		JSONObject obj = new JSONObject(jsonObj);
            		Boolean success = getJsonDataBoolean(obj, "success");
            		ConstantFunction.shlg("getOrderStatus "+jsonObj);
            		
            		if (success){
            			// As in getMcAnOrderSuccessListener, the brackets turn one data object
            			// into a one-element array, and missing data into an empty one that is
            			// reported as an empty list.
            			JSONArray data = new JSONArray("[" + 
            					getJsonDataString(obj, "data")
            					+ "]");
            			ArrayList<TransactionModel> orders = new ArrayList<TransactionModel>();
            			ConstantFunction.shlg("getOrderStatus ");
        	        	if (data.length() > 0){
        	        		Type listType = new TypeToken<ArrayList<TransactionModel>>(){}.getType();
        	        		orders = jsonArrayConverter(data, -1, TransactionModel.class, listType);
                			dataProcess.completedGetUserOrderHistorySuccess(orders);
        	          		String mcOrder = data.getJSONObject(0).toString();
        	        		McOrderModel order = gson.fromJson(mcOrder, McOrderModel.class);
                    		dataProcess.completedGetMcAnOrderSuccess(order);        	        		
        	        	} else {
                			dataProcess.completedGetUserOrderHistorySuccess(orders);
        	        	}
            		} else {
                        final Map<String, String> map = new HashMap<String, String>();
                        map.put("name", "Data error");
                        map.put("message", "Data error occurred in getting access token.");
                        map.put("status", "1");
                        dataProcess.completedGetUserOrderHistoryFail(map);
					}
            		
				} catch (Exception e) {
					e.printStackTrace();
                    final Map<String, String> map = new HashMap<String, String>();
                    map.put("name", "Data error");
                    map.put("message", "Data error occurred in getting access token.");
                    map.put("status", "1");
                    dataProcess.completedGetUserOrderHistoryFail(map);
				}
				// Runs after either branch, including the catch, so the progress dialog closes
				// whatever the outcome.
				MainApplication.getInstance().dismissProgressDialog();	            			
            	
            }
        };
    }
    /**
     * Function: Handles order status update response
     * */    
    private Response.Listener<String> postMcOrderStatusSuccessListener(final CompletedDataProcess dataProcess) {
        // Shared by both postMcOrderStatus overloads. A true flag gives a fixed success map with
        // status "1", and the dialog is closed after either outcome.
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonObj) {
            	try {
            		JSONObject obj = new JSONObject(jsonObj);
            		Boolean success = getJsonDataBoolean(obj, "success");
            		ConstantFunction.shlg("postMcOrderStatus "+obj.toString());
            		if (success){     
            			final Map<String, String> map = new HashMap<String, String>();
            			map.put("name", "Success");
            			map.put("message", "Success update status");
            			map.put("status", "1");
                        dataProcess.completedPostMcOrderStatusSuccess(map);
            		} else {
                        final Map<String, String> map = new HashMap<String, String>();
                        map.put("name", "Data error");
                        map.put("message", "Data error occurred in getting access token.");
                        map.put("status", "1");
                        dataProcess.completedPostMcOrderStatusFail(map);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
                    final Map<String, String> map = new HashMap<String, String>();
                    map.put("name", "Data error");
                    map.put("message", "Data error occurred in getting access token.");
                    map.put("status", "1");
                    dataProcess.completedPostMcOrderStatusFail(map);
				}
				MainApplication.getInstance().dismissProgressDialog();            	
            }
        };
    }    
    /**
     * Handles request error
     */
    private Response.ErrorListener reqErrorListener() {
    	// Shared by every request. Each error type is only printed; no CompletedDataProcess method
    	// is called. On a timeout, lost connection, HTTP error or ParseError, the caller's success
    	// and fail callbacks never run, and the closed progress dialog is the only visible effect.
    	return new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				// TimeoutError and NoConnectionError are tested first. NoConnectionError extends
				// NetworkError in Volley, so it would otherwise fall into the NetworkError branch.
				if (error instanceof TimeoutError || error instanceof NoConnectionError) {
		            error.printStackTrace();
		        } else if (error instanceof AuthFailureError) {
		        	error.printStackTrace();
		        } else if (error instanceof ServerError) {
		        	error.printStackTrace();
		        } else if (error instanceof NetworkError) {
		        	error.printStackTrace();
		        } else if (error instanceof ParseError) {
		        	error.printStackTrace();
		        }
				// Runs for every error type, including ones matched by no branch above.
				MainApplication.getInstance().dismissProgressDialog();
			}
    	};
    }
    
    /**
     * Prevents exception when value is null
     */
    private Map<String, String> checkParams(Map<String, String> map){        
        // Setting a value for a key that is already present is not a structural change to a
        // HashMap, so calling put during the entrySet loop does not throw
        // ConcurrentModificationException. The map is changed in place and also returned.
        for(Map.Entry<String, String> pairs : map.entrySet()){
            if(pairs.getValue()==null){
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }
	
    // -1 stands for a missing or non-numeric value. getInt also accepts numeric strings and drops
    // fractions, so "7" and 7.9 both give 7.
    private int getJsonDataInt(JSONObject obj, String tag){
    	try {
			return obj.getInt(tag);
		} catch (Throwable e) {
			return -1;
		}
    }    
    // Returns "" for a missing key, a JSON null or a null obj, whose NullPointerException is
    // caught. Other values come back as text: 422 becomes "422" and a nested object its JSON text,
    // which several listeners rely on.
    private String getJsonDataString(JSONObject obj, String tag){
    	try {
    		return obj.isNull(tag)?"":obj.getString(tag);
		} catch (Throwable e) {
			return "";
		}
    }
    // getBoolean accepts true and false and the strings "true" and "false" in any case. Anything
    // else, a missing key or a null obj gives false, so this never returns null and unboxing it
    // cannot throw.
    private Boolean getJsonDataBoolean(JSONObject obj, String tag){
    	try {
			return obj.getBoolean(tag);
		} catch (Throwable e) {
			return false;
		}
    }
    // Returns null for a missing key, a value that is not an object, or a null obj. Callers pass
    // that null on to getJsonDataString, which turns it into "".
    private JSONObject getJsonObject(JSONObject obj, String tag){
    	try {
			return obj.getJSONObject(tag);
		} catch (Throwable e) {
			return null;
		}    	
    }
    // Returns null for a missing or non-array value. Callers that call length() on the result then
    // throw, and their catch reports the failure.
    private JSONArray getJsonArray(JSONObject obj, String tag){
    	try {
			return obj.getJSONArray(tag);
		} catch (Throwable e) {
			return null;
		}    	
    }

	// Converts a JSON array with Gson. An empty array gives a new empty list. num -1 converts the
	// whole array with listType; any other num takes only that element, converting a nested array
	// with listType or wrapping a single object of class p in a one-item list, and anything else
	// gives an empty list.
	private <T> ArrayList<T> jsonArrayConverter(JSONArray ay, int num, Class<T> p, Type listType){
    	// The early return means Gson is never called for an empty array, so the caller always
    	// gets a list, never null, in that case.
    	if (ay.length() == 0) return new ArrayList<T>();
    	if (num == -1)
    	return gson.fromJson(ay.toString(), listType);
    	else if (ay.optJSONArray(num) != null) {
    		return gson.fromJson(ay.optJSONArray(num).toString(), listType);
    	} else if (ay.optJSONObject(num) != null) {
    		ArrayList<T> list = new ArrayList<T>();
    		list.add(gson.fromJson(ay.optJSONObject(num).toString(), p));
    		return list;
    	} else return new ArrayList<T>();
    }
    
    // One callback set for all requests: a caller implements every method even when it sends a
    // single request, and only the methods tied to that request's listener are called.
    public interface CompletedDataProcess {
    	void completedPostAccessTokenSuccess(String accessToken);
    	/**
    	 * Each fail map here uses the keys name, message and status; status "1" marks a data
    	 * error, and a few listeners use "4" for a known empty result.
    	 */
    	void completedPostAccessTokenFail(Map<String,String> message);
    	void completedPostDeviceDetailsSuccess(String message);
    	void completedPostDeviceDetailsFail(Map<String,String> message);
    	void completedGetCountryRegisterSuccess(ArrayList<CountryModel> countryCodeList);
    	/**
    	 * Also called by the postcode, city, state, purpose and source-of-funds listeners, so a
    	 * failure in any of those arrives here.
    	 */
    	void completedGetCountryRegisterFail(Map<String,String> message);
    	void completedGetCurrencySuccess(ArrayList<CurrencyModel> currencyList);
    	void completedGetCurrencyFail(Map<String,String> message); 
    	void completedGetGlobalIpAddressSuccess(String globalIpAddress);
    	void completedGetGlobalIpAddressFail(String message);
    	void completedPostUserEmailLoginSuccess(Map<String,String> message);
    	void completedPostUserEmailLoginFail(Map<String,String> message);     	
    	void completedPostSocialEmailLoginSuccess(Map<String,String> message);
    	void completedPostSocialEmailLoginFail(Map<String,String> message); 
    	void completedPostUpdatePasswordSuccess(String message);
    	void completedPostUpdatePasswordFail(String message);     	
    	void completedPostUpdateMobileSuccess(String message);
    	void completedPostUpdateMobileFail(String message);     	
    	void completedPostUserRegSuccess(Map<String,String> message);
    	void completedPostUserRegFail(Map<String,String> message);    	
    	void completedPostVerifyPromoCodeSuccess(Map<String,String> message);
    	void completedPostVerifyPromoCodeFail(Map<String,String> message);    	
    	void completedPostContactUsSuccess(String message);
    	void completedPostContactUsFail(String message);    	
    	void completedPostForgetPasswordSuccess(String message);
    	void completedPostForgetPasswordFail(String message);    	
    	void completedPostResendActivationSuccess(String message);
    	void completedPostResendActivationFail(String message);    	
    	void completedPostSendSmsTacSuccess(String message);
    	void completedPostSendSmsTacFail(Map<String,String> message);
    	void completedPostUserProfileUpdateSuccess(Map<String,String> message);
    	void completedPostUserProfileUpdateFail(Map<String,String> message);
    	void completedGetUserProfileSuccess(UserModel userModel);
    	void completedGetUserProfileFail(Map<String,String> message);
    	/**
    	 * Two overloads share this name. The JSONArray one receives the raw places-search results
    	 * from the ATM and nearby-search listeners.
    	 */
    	void completedGetServerSuccess(JSONArray servers);
    	void completedGetServerSuccess(ArrayList<String> servers);
    	/**
    	 * Called by the branch, search and premium-delivery listeners alike, so a caller with more
    	 * than one of these requests pending receives every result here.
    	 */
    	void completedGetSearchResultSuccess(ArrayList<BranchModel> branchend);
    	void completedGetSearchResultFail(Map<String,String> message);
    	void completedGetBranchReviewsSuccess(ArrayList<ReviewModel> reviews);
    	void completedGetBranchReviewsFail(Map<String,String> message);    	
    	/**
    	 * Called with the branch's rates, its thumb, whether its company takes payments, and its
    	 * payment details.
    	 */
    	void completedGetBranchDetailsSuccess(
    			ArrayList<ExchangeRatesModel> exchangeRates
    			, String thumb
    			, Boolean companyPaymentStatus
    			, CompanyPayment payment
    	);
    	void completedGetBranchDetailsFail(Map<String,String> message);
    	void completedGetAddressListSuccess(ArrayList<AddressModel> addressList);    	
    	void completedGetAddressListFail(Map<String,String> message);
    	void completedPostUpdateAddressSuccess(String message);  
    	void completedPostUpdateAddressFail(Map<String,String> message);
    	void completedPostCreateNewAddressSuccess(String message);    	
    	void completedPostCreateNewAddressFail(Map<String,String> message);    	
    	void completedGetBranchListFromUserSuccess(ArrayList<BranchModel> branchList);
    	void completedGetBranchListFromUserFail(Map<String,String> message);    	
    	void completedGetSupportedCurrencySuccess(ArrayList<P2PCurrencyModel> currencyRates);    	
    	void completedGetSupportedCurrencyFail(Map<String,String> message);  
    	void completedPostCreateBillSuccess(Map<String, String> resultBill);
    	void completedPostCreateBillFail(String message);    		
    	void completedGetBillSuccess(Map<String, String> resultBill);
    	void completedGetBillFail(String message);
    	void completedPostUpdateOrderSuccess(String message);
    	void completedPostUpdateOrderFail(Map<String,String> message);    	
    	/**
    	 * Receives the model Gson built from data and data.message. The model can be null when
    	 * data was missing.
    	 */
    	void completedPostMakeOrderSuccess(TransactionModel orderNo, String message);
    	void completedPostMakeOrderFail(String message);    	
    	void completedGetOrderNoSuccess(String orderNo);
    	void completedGetOrderNoFail(Map<String,String> message);    	
    	void completedGetOrderCountSuccess(ArrayList<TransactionModel> userOrderHistory);
    	void completedGetOrderCountFail(Map<String,String> message);    	
    	/**
    	 * Also called by the order-status listener of getOrderTranx, together with
    	 * completedGetMcAnOrderSuccess for the same order.
    	 */
    	void completedGetUserOrderHistorySuccess(ArrayList<TransactionModel> userOrderHistory);
    	void completedGetUserOrderHistoryFail(Map<String,String> message);    	
    	/**
    	 * Reached by the best-rate, P2P rate and currency-option listeners. The currency-option
    	 * call passes an empty map and leaves its amounts in p2pDenom.
    	 */
    	void completedPostBestRateSuccess(Map<String,String> message);
    	void completedPostBestRateFail(Map<String,String> message);    	
    
    	
    	void completedPostMcImgSuccess(Map<String,String> message);
    	void completedPostMcImgFail(Map<String,String> message);
    	void completedGetMcViewUserKycSuccess(Map<String,String> message);
    	void completedGetMcViewUserKycFail(Map<String,String> message);
    	void completedPostMcOrderStatusSuccess(Map<String,String> message);
        void completedPostMcOrderStatusFail(Map<String,String> message);
    	void completedGetPaymentApiSettingsSuccess(Map<String,String> message);
        void completedGetPaymentApiSettingsFail(Map<String,String> message);
    	void completedGetMcOrderHistorySuccess(ArrayList<McOrderModel> orders);
        void completedGetMcOrderHistoryFail(Map<String,String> message);
    	/**
    	 * Called by getMcAnOrderSuccessListener and also by the order-status listener of
    	 * getOrderTranx.
    	 */
    	void completedGetMcAnOrderSuccess(McOrderModel order);
        void completedGetMcAnOrderFail(Map<String,String> message);
        
        /**
         * Reached only from the nearby-ATM listener; its success path uses
         * completedGetServerSuccess(JSONArray).
         */
        void completedGetATMDetailsFail(Map<String,String> message);
    }
}
