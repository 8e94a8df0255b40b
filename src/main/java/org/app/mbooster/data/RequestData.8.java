package org.app.mbooster.data;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.app.mbooster.MainApplication;
import org.app.mbooster.model.AddressModel;
import org.app.mbooster.model.BranchModel;
import org.app.mbooster.model.CompanyPayment;
import org.app.mbooster.model.CountryModel;
import org.app.mbooster.model.CurrencyModel;
import org.app.mbooster.model.ExchangeRatesModel;
import org.app.mbooster.model.McOrderModel;
import org.app.mbooster.model.P2PCurrencyModel;
import org.app.mbooster.model.ReviewModel;
import org.app.mbooster.model.TransactionModel;
import org.app.mbooster.model.UserModel;
import org.app.mbooster.util.ConstantFunction;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings({"rawtypes", "unchecked"})
public class RequestData {	
    private static RequestQueue queue;
    private Gson gson = new Gson();
    
    // Builds a "Kyc" JSON body from param and POSTs it. Any key missing from param gives null, and
    // org.json's put drops a null value, so that field is left out of the body rather than sent
    // empty.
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
            jsonBody.put("Kyc", object);
            // Both logs go out before the request is built. They show the exact URL and body that
            // will be sent.
            DeviceInfo.prtlg("https://apis.app.example/v1/users/upload-identification");
            DeviceInfo.prtlg(jsonBody.toString());
            
            // The body is sent as POST, but the X-HTTP-Method-Override header below asks the
            // server to treat it as PUT. Keep the two together.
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
            // 60 000 ms timeout and 0 retries, so a slow upload is never sent a second time. With
            // no retries the backoff multiplier has no effect.
            req.setRetryPolicy(new DefaultRetryPolicy(
            		60000, 
            		0, 
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // add the request object to the queue
            req.setTag("Example");
            // queue is static and shared by every RequestData instance, and it must be set before
            // any call. A null queue throws here, the catch below swallows it, and no callback
            // ever fires.
            queue.add(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private Response.Listener<JSONObject> postMcIcImgSuccessListener(final CompletedDataProcess dataProcess) {
		
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
            	try {
            		ConstantFunction.shlg("postMcIcImg "+response.toString());
            		// getJsonDataBoolean never returns null, so unboxing in the if cannot throw. A
            		// missing or non-boolean "success" counts as false.
            		Boolean success = getJsonDataBoolean(response, "success");
            		if (success){            			
            			// getJsonObject returns null when "data" is absent. getJsonDataString then
            			// catches the resulting exception and returns "", so the success callback
            			// still fires, with empty strings.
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
        // Precondition: order_no must contain a comma, and only the text before the first comma is
        // used. For example, "1042,abc" requests order 1042. With no comma, indexOf gives -1,
        // substring throws, and the catch drops the request without any callback.
        try {
    		DeviceInfo.prtlg("https://apis.app.example/v1/orders/"
    				+ order_no.substring(0, order_no.indexOf(","))
    				+ "?expand=user,branch");
    		DeviceInfo.prtlg("https://apis.app.example/v1/orders/"
    				+ order_no.substring(0, order_no.indexOf(","))
    				+ "?branch_id=" + ConstantData.CurrentBranch.id + "&expand=user,branch");
        	// ConstantData.CurrentBranch.id must be set before this call, because it is read while
        	// the URL is being built.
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
            		60000, 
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
            		params.put("branch_id", "" + branch_id);
                    return checkParams(params);
                }
            };
            req.setRetryPolicy(new DefaultRetryPolicy(
            		60000, 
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
            		60000, 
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
        // Handles the single-order response sent by getOrderTranx.
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonObj) {
            	try {
            		JSONObject obj = new JSONObject(jsonObj);
            		Boolean success = getJsonDataBoolean(obj, "success");
            		ConstantFunction.shlg("getOrderStatus "+jsonObj);
            		
            		if (success){
            			// "data" is read back as its raw text and wrapped in brackets to make a
            			// one-element array. For example, {"id":5} becomes [{"id":5}]. A missing
            			// or null "data" gives "" and so "[]", which takes the empty branch.
            			JSONArray data = new JSONArray("[" + 
            					getJsonDataString(obj, "data")
            					+ "]");
            			ArrayList<TransactionModel> orders = new ArrayList<TransactionModel>();
            			ConstantFunction.shlg("getOrderStatus ");
        	        	if (data.length() > 0){
        	        		Type listType = new TypeToken<ArrayList<TransactionModel>>(){}.getType();
        	        		// num -1 tells jsonArrayConverter to deserialize the whole array as
        	        		// TransactionModel.
        	        		orders = jsonArrayConverter(data, -1, TransactionModel.class, listType);
                			dataProcess.completedGetUserOrderHistorySuccess(orders);
        	          		// The same first element is also parsed as McOrderModel. Both
        	          		// callbacks fire in order: history first, then the single order.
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
				// Runs after the success, failure and exception paths alike, so the dialog is
				// always closed once a response arrives.
				MainApplication.getInstance().dismissProgressDialog();	            			
            	
            }
        };
    }
    /**
     * Function: Handles order status update response
     * */    
    private Response.Listener<String> postMcOrderStatusSuccessListener(final CompletedDataProcess dataProcess) {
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
    	// Network, timeout, auth, server and parse errors are only printed, and error types
    	// outside this chain are not printed at all. dataProcess gets neither a success nor a fail
    	// callback here; only the progress dialog is closed.
    	return new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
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
				MainApplication.getInstance().dismissProgressDialog();
			}
    	};
    }
    
    /**
     * Prevents exception when value is null
     */
    private Map<String, String> checkParams(Map<String, String> map){        
        for(Map.Entry<String, String> pairs : map.entrySet()){
            if(pairs.getValue()==null){
                // put on a key that already exists only changes its value and does not change the
                // map's structure, so iterating the entry set can continue.
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }
	
    // Returns -1 for a missing, null or non-numeric value, so a real -1 cannot be told apart from
    // a failure.
    private int getJsonDataInt(JSONObject obj, String tag){
    	try {
			return obj.getInt(tag);
		} catch (Throwable e) {
			return -1;
		}
    }    
    // Returns "" for a missing key, a JSON null, or a null obj. Catching Throwable also covers the
    // NullPointerException from a null obj.
    private String getJsonDataString(JSONObject obj, String tag){
    	try {
    		return obj.isNull(tag)?"":obj.getString(tag);
		} catch (Throwable e) {
			return "";
		}
    }
    private Boolean getJsonDataBoolean(JSONObject obj, String tag){
    	try {
			return obj.getBoolean(tag);
		} catch (Throwable e) {
			return false;
		}
    }
    // Returns null when tag is missing or not an object, so callers must handle null or rely on a
    // later catch.
    private JSONObject getJsonObject(JSONObject obj, String tag){
    	try {
			return obj.getJSONObject(tag);
		} catch (Throwable e) {
			return null;
		}    	
    }
    // Returns null when tag is missing or not an array.
    private JSONArray getJsonArray(JSONObject obj, String tag){
    	try {
			return obj.getJSONArray(tag);
		} catch (Throwable e) {
			return null;
		}    	
    }

	// An empty input always gives an empty list. For num -1, the whole array is converted with
	// listType. Otherwise only element num is used: an inner array is converted as a list, an
	// object becomes a one-item list of p, and anything else gives an empty list. For example,
	// with [[a,b],{c}], num 0 gives [a,b] and num 1 gives [c].
	private <T> ArrayList<T> jsonArrayConverter(JSONArray ay, int num, Class<T> p, Type listType){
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
    
    // Every implementer must provide all of these methods. Each call is expected to end in a
    // matching Success or Fail method, except for network errors, which reach neither.
    public interface CompletedDataProcess {
    	void completedPostAccessTokenSuccess(String accessToken);
    	void completedPostAccessTokenFail(Map<String,String> message);
    	void completedPostDeviceDetailsSuccess(String message);
    	void completedPostDeviceDetailsFail(Map<String,String> message);
    	void completedGetCountryRegisterSuccess(ArrayList<CountryModel> countryCodeList);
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
    	void completedGetServerSuccess(JSONArray servers);
    	void completedGetServerSuccess(ArrayList<String> servers);
    	void completedGetSearchResultSuccess(ArrayList<BranchModel> branchend);
    	void completedGetSearchResultFail(Map<String,String> message);
    	void completedGetBranchReviewsSuccess(ArrayList<ReviewModel> reviews);
    	void completedGetBranchReviewsFail(Map<String,String> message);    	
    	/**
    	 * Called with the branch's rates, its name, whether its terminal is open, and its payment
    	 * details.
    	 */
    	void completedGetBranchDetailsSuccess(
    			ArrayList<ExchangeRatesModel> exchangeRates
    			, String branchName
    			, Boolean isTerminalOpen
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
    	void completedPostMakeOrderSuccess(TransactionModel orderNo, String message);
    	void completedPostMakeOrderFail(String message);    	
    	void completedGetOrderNoSuccess(String orderNo);
    	void completedGetOrderNoFail(Map<String,String> message);    	
    	void completedGetOrderCountSuccess(ArrayList<TransactionModel> userOrderHistory);
    	void completedGetOrderCountFail(Map<String,String> message);    	
    	void completedGetUserOrderHistorySuccess(ArrayList<TransactionModel> userOrderHistory);
    	void completedGetUserOrderHistoryFail(Map<String,String> message);    	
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
    	void completedGetMcAnOrderSuccess(McOrderModel order);
        void completedGetMcAnOrderFail(Map<String,String> message);
        
        void completedGetATMDetailsFail(Map<String,String> message);
    }
}
