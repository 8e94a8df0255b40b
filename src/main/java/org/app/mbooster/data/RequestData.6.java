package org.app.mbooster.data;

import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.app.mbooster.activities.OrderSummaryActivity;
import org.app.mbooster.model.TransactionModel;
import org.app.mbooster.util.ConstantFunction;
import org.json.JSONObject;

public class RequestData {
	private Gson gson = new Gson();

	private static RequestQueue queue;
	/*
	 * (1) Pick up (2) home delivery
	 * */
	public static int searchType = 2;

	public void postMakeOrder(Map<String,String> inputParams,CompletedDataProcess dataProcess) {

		try {
			JSONObject mainParams = new JSONObject();
			JSONObject orderModelParams = new JSONObject();
			JSONObject orderCourierModelParams = new JSONObject();
			JSONObject orderPaymentModelParams = new JSONObject();
			orderModelParams.put("ref_id", inputParams.get("ref_id"));
			orderModelParams.put("user_id", inputParams.get("user_id"));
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
				orderCourierModelParams.put("distance_unit", "0");
				orderCourierModelParams.put("eta_unit", "0");
			}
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
			request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
			request.setTag("Moneybay");
			queue.add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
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
						TransactionModel transactionModel = gson.fromJson(jsonData,TransactionModel.class);
						dataProcess.completedPostMakeOrderSuccess(transactionModel,message);
					}else {
						message = "Error connecting to server.";
						String status = getJsonDataString(data, "status");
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
		request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
		request.setTag("Moneybay");
		queue.add(request);
	}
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
		request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
		request.setTag("Moneybay");
		queue.add(request);
	}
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
		final String collectionKey = collectionId;
		final String API_KEY = apiKey;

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
				String credentials = API_KEY+":"+"";
				String auth = "Basic "
						+ Base64.encodeToString(credentials.getBytes(), Base64.DEFAULT);
				Map<String, String> params = new HashMap<>();
				params.put("Accept","application/json");
				params.put("Content-Type","application/x-www-form-urlencoded");
				params.put("Authorization",auth);
				return checkParams(params);
			}

		};
		request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
		request.setTag("Moneybay");
		queue.add(request);
	}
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
		request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
		request.setTag("Moneybay");
		queue.add(request);
	}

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
		request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
		request.setTag("Moneybay");
		queue.add(request);
	}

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

}
