/*
 * Runs a checkout in steps. The user picks self collection or delivery. Then a chain of
 * asynchronous requests fetches the payment API settings, then an order number, then creates a
 * bill whose URL opens in WebViewActivity for a result. When that screen returns OK, the bill is
 * checked. If it is paid, the public IP is fetched and the order is posted using amounts from the
 * starting intent, the stored user profile and the branch model. Each callback reads instance
 * fields filled by earlier steps, so a step only runs after the previous one succeeded. Static
 * fields carry the collection choice and the delivery address between activities.
 */
package org.app.mbooster.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tlslaj.nativeweb.R;

import java.util.HashMap;
import java.util.Map;

import org.app.mbooster.MainApplication;
import org.app.mbooster.data.ConstantData;
import org.app.mbooster.data.DeviceInfo;
import org.app.mbooster.data.LocalData;
import org.app.mbooster.data.RequestData;
import org.app.mbooster.data.RequestDataCallback;
import org.app.mbooster.model.BranchModel;
import org.app.mbooster.model.TransactionModel;
import org.app.mbooster.model.UserModel;
import org.app.mbooster.util.ConstantFunction;
import org.app.mbooster.util.DefaultExceptionHandler;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PreparePaymentActivity extends AppCompatActivityWithOnTouch implements View.OnClickListener {
    private LinearLayout backBtnLL, selfCollectionLL, confirmPaymentLL;
    private CheckBox selfCollectionCheckbox, deliveryCheckbox;
    /**
     * Static reference to the most recently created instance, assigned in onCreate, so other
     * classes can reach this screen.
     */
    public static PreparePaymentActivity prepayment;
    private UserModel userModel;
    private Gson gson;
    private BranchModel branchModel;
    private int branchPos = 0;
    /**
     * Request code passed to startActivityForResult for the payment web view; onActivityResult
     * matches it before checking the bill.
     */
    public static int RESULT_COMPLETE_PAYMENT = 100;

    /**
     * Filled by the order-number request, then sent as the bill's reference_1 and as the order's
     * ref_id.
     */
    private String orderNoString = "";
    /**
     * Bill id and URL returned by bill creation; the id is later looked up by checkBill and sent
     * as tx_id_payment.
     */
    private String paymentGatewayId = "";
    private String paymentGatewayUrl = "";
    /**
     * Bill state from the bill lookup, sent with the order as its remark.
     */
    private String paymentState = "";
    private String promoCodeIdString = "";
    private String promoCodeCodeString = "";

    /**
     * Amounts from the starting intent, kept as strings and forwarded unchanged with the order;
     * totalPayString is also parsed to build the bill amount.
     */
    private String payString = "";
    private String discountedString = "";
    private String receiveString = "";
    private String totalPayString = "";

    /**
     * Collection method chosen on this screen: "1" for self collection, "2" for delivery.
     * placeCompleteOrder reads a field of the same name on OrderSummaryActivity, not this one.
     */
    public static String PaymentCarriourId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepare_payment);

        // set uncaught exception handler
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this));

        backBtnLL = (LinearLayout) findViewById(R.id.ppa_layout_btn_back);
        selfCollectionLL = (LinearLayout) findViewById(R.id.ppa_layout_self_collection);
        selfCollectionCheckbox = (CheckBox) findViewById(R.id.ppa_checkbox_self_collection);
        deliveryCheckbox = (CheckBox) findViewById(R.id.ppa_checkbox_delivery);
        confirmPaymentLL = (LinearLayout) findViewById(R.id.ppa_layout_confirm_payment);

        DeviceInfo.loadFont(PreparePaymentActivity.this);

        prepayment = PreparePaymentActivity.this;

        selfCollectionCheckbox.setOnClickListener(this);
        deliveryCheckbox.setOnClickListener(this);
        backBtnLL.setOnClickListener(this);
        selfCollectionLL.setOnClickListener(this);
        confirmPaymentLL.setOnClickListener(this);

        // Without extras, every amount field keeps "". getString returns null for an absent key,
        // so a single missing extra leaves that field null. Double.parseDouble in
        // getBillForPayment throws on either value.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            this.payString = extras.getString("pay_amount");
            DeviceInfo.prtlg("Total payString " + totalPayString + " " + this.payString);

            this.discountedString = extras.getString("discounted_amount");
            DeviceInfo.prtlg("Total discountedString " + totalPayString + " " + this.discountedString);

            this.receiveString = extras.getString("receive_amount");
            DeviceInfo.prtlg("Total receiveString " + totalPayString + " " + this.receiveString);

            this.totalPayString = extras.getString("total_pay_amount");
            DeviceInfo.prtlg("Total totalPayString " + totalPayString + " " + this.receiveString);

            this.promoCodeIdString = extras.getString("promo_code_id");
            DeviceInfo.prtlg("Total promoCodeIdString " + totalPayString + " " + this.promoCodeIdString);

            this.promoCodeCodeString = extras.getString("promo_code_code");
            DeviceInfo.prtlg("Total promoCodeCodeString " + totalPayString + " " + this.promoCodeCodeString);

            // The branch comes from the static UserModel.bMmodel, and any Throwable is swallowed.
            // This runs only when extras exist, so otherwise branchModel stays null and the order
            // step needs it.
            try{
                this.branchModel = UserModel.bMmodel;
            }catch(Throwable thr){}

        }

        // The profile is stored as JSON text; Gson maps it to UserModel, whose email, name, id,
        // mobile and ID fields are read in later steps.
        String userProfile = LocalData.getInstance().loadStringData("key_user_profile");
        gson = new Gson();
        userModel = gson.fromJson(userProfile, UserModel.class);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply its fonts to inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Finishes directly; every payment outcome also ends here to close this screen.
        finish();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.ppa_layout_btn_back:
                onBackPressed();
                break;
            case R.id.ppa_layout_confirm_payment:

                // Delivery is tested first. It sets the carrier to "2", opens
                // DeliveryAddressActivity and returns without starting payment, so when both boxes
                // are checked, delivery wins.
                if (deliveryCheckbox.isChecked()) {
                    PreparePaymentActivity.PaymentCarriourId = "2";
                    Intent intent = new Intent(PreparePaymentActivity.this, DeliveryAddressActivity.class);
                    startActivity(intent);
                    return;
                }

                if (selfCollectionCheckbox.isChecked()) {
                    PreparePaymentActivity.PaymentCarriourId = "1";
                }

                // With neither box checked, only a toast is shown and no request is sent.
                if (!(selfCollectionCheckbox.isChecked()) && !(deliveryCheckbox.isChecked())) {
                    Toast.makeText(PreparePaymentActivity.this, "Please select the collection method.", Toast.LENGTH_LONG).show();
                    return;
                }

                initBeforePayment();
                break;
            // Tapping these layouts sets the carrier id but leaves the checkboxes as they are.
            case R.id.ppa_layout_self_collection:
                PaymentCarriourId = "1";
                break;

            case R.id.ppa_layout_delivery:
                PaymentCarriourId = "2";
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DeviceInfo.prtlg("onActivityResult..................");
        // Only an OK result for RESULT_COMPLETE_PAYMENT leads to the bill check; any other return
        // leaves the screen unchanged.
        if (resultCode == RESULT_OK && requestCode == RESULT_COMPLETE_PAYMENT) {


            // To check Bill
            checkBill();
        }
    }


    // To get Billplz collection id and api key
    public void initBeforePayment() {
        // First link of the chain. A progress dialog is shown before each request and dismissed in
        // both the success and failure callbacks.
        MainApplication.getInstance().showProgressDialog(PreparePaymentActivity.this);
        RequestData.getInstance().getPaymentApiSettings(new RequestDataCallback() {
            @Override
            public void completedGetPaymentApiSettingsSuccess(Map<String, String> result) {
                MainApplication.getInstance().dismissProgressDialog();

                // Stored in static ConstantData fields before the order-number request, so the
                // bill creation that follows can use them.
                ConstantData.BILLPLZ_COLLECTION_KEY = result.get("collection_id");
                ConstantData.BILLPLZ_API_KEY = result.get("api_key");

                // get transaction's order no
                MainApplication.getInstance().showProgressDialog(PreparePaymentActivity.this);
                // Requested only after the settings succeed; on success the number is stored and
                // bill creation starts.
                RequestData.getInstance().getOrderNo(new RequestDataCallback() {
                    @Override
                    public void completedGetOrderNoSuccess(String result) {
                        MainApplication.getInstance().dismissProgressDialog();

                        orderNoString = result;

                        getBillForPayment();
                    }

                    @Override
                    public void completedGetOrderNoFail(Map<String, String> result) {
                        // A failure shows the server's message and ends the chain; tapping confirm
                        // again restarts it from the settings request.
                        MainApplication.getInstance().dismissProgressDialog();
                        Toast.makeText(MainApplication.getInstance(), result.get("message"), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void completedGetPaymentApiSettingsFail(Map<String, String> result) {
                MainApplication.getInstance().dismissProgressDialog();
                Toast.makeText(MainApplication.getInstance(), result.get("message"), Toast.LENGTH_LONG).show();
            }
        });
    }


    // To get payment gateway's id and url
    private void getBillForPayment() {

        DeviceInfo.prtlg("getBillForPayment()");
        Double totalPayDouble;
        // Converts to the smallest currency unit: "12.50" gives 12.5 * 100 = 1250.0, which
        // Double.toString sends as "1250.0".
        totalPayDouble = Double.parseDouble(this.totalPayString) * 100;
        ConstantFunction.shlg("totalPayString === " + this.totalPayString);
        ConstantFunction.shlg("Double.toString(totalPayDouble) === " + Double.toString(totalPayDouble));

        Map<String, String> params = new HashMap<String, String>();
        params.put("description", "Moneybay Payment");
        // Name and email come from the stored profile, so userModel must be non-null here.
        params.put("email", userModel.email);
        params.put("name", userModel.firstName);
        params.put("amount", Double.toString(totalPayDouble));
        params.put("reference_1_label", "Order No");
        params.put("reference_1", orderNoString);


        MainApplication.getInstance().showProgressDialog(this);

        RequestData.getInstance().postCreateBill(params, new RequestDataCallback() {
            @Override
            public void completedPostCreateBillSuccess(Map<String, String> result) {
                MainApplication.getInstance().dismissProgressDialog();

                paymentGatewayId = result.get("id");
                paymentGatewayUrl = result.get("url");

                DeviceInfo.prtlg(paymentGatewayId + " " + paymentGatewayUrl);

                // The bill URL opens with the is_payment flag. It is started for a result so that
                // the return reaches onActivityResult.
                Intent intent = new Intent(PreparePaymentActivity.this, WebViewActivity.class);
                intent.putExtra("web_url", paymentGatewayUrl);
                intent.putExtra("is_payment", true);
                PreparePaymentActivity.this.startActivityForResult(intent, RESULT_COMPLETE_PAYMENT);
            }

            @Override
            public void completedPostCreateBillFail(String result) {
                MainApplication.getInstance().dismissProgressDialog();
                Toast.makeText(PreparePaymentActivity.this, result, Toast.LENGTH_LONG).show();
            }
        });
    }


    // To check Bill
    private void checkBill() {
        Map<String, String> params = new HashMap<String, String>();
        // Uses the bill id kept from bill creation.
        params.put("bill_id", paymentGatewayId);

        MainApplication.getInstance().showProgressDialog(this);
        RequestData.getInstance().getBill(params, new RequestDataCallback() {

            @Override
            public void completedGetBillSuccess(Map<String, String> result) {
                MainApplication.getInstance().dismissProgressDialog();

                // Paid is compared as the text "true"; if the response has no paid entry, billPaid
                // is null and calling equals on it throws.
                String billPaid = result.get("paid");

                paymentState = result.get("state");

                if (billPaid.equals("true")) {
                    placeCompleteOrder(true);
                } else {
                    placeCompleteOrder(false);
                }
            }

            @Override
            public void completedGetBillFail(String result) {
                MainApplication.getInstance().dismissProgressDialog();

                // A failed lookup is handled the same as an unpaid bill.
                placeCompleteOrder(false);
            }
        });
    }

    // Place an order
    private void placeCompleteOrder(final boolean isComplete) {

        // Only a paid bill goes on to the IP lookup and the order post. Otherwise a failure toast
        // is shown and the screen closes.
        if(isComplete == true) {

            MainApplication.getInstance().showProgressDialog(PreparePaymentActivity.this);
            // The returned public IP is sent as ip_address with the order.
            RequestData.getInstance().getGlobalIpAddress(new RequestDataCallback() {
                @Override
                public void completedGetGlobalIpAddressSuccess(String result) {
                    MainApplication.getInstance().dismissProgressDialog();

                    DeviceInfo.prtlg("completedGetGlobalIpAddressSuccess..........."+"["+receiveString+"]");

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("ref_id", orderNoString);
                    params.put("user_id", userModel.id);
                    // branchModel must be non-null. The locked rate is formatted with
                    // Double.toString, so 3.25 becomes "3.25".
                    params.put("branch_id", branchModel.id);
                    params.put("curr_from", ConstantData.Currency1.code);
                    params.put("curr_to", ConstantData.Currency2.code);
                    params.put("pay_amount", payString);
                    params.put("receive_amount", receiveString);
                    params.put("total_amount", totalPayString);
                    params.put("mobile", userModel.mobileNo);
                    params.put("lock_rate", Double.toString(branchModel.exchangeRate));
                    params.put("browser", "android");
                    params.put("ip_address", result);
                    // A usable IC number is non-null, non-empty and not the text "null"; it is
                    // sent with id_type 1. Otherwise the passport is sent with id_type 2. For
                    // example, an ic of "null" falls back to the passport.
                    if(userModel.ic != null && !userModel.ic.equals("") && !userModel.ic.equals("null")) {
                        params.put("id_no", userModel.ic);
                        params.put("id_type", "1");
                    } else {
                        params.put("id_no", userModel.passport);
                        params.put("id_type", "2");
                    }
                    params.put("tx_id_courier", "");

                    // Carrier "2" on OrderSummaryActivity maps to courier 5; any other value,
                    // including "1", maps to courier 1.
                    if(OrderSummaryActivity.PaymentCarriourId.equalsIgnoreCase("2")) {
                        params.put("courier_id", "5");
                    } else {
                        params.put("courier_id", "1");
                    }

                    params.put("tax", "0.00");

                    // For searchType 2, fee and total_fee are "0". Otherwise delivery gives
                    // "16.50" and any other carrier gives "1.50". For example, searchType 1 with
                    // carrier "1" sends "1.50" for both.
                    if(RequestData.searchType == 2) {
                        params.put("fee", "0");
                        params.put("total_fee", "0");
                    } else {
                        if(OrderSummaryActivity.PaymentCarriourId.equalsIgnoreCase("2")) {
                            params.put("fee", "16.50");
                            params.put("total_fee", "16.50");
                        } else {
                            params.put("fee", "1.50");
                            params.put("total_fee", "1.50");
                        }
                    }

                    params.put("eta", "0");
                    params.put("eta_unit", "");
                    params.put("distance", "0");
                    params.put("distance_unit", "");
                    params.put("tx_id_payment", paymentGatewayId);
                    params.put("payment_id", "1");
                    params.put("status", "0");
                    params.put("remark", paymentState);
                    // Promo id, code and discounted amount are sent as received from the intent.
                    params.put("coupon_id", promoCodeIdString);
                    params.put("code", promoCodeCodeString);
                    params.put("amount", discountedString);

                    // The "" + concatenation turns a null value into the text "null". The address
                    // fields are the static DeliveryAddressActivity values, sent for both
                    // collection methods.
                    params.put("name", "" + userModel.firstName);
                    params.put("phone", "" + userModel.mobileNo);
                    params.put("address1", "" + DeliveryAddressActivity.address1);
                    params.put("address2", "" + DeliveryAddressActivity.address2);
                    params.put("postcode", "" + DeliveryAddressActivity.postcode);
                    params.put("city", "" + DeliveryAddressActivity.city);
                    params.put("country", "" + DeliveryAddressActivity.country);
                    params.put("country_code", "" + DeliveryAddressActivity.country_code);

                    DeviceInfo.prtlg("Be4 " + DeviceInfo.getAllParams(params));

                    MainApplication.getInstance().showProgressDialog(PreparePaymentActivity.this);
                    RequestData.getInstance().postMakeOrder(params, new RequestDataCallback() {
                        @Override
                        public void completedPostMakeOrderSuccess(TransactionModel transactionModel, String result) {
                            MainApplication.getInstance().dismissProgressDialog();

                            Toast.makeText(PreparePaymentActivity.this, "The order is successfully made.", Toast.LENGTH_LONG).show();

                            // FromPayment is set on every outcome of the final step, whether it
                            // succeeds or fails.
                            ConstantData.FromPayment = true;

                            // finish() does not stop this method, so the transaction is still
                            // handed over and TranxDetailsActivity is still started from this
                            // context.
                            onBackPressed();
                            // Passed through a static field before the activity starts, so
                            // TranxDetailsActivity can read it once created.
                            TranxDetailsActivity.transactionModel = transactionModel;
                            Intent intent = new Intent(PreparePaymentActivity.this, TranxDetailsActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void completedPostMakeOrderFail(String result) {
                            MainApplication.getInstance().dismissProgressDialog();

                            // Reached when the paid bill's order could not be posted; this screen
                            // closes after the message.
                            Toast.makeText(PreparePaymentActivity.this, "Payment made is not able to be made, please contact us for more assistance.", Toast.LENGTH_LONG).show();

                            ConstantData.FromPayment = true;

                            onBackPressed();
                        }
                    });
                }

                @Override
                public void completedGetGlobalIpAddressFail(String result) {
                    MainApplication.getInstance().dismissProgressDialog();

                    // The payment already went through at this point, yet the order is not posted
                    // when the IP lookup fails.
                    Toast.makeText(PreparePaymentActivity.this, "Payment made is not able to be made, please contact us for more assistance.", Toast.LENGTH_LONG).show();

                    ConstantData.FromPayment = true;

                    onBackPressed();
                }
            });
        } else {
            // Reached for an unpaid bill or a failed bill lookup.
            Toast.makeText(PreparePaymentActivity.this, "Payment made is failed, please try again.", Toast.LENGTH_LONG).show();
            ConstantData.FromPayment = true;

            onBackPressed();
        }
    }
}
