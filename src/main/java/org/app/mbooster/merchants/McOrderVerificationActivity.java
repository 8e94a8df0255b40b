/*
 * Loads one order, shows its customer and amount details, checks the customer's identity-document
 * (KYC) status, and lets the user confirm the order. onCreate reads the intent extras and picks a
 * lookup: the whole scanned string goes to getMcOrderDetails for the Merchant role, and a
 * reference id goes to getOrderDetails otherwise. Both lookups store the result in currentOrder,
 * fill the text views, and call getUserKycStatus only for status "0". That status call shows
 * either the upload panel or the done panel. Upload goes through McUploadIcActivity and comes back
 * in onActivityResult; Save posts the order status and closes the screen.
 */
package org.app.mbooster.merchants;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.tlslaj.nativeweb.R;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.app.mbooster.MainApplication;
import org.app.mbooster.data.ConstantData;
import org.app.mbooster.data.DeviceInfo;
import org.app.mbooster.data.LocalData;
import org.app.mbooster.data.RequestData;
import org.app.mbooster.data.RequestDataCallback;
import org.app.mbooster.merchants.fragment.McOrderFragment;
import org.app.mbooster.model.McOrderModel;
import org.app.mbooster.model.TransactionModel;
import org.app.mbooster.util.ConstantFunction;
import org.app.mbooster.util.DefaultExceptionHandler;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Every button click arrives in onClick. Network results arrive in RequestDataCallback methods,
 * which overwrite the shared view and order fields, so the screen's state depends on which
 * callback ran last.
 */
public class McOrderVerificationActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout backBtnLL,uploadIcLL,doneKycLL;
    private TextView orderNumberText, nameText, icNoText, contactNoText, totalPaymentText, totalAmountText, exchangeRateText, orderDateText, saveText,uploadIcText,doneKycText;
    private ImageView uploadIcImg,doneKycImg;
    public TransactionModel transactionModel;
    /**
     * Null until a lookup succeeds. onClick, getUserKycStatus and the confirm request all read it,
     * so they must run only after a success callback has set it.
     */
    private McOrderModel currentOrder;
    /**
     * Used as the request code for startActivityForResult and matched against requestCode in
     * onActivityResult, not compared with a result code.
     */
    public static int RESULT_COMPLETE_UPLOAD_IC = 100;
    private String orderRefId = "";
    private String orderId = "";
    /**
     * Holds the raw "values" extra unchanged, commas included. getMcOrderDetails sends this whole
     * string, not the split parts.
     */
    private String fullStr = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mc_order_verification);
        // Thread.setDefaultUncaughtExceptionHandler is process-wide, so every later crash on any
        // thread goes to this handler, and each new instance of this screen replaces it.
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this));

        backBtnLL = (LinearLayout) findViewById(R.id.mcova_layout_btn_back);
        uploadIcLL = (LinearLayout) findViewById(R.id.mcova_linear_layout_upload_ic);
        uploadIcImg = (ImageView) findViewById(R.id.mcova_img_upload_ic);
        uploadIcText = (TextView) findViewById(R.id.mcova_text_upload_ic);
        doneKycLL = (LinearLayout) findViewById(R.id.mcova_linear_layout_done_kyc);
        doneKycImg = (ImageView) findViewById(R.id.mcova_img_done_kyc);
        doneKycText = (TextView) findViewById(R.id.mcova_text_done_kyc);

        orderNumberText = (TextView) findViewById(R.id.mcova_text_order_number);
        nameText = (TextView) findViewById(R.id.mcova_text_name);
        icNoText = (TextView) findViewById(R.id.mcova_text_ic_no);
        contactNoText = (TextView) findViewById(R.id.mcova_text_contact_no);
        totalPaymentText = (TextView) findViewById(R.id.mcova_text_total_payment);
        totalAmountText = (TextView) findViewById(R.id.mcova_text_total_amount);
        exchangeRateText = (TextView) findViewById(R.id.mcova_text_exchange_rate);
        orderDateText = (TextView) findViewById(R.id.mcova_text_order_date);
        saveText = (TextView) findViewById(R.id.mcova_text_save);

        backBtnLL.setOnClickListener(this);
        uploadIcImg.setOnClickListener(this);
        saveText.setOnClickListener(this);

        // Sizes the upload image once it is laid out, giving it a 16:9 box two thirds of the
        // display width.
        uploadIcImg.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Integer division happens before the multiply: a 1080-pixel display gives
                // 1080/3*2 = 720 wide and 720*9/16 = 405 high, and 1000 gives 666 and 374.
                int width = ConstantFunction.getDisplayWidth(McOrderVerificationActivity.this)/3*2;
                // Removed at once so the resize runs only on the first draw; otherwise
                // setLayoutParams would trigger another layout and call this again on every frame.
                uploadIcImg.getViewTreeObserver().removeOnPreDrawListener(this);

                ViewGroup.LayoutParams params = uploadIcImg.getLayoutParams();
                params.width = width;
                params.height = width*9/16;
                uploadIcImg.setLayoutParams(params);

                // Returning true lets the current frame draw, and the new size applies from the
                // next layout pass.
                return true;
            }
        });

        // Gives the done-KYC image the same one-time 16:9 sizing as the upload image.
        doneKycImg.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int width = ConstantFunction.getDisplayWidth(McOrderVerificationActivity.this)/3*2;
                doneKycImg.getViewTreeObserver().removeOnPreDrawListener(this);

                ViewGroup.LayoutParams params = doneKycImg.getLayoutParams();
                params.width = width;
                params.height = width*9/16;
                doneKycImg.setLayoutParams(params);

                return true;
            }
        });

        // With no extras, nothing is loaded, currentOrder stays null and only the back button
        // responds.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing "from_activity" counts as 1, so the scanned-value branch is the default.
            int fromActivity = extras.getInt("from_activity",1);
            String values = extras.getString("values","");

            fullStr = values;

            DeviceInfo.prtlg("qrcode " + values);

            if (fromActivity == 1) {
                // scanned value: "orderId,refId"
                List<String> parts = Arrays.asList(values.split(","));
                // At least one comma is needed: "A12,R99" gives orderId "A12" and orderRefId
                // "R99", and any text after a second comma is ignored.
                if (parts.size() > 1) {
                    orderRefId = parts.get(1);
                    orderId = parts.get(0);

                    // The role check ignores case. A Merchant gets the lookup by the full scanned
                    // string, and any other role gets the lookup by reference id alone.
                    if (LocalData.getInstance().loadStringData("key_user_role").equalsIgnoreCase("Merchant")) {
                        getMcOrderDetails();
                    }else {
                        getOrderDetails(orderRefId);
                    }
                }else {
                    // A value with no comma has only one part; the reminder dialog closes this
                    // screen when OK is tapped.
                    showReminderDialog("This reference ID is not exist in this branch or it is not valid. Please try again.");
                }
            }else {
                // Any other caller passes the reference id itself, with no splitting.
                orderRefId = values;
                getOrderDetails(orderRefId);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to every view this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly. The reminder dialog and the confirm success path also call
        // this to leave.
        finish();
    }

    @Override
    public void onClick(View view) {
        // Until an order is loaded (a failed merchant lookup leaves it open) only back works.
        if (currentOrder == null && view.getId() != R.id.mcova_layout_btn_back) return;
        switch (view.getId()) {
            case R.id.mcova_layout_btn_back:
                onBackPressed();
                break;
            case R.id.mcova_img_upload_ic:
                Intent uploadIcIntent = new Intent(this,McUploadIcActivity.class);
                // The upload screen receives the customer's user id from the loaded order, not the
                // id of the person signed in.
                uploadIcIntent.putExtra("user_id",currentOrder.userId);
                startActivityForResult(uploadIcIntent,RESULT_COMPLETE_UPLOAD_IC);
                break;
            case R.id.mcova_text_save:
                showFinalConfirmationDialog();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only when the upload screen returns RESULT_OK for this request code and reports
        // "success_upload" as "1".
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_COMPLETE_UPLOAD_IC) {
                if (data.getStringExtra("success_upload").equals("1")) {
                    getUserKycStatus();
                    // The panels switch straight away, without waiting for getUserKycStatus. That
                    // call then resets them from the server status and shows the pending or
                    // verified text.
                    uploadIcLL.setVisibility(View.GONE);
                    doneKycLL.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void getMcOrderDetails() {
        MainApplication.getInstance().showProgressDialog(McOrderVerificationActivity.this);
        // Appending "" turns the value into a String. Success arrives through
        // completedGetMcAnOrderSuccess and failure through completedGetUserOrderHistoryFail.
        RequestData.getInstance().getOrderTranx(fullStr + "", new RequestDataCallback() {

            @Override
            public void completedGetMcAnOrderSuccess(McOrderModel mcOrder) {
                MainApplication.getInstance().dismissProgressDialog();

                currentOrder = mcOrder;

                orderNumberText.setText(currentOrder.refId);
                nameText.setText(currentOrder.userProfile.firstName + " " + currentOrder.userProfile.lastName);
                contactNoText.setText(currentOrder.userProfile.mobileNo);
                totalPaymentText.setText(currentOrder.currFrom + " " + currentOrder.payAmount);
                totalAmountText.setText(currentOrder.currTo + " " + currentOrder.receiveAmount);
                exchangeRateText.setText(currentOrder.currTo + " " + currentOrder.lockRate);
                orderDateText.setText(ConstantFunction.formatToReadableDate2(currentOrder.createdAt));

                // Shows the IC number when it is not empty and falls back to the passport number
                // otherwise.
                if (!currentOrder.userProfile.ic.equals("")) {
                    icNoText.setText(currentOrder.userProfile.ic);
                } else {
                    icNoText.setText(currentOrder.userProfile.passport);
                }

                // Only status "0" continues to the KYC check. "1", "2" and "3" open a reminder
                // that closes the screen, and any other value leaves the screen as it is with no
                // KYC panel update.
                switch (currentOrder.status) {
                    case "0":
                        getUserKycStatus();
                        break;
                    case "1": //completed
                        showReminderDialog("This order is already completed. Please try other order.");
                        break;
                    case "2": //cancel
                        showReminderDialog("This order is already cancelled. Please try other order.");
                        break;
                    case "3": //expired
                        showReminderDialog("This order is already expired. Please try other order.");
                        break;
                }
            }

            @Override
            public void completedGetUserOrderHistoryFail(Map<String, String> message) {
                MainApplication.getInstance().dismissProgressDialog();
                // Unlike the reference-id lookup, a failure here shows only a short toast and
                // keeps the screen open.
                Toast.makeText(McOrderVerificationActivity.this, message.get("message") + "", Toast.LENGTH_SHORT).show();
            }
        });
        }

    private void getOrderDetails(String refId) {
        MainApplication.getInstance().showProgressDialog(McOrderVerificationActivity.this);
        // Looks the order up by reference id. The success handling matches getMcOrderDetails line
        // for line, so a change to one belongs in both.
        RequestData.getInstance().getMcAnOrder(refId, new RequestDataCallback() {

            @Override
            public void completedGetMcAnOrderSuccess(McOrderModel mcOrder) {
                MainApplication.getInstance().dismissProgressDialog();

                currentOrder = mcOrder;

                orderNumberText.setText(currentOrder.refId);
                nameText.setText(currentOrder.userProfile.firstName + " " + currentOrder.userProfile.lastName);
                contactNoText.setText(currentOrder.userProfile.mobileNo);
                totalPaymentText.setText(currentOrder.currFrom + " " + currentOrder.payAmount);
                totalAmountText.setText(currentOrder.currTo + " " + currentOrder.receiveAmount);
                exchangeRateText.setText(currentOrder.currTo + " " + currentOrder.lockRate);
                orderDateText.setText(ConstantFunction.formatToReadableDate2(currentOrder.createdAt));

                if (!currentOrder.userProfile.ic.equals("")) {
                    icNoText.setText(currentOrder.userProfile.ic);
                } else {
                    icNoText.setText(currentOrder.userProfile.passport);
                }

                switch (currentOrder.status) {
                    case "0":
                        getUserKycStatus();
                        break;
                    case "1": //completed
                        showReminderDialog("This order is already completed. Please try other order.");
                        break;
                    case "2": //cancel
                        showReminderDialog("This order is already cancelled. Please try other order.");
                        break;
                    case "3": //expired
                        showReminderDialog("This order is already expired. Please try other order.");
                        break;
                }
            }

            @Override
            public void completedGetMcAnOrderFail(Map<String, String> error_data) {
                MainApplication.getInstance().dismissProgressDialog();
                // Every failure, whatever the error data says, ends in the same message and closes
                // the screen.
                showReminderDialog("This reference ID is not exist in this branch or it is not valid. Please try again.");
            }
        });
    }
    private void getMcUserKycStatus(){
        MainApplication.getInstance().showProgressDialog(McOrderVerificationActivity.this);
        RequestData.getInstance().getMcViewUserKyc(transactionModel.userId, new RequestDataCallback() {
            @Override
            public void completedGetMcViewUserKycSuccess(Map<String, String> success_data) {
                MainApplication.getInstance().dismissProgressDialog();
                String status = success_data.get("status");
                String image = success_data.get("image");

                //status - 0=pending, 1=verified
                switch(status){
                    case "0":
                    case "1":
                        uploadIcLL.setVisibility(View.GONE);
                        doneKycLL.setVisibility(View.VISIBLE);
                        if(image != null && !image.equals("")){
                            Picasso.with(McOrderVerificationActivity.this).load(success_data.get("image")).into(doneKycImg);
                        }
                        if(status.equals("0")){
                            doneKycText.setText("The IC / Passport images of this customer had been uploaded. [Pending]");
                        }else{
                            doneKycText.setText("The IC / Passport images of this customer had been uploaded. [Verified]");
                        }
                        break;
                    case "2":
                    case "3":
                    default:
                        uploadIcLL.setVisibility(View.VISIBLE);
                        doneKycLL.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void completedGetMcViewUserKycFail(Map<String, String> error_data) {
                MainApplication.getInstance().dismissProgressDialog();
                if(error_data.get("status").equals("4")){
                    uploadIcLL.setVisibility(View.VISIBLE);
                    doneKycLL.setVisibility(View.GONE);
                }else{
                    showReminderDialog("Unable to retrieve the user KYC. Please try again.");
                }
            }
        });
    }

    /**
     * Reads currentOrder.userId, so it must run only after an order lookup has succeeded. It is
     * called from the status "0" branch and after a successful upload.
     */
    private void getUserKycStatus() {
        MainApplication.getInstance().showProgressDialog(McOrderVerificationActivity.this);
        RequestData.getInstance().getMcViewUserKyc(currentOrder.userId, new RequestDataCallback() {

            @Override
            public void completedGetMcViewUserKycSuccess(Map<String, String> success_data) {
                MainApplication.getInstance().dismissProgressDialog();
                String status = success_data.get("status");
                String image = success_data.get("image");

                //status - 0=pending, 1=verified
                switch(status){
                    // Both uploaded states show the done panel and differ only in the [Pending] or
                    // [Verified] suffix. "2", "3" and any unlisted status fall through to the
                    // upload panel.
                    case "0":
                    case "1":
                        uploadIcLL.setVisibility(View.GONE);
                        doneKycLL.setVisibility(View.VISIBLE);
                        // Picasso loads the returned image only when a non-empty URL is present;
                        // otherwise doneKycImg keeps whatever it showed before.
                        if(image != null && !image.equals("")){
                            Picasso.with(McOrderVerificationActivity.this).load(success_data.get("image")).into(doneKycImg);
                        }
                        if(status.equals("0")){
                            doneKycText.setText("The IC / Passport images of this customer had been uploaded. [Pending]");
                        }else{
                            doneKycText.setText("The IC / Passport images of this customer had been uploaded. [Verified]");
                        }
                        break;
                    case "2":
                    case "3":
                    default:
                        uploadIcLL.setVisibility(View.VISIBLE);
                        doneKycLL.setVisibility(View.GONE);
                        break;
                }

            }

            @Override
            public void completedGetMcViewUserKycFail(Map<String, String> error_data) {
                MainApplication.getInstance().dismissProgressDialog();
                // An error status of "4" is treated as no document on file and shows the upload
                // panel. Any other error opens the reminder, which closes the screen.
                if(error_data.get("status").equals("4")){
                    uploadIcLL.setVisibility(View.VISIBLE);
                    doneKycLL.setVisibility(View.GONE);
                }else{
                    showReminderDialog("Unable to retrieve the user KYC. Please try again.");
                }
            }
        });
    }

    /**
     * Builds a dialog with the OK listener attached, so every message shown here ends this
     * activity once acknowledged.
     */
    private void showReminderDialog(String message) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_reminder, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog reminderDialog = builder.create();

        TextView reminderText = (TextView) dialogView.findViewById(R.id.rd_text_reminder);
        TextView okButton = (TextView) dialogView.findViewById(R.id.rd_text_ok);

        reminderText.setText(message);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reminderDialog.dismiss();
                onBackPressed();
            }
        });
        // Not cancelable, so back and outside taps cannot dismiss the dialog and the only way out
        // is OK, which also finishes the activity.
        reminderDialog.setCancelable(false);
        reminderDialog.show();
    }

    /**
     * Opened from Save once an order is loaded. Cancel only closes the dialog, and Confirm sends
     * the order-status update.
     */
    private void showFinalConfirmationDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_final_confirmation, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog confirmLockDialog = builder.create();

        TextView confirmText = (TextView) dialogView.findViewById(R.id.fcd_text_final_confirmation);
        TextView cancelButton = (TextView) dialogView.findViewById(R.id.fcd_button_cancel);
        TextView confirmButton = (TextView) dialogView.findViewById(R.id.fcd_button_confirm);

        confirmText.setText("Are you sure to confirm this order?");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmLockDialog.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainApplication.getInstance().showProgressDialog(McOrderVerificationActivity.this);

                // A Merchant's request adds the current branch id (taken from
                // ConstantData.CurrentBranch) to the order id. Other roles send the order id
                // alone.
                if (LocalData.getInstance().loadStringData("key_user_role").equalsIgnoreCase("Merchant")){
                    RequestData.getInstance().postMcOrderStatus(currentOrder.id, ConstantData.CurrentBranch.id + "", new RequestDataCallback() {
                        @Override
                        public void completedPostMcOrderStatusSuccess(Map<String, String> message) {
                            MainApplication.getInstance().dismissProgressDialog();
                            Toast.makeText(McOrderVerificationActivity.this, "Successfully confirm the order.", Toast.LENGTH_LONG).show();
                            // Refreshes the order list through the fragment's static instance
                            // before this screen closes, so the confirmed order shows its new
                            // state.
                            McOrderFragment.mcOrderFragmentInstance.updateUi("");
                            onBackPressed();
                        }

                        @Override
                        public void completedPostMcOrderStatusFail(Map<String, String> message) {
                            MainApplication.getInstance().dismissProgressDialog();
                            // On failure the server's message is shown, and the screen stays open
                            // so the user can try again.
                            Toast.makeText(McOrderVerificationActivity.this, message.get("message"), Toast.LENGTH_LONG).show();
                        }
                    });
                }else{
                    RequestData.getInstance().postMcOrderStatus(currentOrder.id, new RequestDataCallback() {
                        @Override
                        public void completedPostMcOrderStatusSuccess(Map<String, String> message) {
                            MainApplication.getInstance().dismissProgressDialog();
                            Toast.makeText(McOrderVerificationActivity.this, "Successfully confirm the order.", Toast.LENGTH_LONG).show();
                            McOrderFragment.mcOrderFragmentInstance.updateUi("");
                            onBackPressed();
                        }

                        @Override
                        public void completedPostMcOrderStatusFail(Map<String, String> message) {
                            MainApplication.getInstance().dismissProgressDialog();
                            Toast.makeText(McOrderVerificationActivity.this, message.get("message"), Toast.LENGTH_LONG).show();
                        }
                    });
                }

                // The dialog closes as soon as the request starts, not when it finishes, so the
                // progress dialog is all that stays visible until a callback dismisses it.
                confirmLockDialog.dismiss();
            }
        });
        confirmLockDialog.show();
    }
}
