/*
 * Shows the details of one transaction, read from the static transactionModel field, so that field
 * has to be assigned before this activity starts. onCreate loads the saved user profile, then
 * fills in the QR code, branch logo, customer fields, address, amounts and status text. Most of
 * that work sits inside one try block, so a missing field stops the filling part way but does not
 * crash. The layout variant and the reminder texts depend on whether RequestData.searchType or
 * OrderHistoryActivity.company_type equals 2. The exit arrow sets company_type to 2 and goes back
 * to OrderHistoryActivity.
 */
package org.app.mbooster.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.tlslaj.nativeweb.R;

import de.hdodenhof.circleimageview.CircleImageView;

import org.app.mbooster.data.DeviceInfo;
import org.app.mbooster.data.LocalData;
import org.app.mbooster.data.RequestData;
import org.app.mbooster.model.BranchModel;
import org.app.mbooster.model.TransactionModel;
import org.app.mbooster.model.UserModel;
import org.app.mbooster.util.ConstantFunction;

public class TranxDetailsActivity extends Activity implements  View.OnClickListener {

    private Gson gson;
    private LinearLayout backBtnLL;
    private LinearLayout btnHowItWork;

    private String branchPos = "";
    private String orderNoString = "";
    private String paymentGatewayId = "";
    private String paymentGatewayUrl = "";
    private String paymentState = "";
    private String promoCodeIdString = "";
    private String promoCodeCodeString = "";
    private String payString = "";
    private String discountedString = "";
    private String receiveString = "";
    private String totalPayString = "";
    /**
     * These values are compared as strings against transactionModel.branchType, so a branchType of
     * "2" selects the merchant address layout.
     */
    private String moneyChanger = "1", merchant = "2";
    public static int RESULT_COMPLETE_PAYMENT = 100;

    private BranchModel branchModel;
    private LinearLayout selfCollectionLL, confirmPaymentLL;
    private CheckBox selfCollectionCheckbox;
    private CoordinatorLayout coordinatorLayout;
    private UserModel userModel;
    /**
     * The field is static, so it is shared by every instance and keeps the last assigned
     * transaction after this screen finishes.
     */
    public static TransactionModel transactionModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tranx_details);
        DeviceInfo.loadFont(this);

        findViewById(R.id.arrow_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // company_type is static, so setting it here also affects later screens: a later
                // visit to this activity takes the type-2 branches below.
                OrderHistoryActivity.company_type = 2;
                Intent intent=new Intent(TranxDetailsActivity.this,OrderHistoryActivity.class);
                startActivity(intent);
                finish();
                // Passing zero for both animations removes the transition animation when switching
                // to order history.
                overridePendingTransition(0,0);
            }
        });
        TextView deliveryTv = (TextView) findViewById(R.id.txt_tranx_delivery);
        TextView deliveryTitleTv = (TextView) findViewById(R.id.txt_tranx_delivery_title);
        // This is filled only by the non-merchant branches below and written to deliveryTv after
        // the refId is set.
        String deliveryStr = "";

        btnHowItWork = (LinearLayout) findViewById(R.id.btn_how_it_work);
        btnHowItWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TranxDetailsActivity.this, HowItWork.class);
                startActivity(intent);
            }
        });
        // If either flag is 2, the delivery address field is hidden and the p2p field is shown.
        // Otherwise the reverse happens.
        if (RequestData.searchType == 2 || OrderHistoryActivity.company_type == 2) {
            findViewById(R.id.field_daddress).setVisibility(View.GONE);
            findViewById(R.id.field_p2p_pluss).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.field_daddress).setVisibility(View.VISIBLE);
            findViewById(R.id.field_p2p_pluss).setVisibility(View.GONE);
        }
        String profileStr = LocalData.getInstance().loadStringData("key_user_profile");
        gson = new Gson();
        userModel = gson.fromJson(profileStr, UserModel.class);
        // Any exception in this block, such as a null transactionModel or a null nested object,
        // skips the remaining fields. The listeners below are still attached.
        try {
            Picasso.with(this).load(transactionModel.qrCode).into((ImageView) findViewById(R.id.img_tranx_barcode));

            try {
                // Concatenating with "" turns a null thumbUrl into "null", so startsWith returns
                // false instead of throwing, and the logo is loaded only for http or https URLs.
                if (("" + transactionModel.branch.thumbUrl).startsWith("http"))
                    Picasso.with(this).load(transactionModel.branch.thumbUrl).into((CircleImageView) findViewById(R.id.img_tranx_comp_logo));
            } catch (Throwable e) {
                e.printStackTrace();
            }

            ((TextView) findViewById(R.id.txt_tranx_name)).setText(transactionModel.userProfile.firstName);
            ((TextView) findViewById(R.id.txt_tranx_contact)).setText(transactionModel.userProfile.mobileNo);
            ((TextView) findViewById(R.id.txt_tranx_date)).setText(transactionModel.createdAt);
            // An empty IC number falls back to the passport number. A null IC throws here and is
            // caught by the outer try.
            if (transactionModel.userProfile.ic.equalsIgnoreCase("")) {
                ((TextView) findViewById(R.id.txt_tranx_icno)).setText(transactionModel.userProfile.passport);
            } else {
                ((TextView) findViewById(R.id.txt_tranx_icno)).setText(transactionModel.userProfile.ic);
            }

            // For merchants the first order address is shown on one line, separated by spaces. If
            // the address list is null or empty, get(0) throws and the profile's address1 is shown
            // instead. The Waze button is hidden because there is no branch to navigate to.
            if (transactionModel.branchType.equalsIgnoreCase(merchant)) {
                try {
                    ((TextView) findViewById(R.id.txt_tranx_delivery)).setText(transactionModel.orderAddresses.get(0).address1 + " " + transactionModel.orderAddresses.get(0).postcode + " " + transactionModel.orderAddresses.get(0).city + " " + transactionModel.orderAddresses.get(0).state);
                } catch (Throwable e) {
                    ((TextView) findViewById(R.id.txt_tranx_delivery)).setText(transactionModel.userProfile.address1);
                }
                findViewById(R.id.img_tranx_waze).setVisibility(View.GONE);
            } else if (transactionModel.orderCourier.courierId.equals("5")) {
                deliveryTitleTv.setText("Delivery Address");
                deliveryStr = transactionModel.orderAddresses.get(0).address1 + "\n" + transactionModel.orderAddresses.get(0).postcode + " " + transactionModel.orderAddresses.get(0).city + "\n" + transactionModel.orderAddresses.get(0).state;
            } else {
                deliveryTitleTv.setText("Collection At");
                deliveryStr = transactionModel.branch.address1 + "\n" + transactionModel.branch.postcode + " " + transactionModel.branch.city + "\n" + transactionModel.branch.state;
            }
            ((TextView) findViewById(R.id.txt_tranx_orderno_value)).setText(transactionModel.refId);
            // The merchant address was already written to the same view above
            if (!transactionModel.branchType.equalsIgnoreCase(merchant)) {
                deliveryTv.setText(deliveryStr);
            }
            // Prefixing with "" turns a null amount into "null", which makes parseDouble throw.
            // For example, a null lockRate ends up in the catch below.
            try {
                ((TextView) findViewById(R.id.txt_tranx_tpayment)).setText(ConstantFunction.formatTwoCurrency2(Double.parseDouble("" + transactionModel.payAmount)) + " " + transactionModel.currFrom);
                ((TextView) findViewById(R.id.txt_tranx_treceived)).setText(ConstantFunction.formatTwoCurrency2(Double.parseDouble("" + transactionModel.receiveAmount)) + " " + transactionModel.currTo);
                ((TextView) findViewById(R.id.txt_tranx_xchange)).setText(ConstantFunction.formatCurrency2(Double.parseDouble("" + transactionModel.lockRate)) + " " + transactionModel.currTo);
            } catch (Throwable e) {
                e.printStackTrace();
                // The return leaves onCreate at once, so the status text, the call and Waze
                // listeners and the reminder dialog are never set up for an activity that is
                // closing anyway.
                finish();
                return;
            }

            // Only the codes "0" to "3" are mapped. Any other status leaves the text the layout
            // gives the view.
            switch (transactionModel.status) {
                case "0":
                    ((TextView) findViewById(R.id.txt_tranx_status)).setText("Pending Collection");
                    break;
                case "1":
                    ((TextView) findViewById(R.id.txt_tranx_status)).setText("Transaction Complete");
                    break;
                case "2":
                    ((TextView) findViewById(R.id.txt_tranx_status)).setText("Cancelled");
                    break;
                case "3":
                    ((TextView) findViewById(R.id.txt_tranx_status)).setText("Expired");
                    break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        findViewById(R.id.img_tranx_callme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The call is made only when the branch has a non-empty number. A null number
                    // throws and is caught below.
                    if (!transactionModel.branch.mobileNo.equalsIgnoreCase("")) {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + transactionModel.branch.mobileNo));

                        // ACTION_CALL needs the CALL_PHONE runtime permission. Without it the tap
                        // is silently ignored and no permission prompt is shown.
                        if (ActivityCompat.checkSelfPermission(TranxDetailsActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            // No call permission: do nothing
                            return;
                        }
                        startActivity(intent);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.img_tranx_waze).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String uri = "waze://?ll=" + transactionModel.branch.latitude + ", " + transactionModel.branch.longitude + "&navigate=yes";
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            // This is the inverse of the layout condition above. Non-type-2 orders get a
            // next-working-day collection reminder, and type-2 orders get only the ID reminder.
            if (RequestData.searchType != 2 && OrderHistoryActivity.company_type != 2) {
                DeviceInfo.showAlertDialog(TranxDetailsActivity.this,"Reminder", "Please collect your\ncash the next working day\nand present ID or passport\nupon collection." );
            } else {
                DeviceInfo.showAlertDialog(TranxDetailsActivity.this,"Reminder", "Please present ID or passport\nupon collecting cash." );
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (RequestData.searchType != 2 && OrderHistoryActivity.company_type != 2) {
            ((TextView) findViewById(R.id.txt_tranx_scan_note)).setText("Reminder:\nScan the QR code to get your cash. Collect cash the next working day");
        } else {
            ((TextView) findViewById(R.id.txt_tranx_scan_note)).setText("Reminder:\nScan the QR code with any\ncollection agent to get your cash");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        // Hides the soft keyboard for the tapped view.
        DeviceInfo.exitSoftKeyboard(this, view);
    }
}
