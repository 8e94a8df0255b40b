/*
 * Sends the shop's HTTP API calls through a shared Volley queue and turns the JSON replies into
 * model objects, which it hands to a callback supplied by the caller. Callers take the lazily
 * created instance and call callAPI with a short tag. The switch in callAPI passes the call to a
 * private builder. Each builder assembles the URL (often with a query suffix from getAllParams)
 * and a POST body passed through checkParams, sets a single-attempt retry policy and a common tag,
 * then enqueues the request. Each reply reaches the listener made for its request; the listener
 * parses it with getJsonData or getJsonArray, reports through CompletedDataProcess and dismisses
 * the app-wide progress dialog. Network errors go to one of two error listeners.
 */
package org.app.mbooster.data;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.app.mbooster.MainApplication;
import org.app.mbooster.model.AddressModel;
import org.app.mbooster.model.BannerModel;
import org.app.mbooster.model.BranchModel;
import org.app.mbooster.model.CatMenuModel;
import org.app.mbooster.model.CompanyPayment;
import org.app.mbooster.model.CountryModel;
import org.app.mbooster.model.CurrencyModel;
import org.app.mbooster.model.ExchangeRatesModel;
import org.app.mbooster.model.FeaturedModel;
import org.app.mbooster.model.McOrderModel;
import org.app.mbooster.model.OptionalModel;
import org.app.mbooster.model.ReviewModel;
import org.app.mbooster.model.TransactionModel;
import org.app.mbooster.model.UserModel;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callers reach one shared instance through getInstance, but the request queue is a static field,
 * so every instance enqueues into the same queue.
 */
public class Data {

    /**
     * Tags that callAPI switches on; each value picks exactly one case, and a tag outside this set
     * makes callAPI do nothing.
     */
    public static final short API_GETBANNER = 41;
    public static final short API_GET_FEATURED = 42;
    public static final short API_GET_LATEST = 52;
    public static final short API_GET_CAT_MENU = 43;
    public static final short API_USER_LOGIN = 44;
    public static final short API_MOBILE_PHONE = 45;
    public static final short API_GET_POINTS = 46;
    public static final short API_CART_COUNT = 47;
    public static final short API_SEARCH = 48;
    public static final short API_SUBBANNER = 49;
    public static final short API_OPTIONAL_CART = 50;
    public static final short API_ADD_CART = 51;


    /**
     * Holds the instance returned by getInstance; it stays null until the first call.
     */
    private static Data mData;
    /**
     * Public and static, and reassigned every time the constructor runs; every builder below adds
     * its request here.
     */
    public static RequestQueue queue;

    /**
     * Fetches the queue from MyVolley using the application instance. Because the field is static,
     * a direct new Data() also replaces the queue used by the singleton.
     */
    public Data() {
        queue = MyVolley.getRequestQueue(MainApplication.getInstance());
    }

    /**
     * Returns the cached instance, or creates and caches it on the first call; creating it is also
     * what first sets the shared queue.
     */
    public static Data getInstance() {
        if (mData != null) {
            return mData;
        } else {
            mData = new Data();
            return mData;
        }
    }

    /**
     * Callback contract that callers must implement in full. The listeners in this class call only
     * the banner, featured, category menu, login, mobile, points, cart count, add cart and
     * optional methods; each listener calls its success or fail method at most once.
     */
    public interface CompletedDataProcess {

        void completedPostMcImgSuccess(Map<String, String> resultMap);

        void completedPostMcImgFail(Map<String, String> errorMap);

        void completedPostMcOrderStatusSuccess(Map<String, String> resultMap);

        void completedPostMcOrderStatusFail(Map<String, String> errorMap);

        void completedGetOrderNoSuccess(String orderNo);
        void completedGetOrderNoFail(Map<String, String> errorMap);
        void completedGetBranchListFromUserSuccess(ArrayList<BranchModel> modelList);
        void completedGetBranchListFromUserFail(Map<String, String> errorMap);
        void completedPostBestRateSuccess(Map<String, String> resultMap);
        void completedPostBestRateFail(Map<String, String> errorMap);
        void completedPostCreateBillSuccess(Map<String, String> resultMap);
        void completedPostCreateBillFail(String message);
        void completedGetBillSuccess(Map<String, String> resultMap);
        void completedGetBillFail(String message);
        void completedGetUserProfileSuccess(UserModel model);
        void completedGetUserProfileFail(Map<String, String> errorMap);
        void completedGetPaymentApiSettingsSuccess(Map<String, String> resultMap);
        void completedGetPaymentApiSettingsFail(Map<String, String> errorMap);
        void completedPostVerifyPromoCodeSuccess(Map<String, String> resultMap);
        void completedPostVerifyPromoCodeFail(Map<String, String> errorMap);
        void completedGetPointsSuccess(Map<String, String> pointsMap);

        void completedGetPointsFail(String message);

        void completedGetCartCountSuccess(String cartCount);

        void completedGetCartCountFail(String message);

        void completedPostForgetPasswordSuccess(String message);

        void completedPostForgetPasswordFail(String message);

        void completedPostUpdatePasswordSuccess(String message);

        void completedPostUpdatePasswordFail(String message);

        void completedPostDeviceDetailsSuccess(String message);

        void completedPostDeviceDetailsFail(Map<String, String> errorMap);

        void completedPostAccessTokenSuccess(String message);

        void completedPostAccessTokenFail(Map<String, String> errorMap);

        void completedPostUserRegSuccess(Map<String, String> responseMap);

        void completedPostUserRegFail(Map<String, String> errorMap);

        void completedPostResendActivationSuccess(String message);

        void completedPostResendActivationFail(String message);

        void completedGetCountryRegisterSuccess(ArrayList<CountryModel> modelList);

        void completedGetCountryRegisterFail(Map<String, String> errorMap);

        void completedPostUserEmailLoginSuccess(Map<String, String> reqMap);

        void completedPostUserEmailLoginFail(Map<String, String> errorMap);

        void completedPostSocialEmailLoginSuccess(Map<String, String> reqMap);

        void completedPostSocialEmailLoginFail(Map<String, String> errorMap);

        void completedPostContactUsSuccess(String message);

        void completedPostContactUsFail(String message);

        void completedGetAddressListSuccess(ArrayList<AddressModel> modelList);

        void completedGetAddressListFail(Map<String, String> errorMap);

        void completedPostUpdateAddressSuccess(String message);

        void completedPostUpdateAddressFail(Map<String, String> errorMap);

        void completedPostCreateNewAddressSuccess(String message);

        void completedPostCreateNewAddressFail(Map<String, String> errorMap);

        void completedGetGlobalIpAddressSuccess(String ipAddress);

        void completedGetGlobalIpAddressFail(String message);

        void completedPostUpdateOrderSuccess(String message);

        void completedPostUpdateOrderFail(Map<String, String> errorMap);

        void completedGetUserOrderHistorySuccess(ArrayList<TransactionModel> modelList);

        void completedGetUserOrderHistoryFail(Map<String, String> errorMap);

        void completedGetMcOrderHistorySuccess(ArrayList<McOrderModel> modelList);

        void completedGetMcOrderHistoryFail(Map<String, String> errorMap);

        void completedGetMcAnOrderSuccess(McOrderModel orderModel);

        void completedGetMcAnOrderFail(Map<String, String> errorMap);

        void completedGetMcViewUserKycSuccess(Map<String, String> reqMap);

        void completedGetMcViewUserKycFail(Map<String, String> errorMap);

        void completedGetCurrencySuccess(ArrayList<CurrencyModel> modelList);

        void completedGetCurrencyFail(Map<String, String> errorMap);

        void completedGetBranchDetailsSuccess(ArrayList<ExchangeRatesModel> modelList,String paymentId,Boolean btnEnabled, CompanyPayment model);

        void completedGetBranchDetailsFail(Map<String, String> errorMap);

        void completedGetSearchResultSuccess(ArrayList<BranchModel> modelList);

        void completedGetSearchResultFail(Map<String, String> errorMap);

        void completedGetBranchReviewsSuccess(ArrayList<ReviewModel> modelList);

        void completedGetBranchReviewsFail(Map<String, String> errorMap);

        void completedPostSendSmsTacSuccess(String message);

        void completedPostSendSmsTacFail(Map<String, String> errorMap);

        void completedPostUpdateMobileSuccess(String message);

        void completedPostUpdateMobileFail(String message);

        void completedPostMakeOrderSuccess(TransactionModel model, String message);

        void completedPostMakeOrderFail(String message);

        void completedPostUserProfileUpdateSuccess(Map<String, String> reqMap);

        void completedPostUserProfileUpdateFail(Map<String, String> errorMap);

        void completedGetBannerSuccess(ArrayList<BannerModel> modelList);

        void completedGetBannerFail(String message);

        void completedGetFeaturedSuccess(ArrayList<FeaturedModel> modelList);

        void completedGetFeaturedFail(String message);

        void completedGetCatMenuSuccess(ArrayList<CatMenuModel> modelList);

        void completedGetCatMenuFail(String message);

        void completedGetLoginSuccess(Map<String, String> pointsMap);

        void completedGetLoginFail(String message);

        void completedGetMobileSuccess(ArrayList<FeaturedModel> modelList);

        void completedGetMobileFail(String message);

        void completedAddCartSuccess(String status,String message);

        void completedAddCartFail(String message);

        void completedOptionalSuccess(ArrayList<OptionalModel> optionalList,String status);

        void completedOptionalFail(String message);


    }


    /**
     * Sends keyword, tag_id and user_id as a query suffix; replies go to the search listener and
     * network errors go to the listener that reports through completedGetLoginFail.
     */
    private void getSearchV1(Map<String, String> reqMap, final CompletedDataProcess res) {
        final Map<String, String> params = new HashMap<>();

        String searchTxt = reqMap.get("keyword");
        String cat_id = reqMap.get("tag_id");
        String user_id = reqMap.get("user_id");

        params.put("keyword", searchTxt);
        params.put("tag_id", cat_id);
        params.put("user_id", user_id);


        // getAllParams starts its result with an ampersand and skips empty values. With keyword
        // "tv", tag_id "" and user_id "7", the suffix is "&keyword=tv&user_id=7&", in HashMap
        // order, appended straight after the path.
        String url = "https://shop-api.example/api/webr=item/search" + getAllParams(params);
        // getParams returns an empty map, so the POST body carries nothing.
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, getSearchSuccessListener(res), reqErrorListener(res)) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params = checkParams(params);
                return params;
            }
        };
        int socketTimeout = ConstantData.SERVER_TIMEOUT_MS;
        // No retries and a backoff multiplier of 1 give exactly one attempt, which fails once
        // SERVER_TIMEOUT_MS passes without a reply.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
        postRequest.setRetryPolicy(policy);
        // The shared tag lets queue.cancelAll("MBooster") drop every pending request made by this
        // class in one call.
        postRequest.setTag("MBooster");
        queue.add(postRequest);
    }

    /**
     * Reads the user id from the "id" key but sends it as user_id; a missing id means no request
     * is sent.
     */
    private void getCartCountV1(Map<String, String> reqMap, final CompletedDataProcess res) {
        final Map<String, String> params = new HashMap<>();

        String user_id = reqMap.get("id");
        params.put("user_id", user_id);

        // Returning here sends nothing and fires no callback, so a caller waiting on
        // completedGetCartCount hears nothing back.
        if (reqMap.get("id") == null) {
            return;
        }

        // The literal question mark plus the leading ampersand from getAllParams gives, for id
        // "7", "...count?&user_id=7&".
        String url = "https://shop-api.example/api/web/cart/count?" + getAllParams(params);
        // The plain error listener only dismisses the dialog, so on a network failure no fail
        // callback reaches the caller.
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, getCartCountSuccessListener(res), reqErrorListener()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params = checkParams(params);
                return params;
            }
        };
        int socketTimeout = ConstantData.SERVER_TIMEOUT_MS;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
        postRequest.setRetryPolicy(policy);
        postRequest.setTag("MBooster");
        queue.add(postRequest);
    }

    /**
     * Same pattern as the cart count request: a missing "id" means no request and no callback. The
     * reply is read as an object with "point" and "value" fields.
     */
    private void getPointsV1(Map<String, String> reqMap, final CompletedDataProcess res) {
        final Map<String, String> params = new HashMap<>();

        String user_id = reqMap.get("id");
        params.put("user_id", user_id);

        if (reqMap.get("id") == null) {
            return;
        }

        String url = "https://shop-api.example/api/web/credit/getCurrPoint?" + getAllParams(params);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, getPointsSuccessListener(res), reqErrorListener()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params = checkParams(params);
                return params;
            }
        };
        int socketTimeout = ConstantData.SERVER_TIMEOUT_MS;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
        postRequest.setRetryPolicy(policy);
        postRequest.setTag("MBooster");
        queue.add(postRequest);
    }

    /**
     * Requests a category listing; "id" is the category and must be present, while an empty
     * user_id is simply left out of the suffix.
     */
    private void getMobileV1(Map<String, String> reqMap, final CompletedDataProcess res) {
        final Map<String, String> params = new HashMap<>();

        String cat_id = reqMap.get("id");
        String user_id = reqMap.get("user_id");
        params.put("id", cat_id);
        params.put("user_id", user_id);

        // The check comes after the map is filled, so the earlier puts cost nothing when the
        // method returns here.
        if (reqMap.get("id") == null) {
            return;
        }

        String url = "https://shop-api.example/api/webr=category/Listing" + getAllParams(params);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, getMobileSuccessListener(res), reqErrorListener()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params = checkParams(params);
                return params;
            }
        };
        int socketTimeout = ConstantData.SERVER_TIMEOUT_MS;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
        postRequest.setRetryPolicy(policy);
        postRequest.setTag("MBooster");
        queue.add(postRequest);
    }


    /**
     * The caller's map becomes the POST body itself, so the caller must supply every login field
     * under the keys the server expects; an absent "email" sends nothing.
     */
    private void getLoginV1(final Map<String, String> params, final CompletedDataProcess res) {


        if (params.get("email") == null) {
            return;
        }

        // The expand parameter asks for related records in the same reply; %2C is a URL-encoded
        // comma separating profile, addresses, authAssignment and branches.
        String url = "https://shop-api.example/api/web/v1/auth/login" + "?expand=profile%2Caddresses%2CauthAssignment%2Cbranches";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                getLoginSuccessListener(res),
                reqErrorListener(res)) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // checkParams rewrites null values to "" in the caller's own map, so the caller
                // sees that change once Volley asks for the body.
                return checkParams(params);
            }
        };
        int socketTimeout = ConstantData.SERVER_TIMEOUT_MS;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
        postRequest.setRetryPolicy(policy);
        postRequest.setTag("MBooster");
        queue.add(postRequest);
    }

    /**
     * Takes no inputs; the body is an empty map and the reply must be a top-level JSON array of
     * categories.
     */
    private void getCatMenuV1(final CompletedDataProcess res) {
        String url = "https://shop-api.example/api/webr=category/getList";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, getCatMenuSuccessListener(res), reqErrorListener()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params = checkParams(params);
                return params;
            }
        };
        int socketTimeout = ConstantData.SERVER_TIMEOUT_MS;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
        postRequest.setRetryPolicy(policy);
        postRequest.setTag("MBooster");

        queue.add(postRequest);
    }


    /**
     * Shared by the featured and latest tags; lastURL is appended as is, so
     * "r=item/featuredProduct" yields ".../api/webr=item/featuredProduct".
     */
    private void getFeaturedV1(final CompletedDataProcess res,String lastURL) {

        String url = "https://shop-api.example/api/web" + lastURL;
        // Replies use the V2 listener, which expects an object with a "value" array.
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, getFeaturedV2SuccessListener(res), reqErrorListener()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params = checkParams(params);
                return params;
            }
        };
        int socketTimeout = ConstantData.SERVER_TIMEOUT_MS;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
        postRequest.setRetryPolicy(policy);
        postRequest.setTag("MBooster");

        queue.add(postRequest);
    }

    /**
     * Posts an item to the cart. The item id goes into the path and the other fields go both into
     * the query and the body; the caller's "attribute" value is sent as attr_id.
     */
    private void getAddCartV1(final Map<String, String> params, final CompletedDataProcess res) {

        // Any throwable raised while building or enqueueing is swallowed, so the request is not
        // sent and no callback fires.
        try {

            Map<String, String> queryParams = new HashMap<>();
            queryParams.put("user_id", params.get("user_id"));
            queryParams.put("quantity", params.get("quantity"));
            queryParams.put("attr_id", params.get("attribute"));


            // With itemid "55", user_id "7", quantity "2" and attribute "3", the URL becomes
            // ".../cart/add/55&user_id=7&quantity=2&attr_id=3&", with key order set by the
            // HashMap.
            String url = "https://shop-api.example/api/web/cart/add/"+params.get("itemid")+Data.getAllParams(queryParams);
            StringRequest postRequest = new StringRequest(Request.Method.POST, url, getAddCartSuccessListener(res), reqErrorListener()) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // The body is built when Volley asks for it, so it reads the caller's map at
                    // send time rather than at enqueue time.
                    Map<String, String> bodyParams = new HashMap<String, String>();
                    bodyParams.put("user_id", params.get("user_id"));
                    bodyParams.put("quantity", params.get("quantity"));
                    bodyParams.put("attr_id", params.get("attribute"));
                    bodyParams = checkParams(bodyParams);
                    return bodyParams;
                }
            };
            int socketTimeout = ConstantData.SERVER_TIMEOUT_MS;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
            postRequest.setRetryPolicy(policy);
            postRequest.setTag("MBooster");
            queue.add(postRequest);
        } catch (Throwable t) {
        }
    }


    /**
     * Fetches the selectable attributes of one item: itemid goes into the path and user_id into
     * the query and body. Failures during building are swallowed as in the add-cart request.
     */
    private void getOptionalV1(final Map<String, String> params, final CompletedDataProcess res) {

        try {

            Map<String, String> queryParams = new HashMap<>();
            queryParams.put("user_id", params.get("user_id"));
            String url = "https://shop-api.example/api/web/item/getAttributes/"+params.get("itemid")+Data.getAllParams(queryParams);

            StringRequest postRequest = new StringRequest(Request.Method.POST, url, getOptionalSuccessListener(res), reqErrorListener()) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> bodyParams = new HashMap<String, String>();
                    bodyParams.put("user_id", params.get("user_id"));
                    bodyParams = checkParams(bodyParams);
                    return bodyParams;
                }
            };
            int socketTimeout = ConstantData.SERVER_TIMEOUT_MS;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
            postRequest.setRetryPolicy(policy);
            postRequest.setTag("MBooster");
            queue.add(postRequest);
        } catch (Throwable t) {
        }
    }





    /**
     * Requests the same listing endpoint as getMobileV1 but parses the reply as one category
     * banner. The caller's "mainCatId" is sent as id, and user_id goes only into the query.
     */
    private void getSubBannerV1(final Map<String, String> params, final CompletedDataProcess res) {

        try {

            Map<String, String> queryParams = new HashMap<>();
            queryParams.put("id", params.get("mainCatId"));
            queryParams.put("user_id", params.get("user_id"));
            // getAllParams leaves out empty values here as well, so a blank mainCatId produces a
            // URL with no id at all.
            String url = "https://shop-api.example/api/webr=category/Listing" + Data.getAllParams(queryParams);

            StringRequest postRequest = new StringRequest(Request.Method.POST, url, getSubBannerSuccessListener(res), reqErrorListener()) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> bodyParams = new HashMap<String, String>();
                    bodyParams.put("id", params.get("mainCatId"));
                    bodyParams = checkParams(bodyParams);
                    return bodyParams;
                }
            };
            int socketTimeout = ConstantData.SERVER_TIMEOUT_MS;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
            postRequest.setRetryPolicy(policy);
            postRequest.setTag("MBooster");
            queue.add(postRequest);
        } catch (Throwable t) {
        }
    }


    /**
     * Takes no inputs; the reply must be a top-level JSON array of banners.
     */
    private void getBannerV1(final CompletedDataProcess res) {
        String url = "https://shop-api.example/api/webr=banner/getMain";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, getBannerSuccessListener(res), reqErrorListener()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params = checkParams(params);
                return params;
            }
        };
        int socketTimeout = ConstantData.SERVER_TIMEOUT_MS;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
        postRequest.setRetryPolicy(policy);
        postRequest.setTag("MBooster");

        queue.add(postRequest);
    }

    /**
     * Returns "" when the key is missing or the read fails for any reason, so callers can compare
     * strings without null checks.
     */
    public static String getJsonData(JSONObject object, String key) {
        String val = "";
        try {
            // Appending to "" keeps val empty when getString throws, because the assignment never
            // completes.
            val += object.getString(key);
        } catch (Throwable t) {
        }
        return val;
    }

    /**
     * Returns null when the key is missing or the value is not an array; callers that index the
     * result must expect null.
     */
    public JSONArray getJsonArray(JSONObject obj, String key) {
        JSONArray val = null;
        try {
            val = obj.getJSONArray(key);
        } catch (Throwable t) {

        }
        return val;
    }



    /**
     * Both fields come back as "" when absent. A parse failure is printed and no callback fires,
     * but the dialog is dismissed either way because the dismissal sits outside the try.
     */
    private Response.Listener<String> getPointsSuccessListener(final CompletedDataProcess res) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Map<String, String> resultMap = new HashMap<>();
                    JSONObject object = new JSONObject(response);
                    resultMap.put("point",Data.getJsonData(object, "point"));
                    resultMap.put("value",Data.getJsonData(object, "value"));

                    res.completedGetPointsSuccess(resultMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MainApplication.getInstance().dismissProgressDialog();
            }
        };
    }

    /**
     * Passes the "total" field through as a string; it is "" when the field is absent.
     */
    private Response.Listener<String> getCartCountSuccessListener(final CompletedDataProcess res) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String total = Data.getJsonData(object, "total");
                    res.completedGetCartCountSuccess(total);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MainApplication.getInstance().dismissProgressDialog();
            }
        };
    }

    /**
     * The search reply is a top-level array of items. Results are reported through the mobile
     * callbacks, so callers of the search tag must handle completedGetMobileSuccess and
     * completedGetMobileFail.
     */
    private Response.Listener<String> getSearchSuccessListener(final CompletedDataProcess res) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray array = new JSONArray(response);
                    ArrayList<FeaturedModel> modelList = new ArrayList<FeaturedModel>();

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        FeaturedModel model = new FeaturedModel();
                        model.title = Data.getJsonData(object, "name");
                        model.images = Data.getJsonData(object, "image");
                        model.URL = Data.getJsonData(object, "url");
                        model.id = Data.getJsonData(object, "id");
                        model.cat = Data.getJsonData(object, "cat");
                        model.points = Data.getJsonData(object, "point");
                        model.discount_points = Data.getJsonData(object, "discount_point");
                        // A missing point or discount_point becomes "0", so later numeric parsing
                        // never sees an empty string for these two fields.
                        if (model.points.equalsIgnoreCase("")) {
                            model.points = "0";
                        }
                        if (model.discount_points.equalsIgnoreCase("")) {
                            model.discount_points = "0";
                        }
                        model.discount_percent = Data.getJsonData(object, "discount_percent");
                        model.quatity = Data.getJsonData(object, "quantity");
                        model.rating = Data.getJsonData(object, "rating");
                        model.stock = Data.getJsonData(object, "stock");


                        modelList.add(model);
                    }
                    // A well-formed but empty array counts as failure here, the same as unparsable
                    // JSON.
                    if (modelList.isEmpty()) {
                        res.completedGetMobileFail("Failed");
                    } else {
                        res.completedGetMobileSuccess(modelList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    res.completedGetMobileFail("Failed");
                }
                MainApplication.getInstance().dismissProgressDialog();
            }
        };
    }

    /**
     * Expects an object whose "items" array holds products; unlike the search listener, an empty
     * list is still reported as success.
     */
    private Response.Listener<String> getMobileSuccessListener(final CompletedDataProcess res) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // If "items" is absent, array is null and array.length() throws; the catch
                    // absorbs it, so no callback fires and only the dialog is dismissed.
                    JSONArray array = getJsonArray(object, "items");

                    ArrayList<FeaturedModel> modelList = new ArrayList<FeaturedModel>();

                    for (int i = 0; i < array.length(); i++) {
                        // Reusing object for each element is safe because the outer object is no
                        // longer needed once the array is taken.
                        object = array.getJSONObject(i);
                        FeaturedModel model = new FeaturedModel();
                        model.title = Data.getJsonData(object, "name");
                        model.images = Data.getJsonData(object, "image");
                        model.URL = Data.getJsonData(object, "url");
                        model.id = Data.getJsonData(object, "id");
                        model.cat = Data.getJsonData(object, "cat");
                        model.points = Data.getJsonData(object, "point");
                        model.discount_points = Data.getJsonData(object, "discount_point");
                        model.wishlist = Data.getJsonData(object, "wishlist");
                        if (model.points.equalsIgnoreCase("")) {
                            model.points = "0";
                        }
                        if (model.discount_points.equalsIgnoreCase("")) {
                            model.discount_points = "0";
                        }
                        model.discount_percent = Data.getJsonData(object, "discount_percent");
                        model.quatity = Data.getJsonData(object, "quantity");
                        model.rating = Data.getJsonData(object, "rating");
                        model.stock = Data.getJsonData(object, "stock");

                        modelList.add(model);
                    }
                    res.completedGetMobileSuccess(modelList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MainApplication.getInstance().dismissProgressDialog();
            }
        };
    }


    /**
     * Any status other than "success", compared case-insensitively, takes the error branch; any
     * exception, including a malformed reply, ends in a fixed message through
     * completedGetLoginFail.
     */
    private Response.Listener<String> getLoginSuccessListener(final CompletedDataProcess res) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String status = Data.getJsonData(object, "status");
                    if (status.equalsIgnoreCase("success")) {
                        // The "value" object is read back as text and parsed again, so a missing
                        // "value" parses "" and throws into the catch.
                        JSONObject user = new JSONObject(Data.getJsonData(object, "value"));
                        Map<String, String> params = new HashMap<>();

                        String id = getJsonData(user, "id");
                        String username = getJsonData(user, "username");
                        String role = getJsonData(user, "role");
                        String ic = getJsonData(user, "ic");
                        String email = getJsonData(user, "email");
                        String avatar = getJsonData(user, "avatar");

                        // The map keys are the DeviceInfo constants the caller reads back;
                        // getJsonData already guarantees non-null strings, so a missing field
                        // arrives as "".
                        params.put(DeviceInfo.CONST_USER_ID, ""+id);
                        params.put(DeviceInfo.CONST_USERNAME, ""+username);
                        params.put(DeviceInfo.CONST_ROLE, ""+role);
                        params.put(DeviceInfo.CONST_IC, ""+ic);
                        params.put(DeviceInfo.CONST_EMAIL, ""+email);
                        params.put(DeviceInfo.CONST_AVATAR, ""+avatar);

                        res.completedGetLoginSuccess(params);
                    } else {
                        String description = Data.getJsonData(object, "description");

                        // Only the "password" message from the description object is forwarded. If
                        // description is missing or not an object, parsing throws and the fixed
                        // server message is sent instead.
                        JSONObject descriptionObject = new JSONObject(description);
                        String password = getJsonData(descriptionObject, "password");
                        res.completedGetLoginFail(password+"");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    res.completedGetLoginFail("Failed to Communication with Server, Please try again later...");
                }
                MainApplication.getInstance().dismissProgressDialog();
            }
        };
    }



    /**
     * Each category keeps its "child" array as given; a category without children passes null to
     * setChildList.
     */
    private Response.Listener<String> getCatMenuSuccessListener(final CompletedDataProcess res) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    ArrayList<CatMenuModel> modelList = new ArrayList<CatMenuModel>();

                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        CatMenuModel model = new CatMenuModel();
                        model.id = Data.getJsonData(object, "id");
                        model.title = Data.getJsonData(object, "name");
                        model.banner = Data.getJsonData(object, "banner");
                        model.setChildList(getJsonArray(object, "child"));



                        modelList.add(model);
                    }
                    res.completedGetCatMenuSuccess(modelList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MainApplication.getInstance().dismissProgressDialog();
            }
        };
    }


    /**
     * Reads a top-level array in which each entry uses "title" rather than "name" and carries
     * type, cat_id and tag_id.
     */
    private Response.Listener<String> getFeaturedSuccessListener(final CompletedDataProcess res) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    ArrayList<FeaturedModel> modelList = new ArrayList<FeaturedModel>();

                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        FeaturedModel model = new FeaturedModel();
                        model.title = Data.getJsonData(object, "title");
                        model.images = Data.getJsonData(object, "image");
                        model.URL = Data.getJsonData(object, "url");
                        model.item_type = Data.getJsonData(object, "type");
                        model.cat_id = Data.getJsonData(object, "cat_id");
                        model.tag_id = Data.getJsonData(object, "tag_id");

                        modelList.add(model);
                    }
                    res.completedGetFeaturedSuccess(modelList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MainApplication.getInstance().dismissProgressDialog();
            }
        };
    }


    /**
     * Expects an object with a "value" array; getJSONArray throws when it is missing, so the catch
     * runs and no callback fires.
     */
    private Response.Listener<String> getFeaturedV2SuccessListener(final CompletedDataProcess res) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    ArrayList<FeaturedModel> modelList = new ArrayList<FeaturedModel>();

                    JSONObject jsonObject = new JSONObject(response);
                    // Unlike getJsonArray, this strict read throws instead of returning null.
                    JSONArray array = jsonObject.getJSONArray("value");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        FeaturedModel model = new FeaturedModel();
                        model.title = Data.getJsonData(object, "name");
                        model.images = Data.getJsonData(object, "image");
                        model.URL = Data.getJsonData(object, "url");
                        model.id = Data.getJsonData(object, "id");
                        model.item_type = Data.getJsonData(object, "type");
                        model.cat_id = Data.getJsonData(object, "cat_id");
                        model.tag_id = Data.getJsonData(object, "tag_id");

                        modelList.add(model);
                    }
                    res.completedGetFeaturedSuccess(modelList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MainApplication.getInstance().dismissProgressDialog();
            }
        };
    }

    /**
     * Hands status and message to the caller without judging them, so the caller decides success
     * from status. This listener does not dismiss the progress dialog.
     */
    private Response.Listener<String> getAddCartSuccessListener(final CompletedDataProcess res) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String msg = getJsonData(object,"message");
                    String status = getJsonData(object,"status");
                    res.completedAddCartSuccess(status,msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Turns every key/value pair of every attribute object into one option. The status always
     * reaches the caller, even when the list is empty.
     */
    private Response.Listener<String> getOptionalSuccessListener(final CompletedDataProcess res) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    ArrayList<OptionalModel> optionalList = new ArrayList<>();

                    JSONObject object = new JSONObject(response);
                    String attributes = getJsonData(object,"attributes");
                    String status = getJsonData(object,"status");
                    // For "not_found" the attributes are not parsed, and an empty list is
                    // delivered along with the status.
                    if(!status.equalsIgnoreCase("not_found")) {
                        // a single attribute object is wrapped so it parses as an array
                        if (!attributes.startsWith("[")) {
                            // A missing attributes field is "", which becomes "[]" and so parses
                            // to an empty list.
                            attributes = "[" + attributes + "]";
                        }
                        JSONArray jsonArray = new JSONArray(attributes);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject attribute = jsonArray.getJSONObject(i);

                            // With attributes {"12":"Red","13":"Blue"}, this loop yields two
                            // options, id "12" titled "Red" and id "13" titled "Blue", in the
                            // order JSONObject returns the keys.
                            Iterator<String> iterator = attribute.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                OptionalModel optionalModel = new OptionalModel();
                                optionalModel.id = key;
                                optionalModel.title = getJsonData(attribute, key);
                                optionalList.add(optionalModel);
                            }
                        }
                    }
                    res.completedOptionalSuccess(optionalList,status);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MainApplication.getInstance().dismissProgressDialog();
            }
        };
    }



    /**
     * Reads the reply as a single object and always reports a one-element list through the main
     * banner callback; its URL comes from the "banner" field.
     */
    private Response.Listener<String> getSubBannerSuccessListener(final CompletedDataProcess res) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    ArrayList<BannerModel> modelList = new ArrayList<BannerModel>();

                    JSONObject object = new JSONObject(response);
                        // The one model is built even when every field is missing, and in that
                        // case all its fields are "".
                        BannerModel model = new BannerModel();
                        model.id = Data.getJsonData(object, "id");
                        model.title = Data.getJsonData(object, "name");
                        model.images = Data.getJsonData(object, "image");
                        model.URL = Data.getJsonData(object, "banner");

                        modelList.add(model);

                    res.completedGetBannerSuccess(modelList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MainApplication.getInstance().dismissProgressDialog();
            }
        };
    }


    /**
     * Each array entry becomes a banner holding only title, image and url; id is not read for main
     * banners.
     */
    private Response.Listener<String> getBannerSuccessListener(final CompletedDataProcess res) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    ArrayList<BannerModel> modelList = new ArrayList<BannerModel>();

                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        BannerModel model = new BannerModel();
                        model.title = Data.getJsonData(object, "title");
                        model.images = Data.getJsonData(object, "image");
                        model.URL = Data.getJsonData(object, "url");

                        modelList.add(model);
                    }
                    res.completedGetBannerSuccess(modelList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MainApplication.getInstance().dismissProgressDialog();
            }
        };
    }

    // Builds a query-string suffix ("&key=value&...") from the non-empty entries
    public static String getAllParams(Map<String, String> param) {
        // Starts with an ampersand even for an empty map, in which case the result is exactly "&".
        String allParams = "&";
        try {
            for (Map.Entry<String, String> entry : param.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                // Only values whose text is empty are skipped; a null value becomes the
                // four-letter text null and is sent as such.
                if ((value + "").equalsIgnoreCase("")) {

                } else {


                    // URL-encodes values but not keys. For example, {"keyword":"red shoes"} gives
                    // "&keyword=red+shoes&".
                    allParams += key + "=" + URLEncoder.encode(value + "", "UTF-8") + "&";
                }
            }
        } catch (Throwable t) {

        }

        return allParams;
    }

    /**
     * Only dismisses the progress dialog, so requests using it give the caller no failure
     * callback.
     */
    private Response.ErrorListener reqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MainApplication.getInstance().dismissProgressDialog();
            }
        };
    }

    /**
     * Always reports through completedGetLoginFail with "NONET", whichever request failed; the
     * search and login requests use it.
     */
    private Response.ErrorListener reqErrorListener(final CompletedDataProcess res) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                MainApplication.getInstance().dismissProgressDialog();
                res.completedGetLoginFail("NONET");
            }
        };
    }

    // Replaces null values with empty strings
    private Map<String, String> checkParams(Map<String, String> map) {
        // Replacing the value of a key that already exists is not a structural change, so updating
        // the HashMap during this loop does not break the iteration. The same map is returned.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getValue() == null) {
                map.put(entry.getKey(), "");
            }
        }
        return map;
    }


    /**
     * Calls the builder for the tag and returns at once; results arrive later through res. For the
     * banner, featured, latest and category menu tags, reqMap is ignored and may be null.
     */
    public void callAPI(short tagId, Map<String, String> reqMap, CompletedDataProcess res) {
        switch (tagId) {
            case API_GETBANNER:
                getBannerV1(res);
                break;
            case API_GET_FEATURED:
                // Featured and latest share one builder and listener and differ only in the path
                // suffix.
                getFeaturedV1(res,"r=item/featuredProduct");
                break;
            case API_GET_LATEST:
                getFeaturedV1(res,"r=item/latestProduct");
                break;
            case API_GET_CAT_MENU:
                getCatMenuV1(res);
                break;
            case API_USER_LOGIN:
                getLoginV1(reqMap, res);
                break;
            case API_MOBILE_PHONE:
                getMobileV1(reqMap, res);
                break;
            case API_GET_POINTS:
                getPointsV1(reqMap, res);
                break;
            case API_CART_COUNT:
                getCartCountV1(reqMap, res);
                break;
            case API_SEARCH:
                getSearchV1(reqMap, res);
                break;
            // Sub-banner results arrive through completedGetBannerSuccess, the same callback used
            // for main banners.
            case API_SUBBANNER:
                getSubBannerV1(reqMap, res);
                break;
            case API_OPTIONAL_CART:
                getOptionalV1(reqMap, res);
                break;
            case API_ADD_CART:
                getAddCartV1(reqMap, res);
                break;
        }
    }


}
