package org.app.mbooster.data;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.app.mbooster.model.AddressModel;
import org.app.mbooster.model.BranchModel;
import org.app.mbooster.model.CompanyPayment;
import org.app.mbooster.model.ExchangeRatesModel;
import org.app.mbooster.model.ReviewModel;
import org.app.mbooster.util.ConstantFunction;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds and queues the app's REST and Places requests on one static Volley queue, and answers
 * each through a CompletedDataProcess callback. The queue and searchType are static, so every
 * instance shares them.
 */
public class RequestData {


    private static RequestQueue queue;

    /**
     * This is static, so a value set from any instance applies to every later getSearchResult
     * call.
     */
    public static int searchType = 2;

    /*
    POST address update (sent as PUT through the method override header)
     */
    public void postUpdateAddress(Map<String, String> data, final CompletedDataProcess completedDataProcess) {

        try {

            JSONObject jsonObject = new JSONObject();
            JSONObject addressJsonObject = new JSONObject();

            Iterator it = data.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry)it.next();
                // Every entry except "id" is copied into the body, including "user_id", which also
                // forms the URL path.
                if (!pair.getKey().equals("id")) {
                    addressJsonObject.put((String)pair.getKey(), (String)pair.getValue());
                }
            }

            // The body shape is {"Address":{...}}, holding the copied entries.
            jsonObject.put("Address", addressJsonObject);


            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://api.exchange.example/v1/addresses/" + data.get("user_id"),
                    jsonObject,
                    postUpdateAddressSuccessListener(completedDataProcess),
                    reqErrorListener())
            {
                // getHeaders runs when Volley performs the request, not when it is built, so the
                // token is read at send time. The address endpoints read key_user_access_token,
                // and the other methods read key_access_token.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError
                {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + LocalData.getInstance().loadStringData("key_user_access_token"));
                    headers.put("X-HTTP-Method-Override", "PUT");

                    return checkParams(headers);
                }
            };

            // A 60-second timeout with zero retries means a slow reply fails once instead of being
            // sent again, so Volley never repeats a POST. The backoff multiplier has no effect
            // when there are no retries.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Every request from this class carries the same tag, so a single queue.cancelAll with
            // that tag cancels all pending requests at once.
            jsonObjectRequest.setTag("Moneybay");

            // queue is static and shared by all instances, and it must be set before any request
            // method runs. In this method a null queue is caught below. In methods without a try
            // block, the NullPointerException reaches the caller.
            queue.add(jsonObjectRequest);

        } catch (Exception e) {

            // Errors while building the JSON body or queuing end here. No request is sent, and
            // neither completedDataProcess callback runs.
            e.printStackTrace();
        }
    }

    private com.android.volley.Response.Listener<JSONObject> postUpdateAddressSuccessListener(final RequestData.CompletedDataProcess completedDataProcess) {
        return new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    // A null result would throw when unboxed by if (success). The catch below then
                    // reports the same failure as a false success.
                    Boolean success = getJsonDataBoolean(response, "success");
                    JSONObject dataJsonObject = getJsonObject(response, "data");

                    ConstantFunction.shlg("postUpdateAddress " + response.toString());

                    // This branch runs only on a 2xx reply. Volley routes HTTP error statuses to
                    // reqErrorListener, so a false success here comes from the body itself.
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

                    // Any parse failure or missing field produces the same error map as a false
                    // success, so callers cannot tell the two apart. status is always "1".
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

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag("Moneybay");

        queue.add(stringRequest);
    }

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

                        // An empty list counts as success here. Search results and reviews, by
                        // contrast, report an empty data array as a failure.
                        if (dataJsonArray.length() > 0) {

                            int arrayCount = -1;

                            // The anonymous TypeToken subclass keeps ArrayList<AddressModel> at
                            // runtime. ArrayList.class alone would lose the element type to
                            // erasure.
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

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.exchange.example/v1/users/forgot-password",
                postForgetPasswordSuccessListener(completedDataProcess),
                reqErrorListener())
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                // Volley sends getParams as a form-URL-encoded body, whereas resend activation
                // sends JSON. inputEmail is final because this anonymous class captures it.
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

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag("Moneybay");

        queue.add(stringRequest);
    }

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
                        // The 422 checked here is the status field inside data, not the HTTP
                        // status. An HTTP 422 reply would go to reqErrorListener and never reach
                        // this listener.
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

        try {

            JSONObject jsonObject = new JSONObject();
            JSONObject resendActivation = new JSONObject();

            resendActivation.put("email", inputEmail);

            // The body shape is {"ResendActivation":{"email":...}}.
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

            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            jsonObjectRequest.setTag("Moneybay");

            queue.add(jsonObjectRequest);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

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

                        // Here 422 means the account is already active, unlike postForgetPassword,
                        // where the same code means an invalid email.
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

        // A searchType of 2 takes the country code from ConstantData.Currency2.id, and any other
        // value takes it from the selected location. The same searchType is also sent as
        // branchType, so the two query fields always change together.
        String ccode = searchType != 2 ? ConstantData.SelectedLocationModel.ccode : ConstantData.Currency2.id;

        String URL_PARAM_01 = "currFrom=" + data.get("currency_1") + "&currTo=" + data.get("currency_2");
        // Values are appended as they stand, without URL encoding, so each must already be
        // query-safe. A missing map key is appended as the text "null". Example:
        // lat=1.3&long=103.8&currFrom=USD&currTo=EUR&branchType=2&countryIso=<ccode>&amount=100&expand=company.
        String URL_PARAM = "lat=" + data.get("latitude") +
                           "&long=" + data.get("longitude") +
                           "&currFrom=" + data.get("currency_1") +
                           "&currTo=" + data.get("currency_2") +
                           "&branchType=" + searchType +
                           "&countryIso=" + ccode +
                           "&amount=" + data.get("amount") +
                           "&expand=company";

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

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag("Moneybay");

        queue.add(stringRequest);
    }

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

                        // No branches found is a failure named "No result", distinct from the
                        // "Data error" name used when the reply itself fails, so callers can tell
                        // the cases apart by name.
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


    public void getNearbyATM(String latitude, String longitude, final CompletedDataProcess completedDataProcess) {

        DeviceInfo.prtlg("https://maps.googleapis.com/maps/api/place/nearbysearch/json?" + "location=" + latitude + "," + longitude + "&radius=5000");

        // The Places radius is in metres, so 5000 is 5 km, and only bank-type places are returned.
        // getGTrips uses 30000, which is 30 km, with no type filter.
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

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag("Moneybay");

        queue.add(stringRequest);
    }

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

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag("Moneybay");

        queue.add(stringRequest);
    }


    public void getBranchDetails(String branchId, final CompletedDataProcess completedDataProcess) {

        DeviceInfo.prtlg("https://api.exchange.example/v1/branches/" + branchId + "?expand=exchangeRates,company,companyPayments");

        // The listener reads exactly the expanded keys exchangeRates, company and companyPayments.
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

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag("Moneybay");

        queue.add(stringRequest);
    }




    private com.android.volley.Response.Listener<String> getATMsSuccessListener(final CompletedDataProcess completedDataProcess) {
        return new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    DeviceInfo.prtlg(response);

                    JSONObject responseJsonObject = new JSONObject(response);

                    // getJSONArray throws when "results" is absent, which sends the reply to the
                    // fail callback. An empty results array is passed on as success.
                    JSONArray results = responseJsonObject.getJSONArray("results");

                    // The raw results array reaches the caller unparsed, through the same success
                    // callback used by getGTripsSuccessListener.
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


                        // An empty exchangeRates array is reported as a failure, so thumb and
                        // payment data are not delivered for such a branch either.
                        if (exchangeRatesJsonArray.length() > 0) {

                            int arrayCount = -1;

                            Type listType = new TypeToken<ArrayList<ExchangeRatesModel>>(){}.getType();
                            ArrayList<ExchangeRatesModel> exchangeRatesModelArrayList = jsonArrayConverter(exchangeRatesJsonArray, arrayCount, ExchangeRatesModel.class, listType);
                            String thumb = getJsonDataString(dataJsonObject, "thumb");
                            // Only the exact string "1" counts as enabled. "1" gives true, while
                            // "0", "" or "true" give false.
                            Boolean companyPaymentStatus = getJsonDataString(getJsonObject(dataJsonObject, "company"), "payment_status").equals("1");

                            JSONArray companyPaymentsJsonArray = getJsonArray(dataJsonObject, "companyPayments");
                            CompanyPayment companyPayment = new CompanyPayment();

                            // Only the first entry of companyPayments is read. With no entries,
                            // the CompanyPayment is still passed, with its fields left as the
                            // constructor sets them.
                            if (companyPaymentsJsonArray.length() > 0) {

                                // getJSONObject(0) throws if the first entry is not an object, and
                                // the catch below turns that into a branch details failure.
                                JSONObject companyPaymentsJsonObject = companyPaymentsJsonArray.getJSONObject(0);

                                companyPayment.id = getJsonDataString(companyPaymentsJsonObject, "id");
                                companyPayment.paymentId = getJsonDataString(companyPaymentsJsonObject, "payment_id");
                                companyPayment.vendor = getJsonDataString(companyPaymentsJsonObject, "vendor");
                                // The server field client_id is stored as collectionKey.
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

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag("Moneybay");

        queue.add(stringRequest);
    }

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

                        // No reviews is a failure named "No review", as opposed to "Data error".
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

}
