/*
 * Shows one merchant order that arrives as a JSON string extra. It fills labelled text views with
 * the order's reference, customer, amounts, date and status. It also asks for the customer's KYC
 * state and uses the answer to show either an ID-image panel or a not-done panel. onCreate binds
 * every view first, then sizes the two images on their first pre-draw, then decodes the extra into
 * an order model, starts the KYC request and fills the fields. The request callbacks later switch
 * panel visibility through the same view fields, so those fields must be bound before the request
 * starts.
 */
package org.app.mbooster.merchants;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.tlslaj.nativeweb.R;

import java.util.Map;

import org.app.mbooster.MainApplication;
import org.app.mbooster.data.RequestData;
import org.app.mbooster.data.RequestDataCallback;
import org.app.mbooster.model.McOrderModel;
import org.app.mbooster.util.ConstantFunction;
import org.app.mbooster.util.DefaultExceptionHandler;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements OnClickListener so the back row can be routed through onClick below.
 */
public class McOrderDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set in onCreate only when extras exist; getUserKycStatus reads its userId, so it must be
     * decoded before that call.
     */
    private McOrderModel mcOrderModel;
    private LinearLayout backBtnLL;

    private LinearLayout icImgLL;
    private ImageView icImg;
    private TextView icText;

    private LinearLayout notDoneKycLL;
    private ImageView notDoneKycImg;
    private TextView notDoneKycText;

    private TextView orderNumberText;
    private TextView nameText;
    private TextView icNoText;
    private TextView contactNoText;
    private TextView paymentText;
    private LinearLayout discountLL;
    private TextView discountText;
    private TextView totalPaymentText;
    private TextView receiveText;
    private TextView exchangeRateText;
    private TextView orderDateText;
    private TextView statusText;

    /**
     * Raw JSON from the "details" extra; it stays empty when the intent has no extras.
     */
    private String detailsString = "";

    //----------------------------------------------------------------------------------------------------
    // Default method
    //----------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mc_order_details);
        // The handler is installed process-wide and replaces any earlier default handler for all
        // threads.
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this));

        //  Link variable to resource
        backBtnLL = (LinearLayout) findViewById(R.id.mcoda_layout_btn_back);
        // Bound before the request below because the KYC callbacks change the visibility of these
        // panels.
        icImgLL = (LinearLayout) findViewById(R.id.mcoda_linear_layout_upload_ic);
        icImg = (ImageView) findViewById(R.id.mcoda_img_upload_ic);
        icText = (TextView) findViewById(R.id.mcoda_text_upload_ic);
        notDoneKycLL = (LinearLayout) findViewById(R.id.mcoda_linear_layout_not_done_kyc);
        notDoneKycImg = (ImageView) findViewById(R.id.mcoda_img_not_done_kyc);
        notDoneKycText = (TextView) findViewById(R.id.mcoda_text_not_done_kyc);
        orderNumberText = (TextView) findViewById(R.id.mcoda_text_order_number);
        nameText = (TextView) findViewById(R.id.mcoda_text_name);
        icNoText = (TextView) findViewById(R.id.mcoda_text_ic_no);
        contactNoText = (TextView) findViewById(R.id.mcoda_text_contact_no);
        paymentText = (TextView) findViewById(R.id.mcoda_text_payment);
        discountLL = (LinearLayout) findViewById(R.id.mcoda_layout_discount);
        discountText = (TextView) findViewById(R.id.mcoda_text_discount);
        totalPaymentText = (TextView) findViewById(R.id.mcoda_text_total_payment);
        receiveText = (TextView) findViewById(R.id.mcoda_text_receive);
        exchangeRateText = (TextView) findViewById(R.id.mcoda_text_exchange_rate);
        orderDateText = (TextView) findViewById(R.id.mcoda_text_order_date);
        statusText = (TextView) findViewById(R.id.mcoda_text_status);

        //  Initial UI
        backBtnLL.setOnClickListener(this);

        //  Set img height
        icImg.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            // Runs just before the first draw, once the display is measured. A display 1080 wide
            // gives 1080 / 3 = 360, times 2 = 720, and height 720 * 9 / 16 = 405. Integer division
            // floors, so a width of 1000 gives 333 * 2 = 666 and a height of 5994 / 16 = 374.
            @Override
            public boolean onPreDraw() {
                // Calculate width/height
                int width = (ConstantFunction.getDisplayWidth(McOrderDetailsActivity.this) / 3) * 2;
                int height = width * 9 / 16;   // 16:9

                // Remove listener to prevent going infinity
                icImg.getViewTreeObserver().removeOnPreDrawListener(this);

                // Set width & height
                ViewGroup.LayoutParams layoutParams = icImg.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                // Setting new layout params requests another layout pass; returning true lets the
                // current draw go ahead.
                icImg.setLayoutParams(layoutParams);
                return true;
            }
        });

        // Same two-thirds-width, 16:9 sizing as the IC image, applied to the not-done image.
        notDoneKycImg.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Calculate width/height
                int width = (ConstantFunction.getDisplayWidth(McOrderDetailsActivity.this) / 3) * 2;
                int height = width * 9 / 16;   // 16:9

                // Remove listener to prevent going infinity
                notDoneKycImg.getViewTreeObserver().removeOnPreDrawListener(this);

                // Set width & height
                ViewGroup.LayoutParams layoutParams = notDoneKycImg.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                notDoneKycImg.setLayoutParams(layoutParams);
                return true;
            }
        });

        //  Get extras
        Bundle extras = getIntent().getExtras();
        // With no extras the model stays null, no field is filled and no KYC request is sent.
        if (extras != null) {
            //  Construct Gson
            Gson gson = new Gson();

            //  Get details string
            detailsString = extras.getString("details");

            //  Unpack order model
            mcOrderModel = gson.fromJson(detailsString, McOrderModel.class);
            // The request is issued before the fields are filled; its progress dialog is dismissed
            // in either callback.
            getUserKycStatus();

            orderNumberText.setText(mcOrderModel.refId);
            nameText.setText(mcOrderModel.userProfile.firstName + " " + mcOrderModel.userProfile.lastName);
            icNoText.setText(mcOrderModel.userProfile.ic);
            contactNoText.setText(mcOrderModel.userProfile.mobileNo);
            // Amounts arrive as strings and go through Double.parseDouble, so a null value throws
            // NullPointerException and non-numeric text throws NumberFormatException, ending
            // onCreate. Each value is shown after its currency code and a space.
            paymentText.setText(mcOrderModel.currFrom + " " + ConstantFunction.formatCurrency2(Double.parseDouble(mcOrderModel.payAmount)));
            totalPaymentText.setText(mcOrderModel.currFrom + " " + ConstantFunction.formatCurrency2(Double.parseDouble(mcOrderModel.totalAmount)));
            receiveText.setText(mcOrderModel.currTo + " " + ConstantFunction.formatCurrency2(Double.parseDouble(mcOrderModel.receiveAmount)));
            // The rate is prefixed with the target currency currTo, like the receive amount, not
            // the source currency.
            exchangeRateText.setText(mcOrderModel.currTo + " " + ConstantFunction.formatCurrency2(Double.parseDouble(mcOrderModel.lockRate)));
            orderDateText.setText(ConstantFunction.formatToReadableDate2(mcOrderModel.createdAt));

            // The discount row is hidden when the order has no coupon; a coupon amount is shown in
            // the source currency.
            if (mcOrderModel.orderCoupon != null) {
                discountText.setText(mcOrderModel.currFrom + " " + ConstantFunction.formatCurrency2(Double.parseDouble(mcOrderModel.orderCoupon.amount)));
            } else {
                discountLL.setVisibility(View.GONE);
            }

            // Only "0" to "3" have labels; any other value leaves statusText with its layout text,
            // and a null status makes the string switch throw NullPointerException.
            switch (mcOrderModel.status) {
                case "0":
                    statusText.setText("Pending Collection");
                    break;
                case "1":
                    statusText.setText("Transaction Complete");
                    break;
                case "2":
                    statusText.setText("Cancelled");
                    break;
                case "3":
                    statusText.setText("Expired");
                    break;
            }
        }
    }

    /**
     * Set base context, apply font
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy font settings apply to views inflated in this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        // The back row is the only view registered with this listener, so it is the only case.
        switch (v.getId()) {
            case R.id.mcoda_layout_btn_back:
                onBackPressed();
                break;
        }
    }

    //----------------------------------------------------------------------------------------------------
    // Custom method
    //----------------------------------------------------------------------------------------------------

    //  Get user kyc status
    private void getUserKycStatus() {
        //  Show progress dialog
        MainApplication.getInstance().showProgressDialog(this);

        //  Check is user done KYC
        RequestData.getInstance().getMcViewUserKyc(mcOrderModel.userId, new RequestDataCallback() {
            // Success reply: the map holds the KYC "status" code and an "image" URL.
            @Override
            public void completedGetMcViewUserKycSuccess(Map<String, String> userKyc) {
                //  Dismiss progress dialog
                MainApplication.getInstance().dismissProgressDialog();

                //  If done KYC
                String status = userKyc.get("status");
                String image = userKyc.get("image");
                // A null status makes this string switch throw NullPointerException.
                switch (status) {
                    case "0":   //  Pending
                    case "1":   //  Approved
                        icImgLL.setVisibility(View.VISIBLE);
                        notDoneKycLL.setVisibility(View.GONE);

                        // The load is skipped when the URL is null or empty, but the IC panel is
                        // still shown with the layout's image.
                        if (image != null && !image.equals("")) {
                            // Fetches the same "image" entry again from the map, so it loads the
                            // URL checked above.
                            Picasso.with(McOrderDetailsActivity.this)
                                    .load(userKyc.get("image"))
                                    .into(icImg);
                        }

                        // Pending and approved share the panel setup, and only the label differs
                        // between them.
                        if (status.equals("0")) {
                            icText.setText("Image of IC (Front) / Passport [Pending]");
                        } else {
                            icText.setText("Image of IC (Front) / Passport [Verified]");
                        }
                        break;
                    // Any other code, for example "2", hides the IC panel and shows the not-done
                    // panel.
                    default:
                        icImgLL.setVisibility(View.GONE);
                        notDoneKycLL.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void completedGetMcViewUserKycFail(Map<String, String> userKyc) {
                //  Dismiss progress dialog
                MainApplication.getInstance().dismissProgressDialog();

                //  Get status code
                String status = userKyc.get("status");
                // Only failure code "4" switches to the not-done panel; other codes leave both
                // panels as the layout set them, and a null status throws NullPointerException.
                if (status.equals("4")) {
                    icImgLL.setVisibility(View.GONE);
                    notDoneKycLL.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
