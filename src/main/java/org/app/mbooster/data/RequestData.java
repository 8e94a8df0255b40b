package org.app.mbooster.data;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tlslaj.nativeweb.R;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.app.mbooster.MainApplication;
import org.app.mbooster.model.CitiesModel;
import org.app.mbooster.model.CountryModel;
import org.app.mbooster.model.CurrencyModel;
import org.app.mbooster.model.P2PCurrencyModel;
import org.app.mbooster.model.PostcodeModel;
import org.app.mbooster.model.StateModel;
import org.app.mbooster.model.UserModel;
import org.app.mbooster.util.ConstantFunction;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton front for the app's REST calls. Every request is queued on one shared Volley queue
 * with the tag "WalletApp", and each result is reported back through the CompletedDataProcess the
 * caller passes in.
 */
public class RequestData {

    /**
     * Static, but assigned again every time the constructor runs. Every request below goes through
     * whichever queue was assigned last.
     */
    private static RequestQueue queue;
    private static RequestData requestData;
    private Gson gson;

    public static int searchType = 2;
    public static ArrayList<Integer> p2pDenom = new ArrayList<>();
    private Map<String, String> orderListResponseHeader;

    public RequestData() {
        gson = new Gson();
        orderListResponseHeader = new HashMap<>();
        queue = MyVolley.getRequestQueue(MainApplication.getInstance());
    }

    /**
     * Builds the instance on the first call and returns that same instance afterwards. The queue
     * is created in the constructor, so it exists from the first call onward.
     */
    public static RequestData getInstance() {
        if (requestData == null) {
            requestData = new RequestData();
        }
        return requestData;
    }

    /**
     * Form-encoded POST of client_id, client_secret and device_id. Transport and HTTP errors go to
     * reqErrorListener(), which is given no completedDataProcess. So completedPostAccessTokenFail
     * is only reached for a reply that has arrived but cannot be used.
     */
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
                Map<String, String> params = new HashMap<>();
                params.put("client_id", MainApplication.getInstance().getResources().getString(R.string.client_id));
                params.put("client_secret", MainApplication.getInstance().getResources().getString(R.string.client_secret));
                params.put("device_id", uniqueId);
                return checkParams(params);
            }
        };
        // With zero retries the 1.0 backoff multiplier is never applied. A slow server fails once,
        // after 60000 ms, and the request is not sent again.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000, // 60 seconds
                0,
                1.0F)); //block multiple attempts
        // The shared tag lets RequestQueue.cancelAll("WalletApp") drop every pending request from
        // this class in one call.
        postRequest.setTag("WalletApp");
        queue.add(postRequest);
    }

    private Response.Listener<String> postAccessTokenSuccessListener(final CompletedDataProcess completedDataProcess) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseObj = new JSONObject(response);
                    // If this yields null, unboxing it in the if below throws. The catch then
                    // reports the same "Data error" map as an explicit success=false.
                    Boolean success = getJsonDataBoolean(responseObj, "success");
                    // success == true -> no error
                    if (success) {
                        JSONObject data = getJsonObject(responseObj, "data");
                        String accessToken = getJsonDataString(data, "access_token");
                        // The token is only handed to the caller and is not stored here. Every
                        // other request in this class reads it from LocalData under
                        // "key_access_token", so the caller must save it there before sending
                        // them.
                        completedDataProcess.completedPostAccessTokenSuccess(accessToken);
                    } else {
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

    /**
     * Reads the payment service settings and returns a map with exactly two keys, "collection_id"
     * and "api_key".
     */
    public void getPaymentApiSettings(final CompletedDataProcess completedDataProcess) {
        DeviceInfo.prtlg("https://api.walletapp.example/v1/settings/list?parameter=payment_service.billplz");
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://api.walletapp.example/v1/settings/list?parameter=payment_service.billplz",
                getPaymentApiSettingsSuccessListener(completedDataProcess),
                reqErrorListener()
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Volley calls getHeaders() when it dispatches the request, not when the request
                // is created. The bearer token is therefore whatever is stored at send time, so a
                // token saved after this method returns is still used.
                params.put("Authorization",
                        "Bearer " + LocalData.getInstance().loadStringData("key_access_token"));
                return checkParams(params);
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000, // 60 seconds
                0,
                1.0F)); //block multiple attempts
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
                        JSONObject data = getJsonObject(obj, "data");
                        // The expected reply shape is data.collection_id.value and
                        // data.api_key.value. A missing level throws and ends in
                        // completedGetPaymentApiSettingsFail.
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

    /**
     * On a good reply the postcode list is written to LocalData under "key_postcode_register_list"
     * rather than passed to a success callback. Readers must load it from there.
     */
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
                60000, // 60 seconds
                0,
                1.0F)); //block multiple attempts
        stringRequest.setTag("WalletApp");
        queue.add(stringRequest);
    }

    /**
     * Same flow as getPostcode. The parsed cities are written to LocalData under
     * "key_cities_register_list".
     */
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
                60000, // 60 seconds
                0,
                1.0F)); //block multiple attempts
        stringRequest.setTag("WalletApp");
        queue.add(stringRequest);
    }
    /**
     * Same flow as getPostcode. The parsed states are written to LocalData under
     * "key_state_register_list".
     */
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
                60000, // 60 seconds
                0,
                1.0F)); //block multiple attempts
        stringRequest.setTag("WalletApp");
        queue.add(stringRequest);
    }




    /**
     * Unlike the postcode, city and state lookups, this passes the parsed countries straight to
     * completedGetCountryRegisterSuccess and stores nothing.
     */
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
                60000, // 60 seconds
                0,
                1.0F)); //block multiple attempts
        stringRequest.setTag("WalletApp");
        queue.add(stringRequest);
    }

    private Response.Listener<String> getPostcodeSuccessListener(final CompletedDataProcess completedDataProcess) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    Boolean success = getJsonDataBoolean(json, "success");
                    if (success) {
                        JSONArray array = getJsonArray(json, "data");
                        // An empty data array is not stored, so any list saved earlier under this
                        // key stays in place.
                        if (array.length() > 0) {
                            Type type = new TypeToken<ArrayList<PostcodeModel>>(){}.getType();
                            // The TypeToken keeps the element type ArrayList<PostcodeModel> at
                            // runtime, which a plain class literal cannot express for a generic
                            // list.
                            ArrayList<PostcodeModel> list = jsonArrayConverter(array, -1, PostcodeModel.class, type);
                            // Stored as a Gson JSON string. Reading it back needs the same
                            // ArrayList<PostcodeModel> TypeToken to recover typed elements.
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
                        // An empty data array leaves any previously saved city list untouched.
                        if (array.length() > 0) {
                            Type type = new TypeToken<ArrayList<CitiesModel>>(){}.getType();
                            ArrayList<CitiesModel> list = jsonArrayConverter(array, -1, CitiesModel.class, type);
                            // Read this back with the ArrayList<CitiesModel> TypeToken used above.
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
                        // An empty data array leaves any previously saved state list untouched.
                        if (array.length() > 0) {
                            Type type = new TypeToken<ArrayList<StateModel>>(){}.getType();
                            ArrayList<StateModel> list = jsonArrayConverter(array, -1, StateModel.class, type);
                            // Read this back with the ArrayList<StateModel> TypeToken used above.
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
                        // An empty list is reported as a failure named "No country", so a success
                        // callback always receives at least one country.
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
    /**
     * Returns every currency. An empty result is treated as a failure, see
     * getCurrencySuccessListener.
     */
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
                60000, // 60 seconds
                0,
                1.0F)); //block multiple attempts
        stringRequest.setTag("WalletApp");
        queue.add(stringRequest);
    }

    /**
     * Country selection: when "key_id" is non-empty, the countrycode comes from the saved user
     * profile; otherwise "MY" is sent. A saved "key_user_profile" must therefore exist whenever
     * "key_id" is set.
     */
    public void getSupportedCurrency(final CompletedDataProcess completedDataProcess) {
        // The profile is parsed on every call, before the "key_id" check, even when the "MY"
        // default ends up being used.
        UserModel model = new Gson().fromJson(LocalData.getInstance().loadStringData("key_user_profile"), UserModel.class);
        String country;
        if(!LocalData.getInstance().loadStringData("key_id").equalsIgnoreCase("")) {
            country = model.countrycode;
        }else{
            country = "MY";
        }
        // the authorization header holds the access token, so only the URL is logged
        DeviceInfo.prtlg("https://api.walletapp.example/v1/currencies");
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
                60000, // 60 seconds
                0,
                1.0F)); //block multiple attempts
        stringRequest.setTag("WalletApp");
        queue.add(stringRequest);
    }

    private Response.Listener<String> getSupportedCurrencySuccessListener(final CompletedDataProcess completedDataProcess) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    Boolean success = getJsonDataBoolean(json, "success");
                    // Starts empty so that the list variable holds a value on every path before it
                    // is reassigned.
                    ArrayList<P2PCurrencyModel> list = new ArrayList<>();
                    if (success) {
                        JSONArray array = getJsonArray(json, "data");
                        // Both branches end in completedGetSupportedCurrencySuccess. An empty data
                        // array therefore reaches the caller as whatever jsonArrayConverter
                        // returns for an empty array, not as a failure. Only success=false or an
                        // exception reach completedGetSupportedCurrencyFail.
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

    /**
     * Stricter than the supported-currency listener. An empty data array is reported through
     * completedGetCurrencyFail as "No currency", so a success callback always receives at least
     * one CurrencyModel.
     */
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

}
