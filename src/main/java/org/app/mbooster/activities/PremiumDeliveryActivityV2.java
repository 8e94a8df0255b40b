/*
 * Shows one exchange rate taken from the dashboard's rate map, lets the user pick an amount from a
 * denomination list, and computes the amount to pay and to receive. onCreate builds
 * ConstantData.mainPremium and currentExchangeRate from DashboardActivityV3.p2pRate and wires the
 * listeners. calcPayReceivedAmountReversed rounds the received amount up to the lowest note and
 * derives the pay amount. It stores both as strings in UserModel, where processBooking reads them.
 * The book button checks login, country and identity status before opening the payment method
 * list. BranchDetailsCallback writes isPaymentStatus and currentExchangeRate from outside.
 */
package org.app.mbooster.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tlslaj.nativeweb.R;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.app.mbooster.MainApplication;
import org.app.mbooster.activities.xendity.XendityActivity;
import org.app.mbooster.dashboard.DashboardActivityV3;
import org.app.mbooster.data.ConstantData;
import org.app.mbooster.data.DenominationData;
import org.app.mbooster.data.DeviceInfo;
import org.app.mbooster.data.LocalData;
import org.app.mbooster.data.RequestData;
import org.app.mbooster.data.RequestDataCallback;
import org.app.mbooster.intro.IntroActivity;
import org.app.mbooster.menu.WebViewActivity;
import org.app.mbooster.model.BranchModel;
import org.app.mbooster.model.ExchangeRatesModel;
import org.app.mbooster.model.UserModel;
import org.app.mbooster.util.ConstantFunction;

public class PremiumDeliveryActivityV2 extends Activity implements View.OnClickListener {

    /**
     * Hides the soft keyboard for the clicked view when this activity is used as a click listener.
     */
    @Override
    public void onClick(View v) {
        DeviceInfo.exitSoftKeyboard(this, v);
    }

    private CoordinatorLayout coordinatorLayout;

    /**
     * Rate used by both calc methods: its lowestNote and currencyUnit are divisors there. It is
     * built in onCreate and may be replaced by BranchDetailsCallback with a matching entry from
     * the rate list.
     */
    ExchangeRatesModel currentExchangeRate;

    /**
     * Starts false and is set only by BranchDetailsCallback.
     */
    Boolean isPaymentStatus = false;

    /**
     * Becomes true only when the KYC lookup returns status "1", and false when the lookup fails.
     * processBooking uses it to refuse large amounts.
     */
    public boolean isDoneKyc = false;

    /**
     * Checks the pay amount that the calc methods last stored, then leaves for the payment method
     * list. For example, "2999.9" without KYC proceeds, while "3000.5" without KYC only shows a
     * toast and stays here.
     */
    public void processBooking() {
        try {

            double amt = 0;
            try {
                // A null or non-numeric ReviewPayAmount throws here and lands in the inner catch,
                // which shows the amount toast.
                amt = Double.parseDouble(UserModel.ReviewPayAmount);
                DeviceInfo.prtlg("Total process amount " + amt);

                // Rejects zero and fractions such as 0.5.
                if (amt < 1) {
                    Toast.makeText(this,
                            "Amount cannot be ZERO...", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                // The limit is strict: exactly 3000 passes without KYC.
                if (!isDoneKyc && amt > 3000) {
                    Toast.makeText(
                            this,
                            "Please upload Passport/ID for verification, in order to transact more than MYR 3000...",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (Throwable e) {
                Toast.makeText(this,
                        "Please enter correct amount...", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            // Finishing first removes this screen from the back stack, so Back from the payment
            // list does not return here.
            finish();
            startActivity(new Intent(this, PaymentMethodListView.class));

        } catch (Throwable e) {
            // Catches anything else with the same toast; the nested try keeps a failing toast from
            // escaping.
            try {
                Toast.makeText(this,
                        "Please enter correct amount...", Toast.LENGTH_SHORT)
                        .show();
                return;
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_premium_delivery_v2);

        DeviceInfo.loadFont(this);
        findViewById(R.id.btn_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
        DeviceInfo.setTypefaceTitleTxtView((View) findViewById(R.id.app_title));
        DeviceInfo.setTypefaceTitleTxtView(((TextView) findViewById(R.id.app_title)));
        // Opens the terms page in WebViewActivity, passing the page address and title as extras.
        findViewById(R.id.btn_changer_contactus2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent wbIntent = new Intent(PremiumDeliveryActivityV2.this, WebViewActivity.class);
                wbIntent.putExtra("url", "http://vendor.example/mobile-terms-and-conditions/");
                wbIntent.putExtra("title", "Terms and Conditions");
                startActivity(wbIntent);
            }
        });

        ((EditText) findViewById(R.id.txt_changer_amuont_value))
                .setEnabled(false);
        // The amount field is disabled, so the amount is entered only through this container's
        // click, which opens a denomination picker.
        findViewById(R.id.moneychanger_amount).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ArrayList<Integer> denomList = new ArrayList<Integer>();

                        // Uses the server's denomination list when it has entries; otherwise it
                        // uses the defaults for Currency2, the received currency. p2pDenom must
                        // not be null.
                        if (RequestData.p2pDenom.size() > 0)
                            denomList = RequestData.p2pDenom;
                        else
                            denomList = DenominationData
                                    .getDefaultDemomination(ConstantData.Currency2.code);

                        DeviceInfo.showDenominationList(
                                PremiumDeliveryActivityV2.this, denomList,
                                new DeviceInfo.DialogListItemsResponse() {
                                    // Writes the chosen value to the field and to
                                    // UserModel.Amount, then recomputes the totals. A non-numeric
                                    // value throws in parseDouble, the empty catch swallows it,
                                    // and the earlier totals stay on screen.
                                    @Override
                                    public void getPosition(int position,
                                                            String value) {
                                        ((EditText) findViewById(R.id.txt_changer_amuont_value))
                                                .setText(value + "");

                                        UserModel.Amount = value + "";
                                        double input_amount = 0;
                                        try {
                                            input_amount = Double
                                                    .parseDouble(UserModel.Amount
                                                            + "");

                                            calcPayReceivedAmountReversed(Double
                                                    .parseDouble(UserModel.Amount
                                                            + ""));

                                            if (ConstantData.Currency1.code
                                                    .toUpperCase()
                                                    .equalsIgnoreCase(
                                                            UserModel.bMmodel.currencyFrom
                                                                    .toUpperCase())) {

                                                double unit_from = Double
                                                        .parseDouble(UserModel.bMmodel.unit
                                                                + "");
                                                double exchange_rate = Double
                                                        .parseDouble(UserModel.bMmodel.exchangeRate
                                                                + "");
                                            } else {
                                                double unit_to = Double
                                                        .parseDouble(UserModel.bMmodel.unit
                                                                + "");
                                                double exchange_rate = Double
                                                        .parseDouble(UserModel.bMmodel.exchangeRate
                                                                + "");
                                            }

                                        } catch (Throwable e) {

                                        }
                                    }
                                });
                    }
                });

        try {
            // Every map value is joined with "", so a missing key becomes the text "null". A
            // missing currency_unit or sell_rate then throws in the parse and jumps to the outer
            // catch, skipping every step up to it, including the editor listeners.
            ConstantData.mainPremium = new BranchModel();

            ConstantData.mainPremium.updatedAt = ""
                    + DashboardActivityV3.p2pRate.get("updated_at");
            ConstantData.mainPremium.unit = Integer.parseInt(""
                    + DashboardActivityV3.p2pRate.get("currency_unit"));
            ConstantData.mainPremium.id = ""
                    + DashboardActivityV3.p2pRate.get("id");
            ConstantData.mainPremium.currencyFrom = ""
                    + DashboardActivityV3.p2pRate.get("currency_from");
            ConstantData.mainPremium.currencyTo = ""
                    + DashboardActivityV3.p2pRate.get("currency_to");
            ConstantData.mainPremium.exchangeRate = Double
                    .parseDouble(""
                            + DashboardActivityV3.p2pRate.get("sell_rate"));

            // bMmodel and mainPremium refer to the same object, so a change through either is seen
            // by both.
            UserModel.bMmodel = ConstantData.mainPremium;

            try {
                // Cleared so an earlier payment selection is not reused until
                // BranchDetailsCallback sets a new one.
                ConstantData.CurrentCompanyPayment = null;

                // Built from the same map, so sellRate starts equal to mainPremium.exchangeRate.
                currentExchangeRate = new ExchangeRatesModel();

                currentExchangeRate.currencyFrom = ConstantData.mainPremium.currencyFrom;
                currentExchangeRate.currencyTo = ConstantData.mainPremium.currencyTo;
                currentExchangeRate.currencyUnit = ConstantData.mainPremium.unit;
                currentExchangeRate.sellRate = Double.parseDouble(""
                        + DashboardActivityV3.p2pRate.get("sell_rate"));
                // An agent without a buy rate keeps 0, so the lowest note below is still read.
                if (!("" + DashboardActivityV3.p2pRate.get("buy_rate")).equalsIgnoreCase(""))
                    currentExchangeRate.buyRate = Double.parseDouble(""
                            + DashboardActivityV3.p2pRate.get("buy_rate"));
                // An empty or "0" lowest note becomes 1, so the calc methods round to whole units
                // and never divide by zero. For example, "50" gives 50. A missing key yields
                // "null", which makes parseInt throw into the inner catch.
                if ((""
                        + DashboardActivityV3.p2pRate.get("lowest_note"))
                        .equalsIgnoreCase("")
                        || (""
                        + DashboardActivityV3.p2pRate.get("lowest_note"))
                        .equalsIgnoreCase("0"))
                    currentExchangeRate.lowestNote = 1;
                else
                    currentExchangeRate.lowestNote = Integer.parseInt(""
                            + DashboardActivityV3.p2pRate
                            .get("lowest_note"));

                DeviceInfo.prtlg("ExRate from "
                        + currentExchangeRate.currencyFrom + " to "
                        + currentExchangeRate.currencyTo);
                DeviceInfo.prtlg("ExRate " + ConstantData.Currency1.code + " "
                        + ConstantData.Currency2.code);

                // Same direction rule as in BranchDetailsCallback: the sell rate is shown when
                // Currency1 is the source, the buy rate when Currency2 is.
                if (ConstantData.Currency1.code.toUpperCase().equals(
                        ConstantData.mainPremium.currencyFrom.toUpperCase())) {
                    String moneychanger_rate = currentExchangeRate.currencyUnit
                            + " " + ConstantData.mainPremium.currencyTo
                            + " =  "
                            + ConstantFunction.formatCurrency2(currentExchangeRate.sellRate)
                            + " "
                            + ConstantData.mainPremium.currencyFrom;

                    ((TextView) findViewById(R.id.txt_changer_rate)).setText(moneychanger_rate);
                } else if (ConstantData.Currency2.code.toUpperCase().equals(
                        ConstantData.mainPremium.currencyFrom.toUpperCase())) {
                    String moneychanger_rate = " "
                            + currentExchangeRate.currencyUnit
                            + " "
                            + ConstantData.mainPremium.currencyTo
                            + " =  "
                            + ConstantFunction.formatCurrency2(currentExchangeRate.buyRate)
                            + " "
                            + ConstantData.mainPremium.currencyFrom;

                    ((TextView) findViewById(R.id.txt_changer_rate)).setText(moneychanger_rate);
                }

                // An empty stored amount throws here, and the inner catch only logs it, so the
                // labels below are still set. The rate label set after this block replaces the
                // direction-based text with the form that uses mainPremium.exchangeRate.
                calcPayReceivedAmountReversed(Double.parseDouble("" + UserModel.Amount));

            } catch (Throwable e) {
                e.printStackTrace();
            }

            ((TextView) findViewById(R.id.txt_changer_lastupdate))
                    .setText("Last Updated: "
                            + ConstantData.mainPremium.updatedAt);
            ((TextView) findViewById(R.id.txt_changer_rate))
                    .setText(" "
                            + ConstantData.mainPremium.unit
                            + " "
                            + ConstantData.mainPremium.currencyTo
                            + " =  "
                            + ConstantFunction.formatCurrency2(Double.parseDouble(""
                            + ConstantData.mainPremium.exchangeRate))
                            + " "
                            + ConstantData.mainPremium.currencyFrom);

            ((EditText) findViewById(R.id.txt_changer_amuont_value))
                    .setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View arg0, MotionEvent arg1) {
                            // Returning false leaves the touch to the field's default handling.
                            return false;
                        }
                    });

            ((EditText) findViewById(R.id.txt_changer_amuont_value))
                    .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                        @Override
                        public boolean onEditorAction(TextView v, int actionId,
                                                      KeyEvent event) {

                            // Only the Done action is handled, and false is always returned, so
                            // the keyboard's default Done behaviour still runs.
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                try {
                                    String value = ((EditText) findViewById(R.id.txt_changer_amuont_value))
                                            .getText() + "";

                                    // Empty text gets a toast; non-numeric text throws below and
                                    // is only logged.
                                    if (value.equalsIgnoreCase("")) {
                                        Toast.makeText(
                                                PremiumDeliveryActivityV2.this,
                                                "Please enter correct amount...",
                                                Toast.LENGTH_SHORT).show();
                                        return false;
                                    }

                                    UserModel.Amount = ((EditText) findViewById(R.id.txt_changer_amuont_value))
                                            .getText() + "";

                                    double input_amount = Double
                                            .parseDouble(UserModel.Amount + "");

                                    // Recomputes the totals with the typed value taken as the
                                    // received amount.
                                    calcPayReceivedAmountReversed(Double
                                            .parseDouble(UserModel.Amount + ""));

                                    if (ConstantData.Currency1.code
                                            .toUpperCase()
                                            .equalsIgnoreCase(
                                                    UserModel.bMmodel.currencyFrom
                                                            .toUpperCase())) {

                                        double unit_from = Double
                                                .parseDouble(UserModel.bMmodel.unit
                                                        + "");
                                        double exchange_rate = Double
                                                .parseDouble(UserModel.bMmodel.exchangeRate
                                                        + "");
                                    } else {
                                        double unit_to = Double
                                                .parseDouble(UserModel.bMmodel.unit
                                                        + "");
                                        double exchange_rate = Double
                                                .parseDouble(UserModel.bMmodel.exchangeRate
                                                        + "");
                                    }
                                } catch (Throwable e) {
                                    try {
                                        e.printStackTrace();
                                    } catch (Throwable e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            }
                            return false;
                        }
                    });

            // Puts a previously chosen amount back in the field. UserModel.Amount must not be null
            // here.
            if (!UserModel.Amount.equalsIgnoreCase("")) {
                double input_amount = Double
                        .parseDouble(UserModel.Amount + "");
                ((EditText) findViewById(R.id.txt_changer_amuont_value))
                        .setText(UserModel.Amount + "");

                double unit = Double
                        .parseDouble(ConstantData.mainPremium.unit + "");
                double exchange_rate = Double
                        .parseDouble(ConstantData.mainPremium.exchangeRate
                                + "");

                ConstantData.Currency1.code.toUpperCase().equalsIgnoreCase(
                        ConstantData.mainPremium.currencyFrom.toUpperCase());

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // The checks run in order: no stored user id shows alert 1, which leads to login. A
        // profile country other than "MY" shows alert 2, which closes this screen. Otherwise the
        // KYC lookup runs. The profile JSON is parsed before the id check.
        findViewById(R.id.btn_chager_booknow).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Gson gson = new Gson();

                        String profileJson = LocalData.getInstance().loadStringData(
                                "key_user_profile");
                        UserModel profile = gson.fromJson(profileJson,
                                UserModel.class);

                        if (LocalData.getInstance()
                                .loadStringData("key_id")
                                .equalsIgnoreCase("")) {
                            showAlert(1);
                        } else if (!profile.countrycode
                                .equalsIgnoreCase("MY")) {
                            showAlert(2);
                        } else {
                            getUserKycStatus(true);
                        }
                    }
                });

        // The current time is formatted in the same pattern passed alongside updatedAt for the
        // hour difference.
        String current_datetime = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());

        int totalhour = ConstantFunction.calculateTimeDiffInHours(
                ConstantData.mainPremium.updatedAt, current_datetime);

        // A rate older than 36 hours gets a grey button and disables it. For example, 40 hours
        // gives grey and disabled, and 10 hours gives green and enabled.
        findViewById(R.id.btn_chager_booknow).setBackgroundResource(
                (totalhour > 36 ? R.drawable.btn_dark_grey
                        : R.color.moneybay_green));
        findViewById(R.id.btn_chager_booknow).setEnabled(
                totalhour < 36);

        init();

        // In mode 2 the amount, booking and totals sections are hidden, leaving only the rate and
        // last-updated display.
        if (DashboardActivityV3.mode == 2) {
            findViewById(R.id.moneychanger_amount).setVisibility(View.GONE);
            findViewById(R.id.moneychanger_amount_note).setVisibility(
                    View.GONE);
            findViewById(R.id.moneychanger_booknow).setVisibility(View.GONE);
            findViewById(R.id.moneychanger_line1).setVisibility(View.GONE);
            findViewById(R.id.moneychanger_line2).setVisibility(View.GONE);
            findViewById(R.id.moneychanger_pay_received)
                    .setVisibility(View.GONE);
        }
        DeviceInfo.hideKeyboard(this);
    }

    private void init() {

    }

    /**
     * Both types show the same message. On OK, type 1 sets RequestData.searchType to 2 and
     * IntroActivity.pageno to 4, then opens login while this screen stays open. Any other type
     * finishes this screen.
     */
    private void showAlert(final int type) {

        // Creating alert Dialog with one Button
        AlertDialog alertDialog = new AlertDialog.Builder(
                PremiumDeliveryActivityV2.this).create();

        // Setting Dialog Title
        alertDialog.setTitle("Reminder");

        // Setting Dialog Message
        alertDialog.setMessage("Oops! Only registered Malaysian user can book for Cash Voucher for this moment.");

        // Setting OK Button
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        if (type == 1) {
                            RequestData.searchType = 2;
                            IntroActivity.pageno = 4;
                            Intent launchIntent = new Intent(
                                    getApplicationContext(),
                                    LoginActivity.class);
                            startActivity(launchIntent);

                        } else {
                            finish();
                        }
                    }
                });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * The pending icon is scaled to 76 by 76 pixels. The OK listener is empty, so the button does
     * nothing beyond what the dialog does on its own.
     */
    public void showVerifyAlert() {
        Bitmap b = ((BitmapDrawable) getResources().getDrawable(
                R.drawable.user_pending)).getBitmap();
        BitmapDrawable icon = new BitmapDrawable(getResources(),
                Bitmap.createScaledBitmap(b, 76, 76, true));

        LovelyStandardDialog dialog = new LovelyStandardDialog(this, LovelyStandardDialog.ButtonLayout.VERTICAL)
                .setTopColorRes(R.color.moneybay_green)
                .setButtonsColorRes(R.color.moneybay_green)
                .setIcon(icon)
                .setTitle("Pending Approval").setMessage("To perform transaction\n" +
                        "please verify your ID or passport");

        dialog.setPositiveButton(android.R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    /**
     * Shown for KYC status "0". OK opens XendityActivity to verify again; the cancel listener is
     * empty.
     */
    public void showPendingAlert() {
        Bitmap b = ((BitmapDrawable) getResources().getDrawable(
                R.drawable.user_pending)).getBitmap();
        BitmapDrawable icon = new BitmapDrawable(getResources(),
                Bitmap.createScaledBitmap(b, 76, 76, true));

        LovelyStandardDialog dialog = new LovelyStandardDialog(this, LovelyStandardDialog.ButtonLayout.HORIZONTAL)
                .setTopColorRes(R.color.moneybay_green)
                .setButtonsColorRes(R.color.moneybay_green)
                .setIcon(icon)
                .setTitle("Pending Approval")
                .setMessage("Thank you for completing your ID verification. Please check your profile for approval status.");

        dialog.setNegativeButtonColorRes(R.color.pending_color)
                .setNegativeButton(android.R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        })
                .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mykad = new Intent(PremiumDeliveryActivityV2.this, XendityActivity.class);
                        startActivity(mykad);
                    }
                }).show();
    }

    /**
     * Shown for KYC status "2" with the failed icon and a different top colour. Its buttons behave
     * as in showPendingAlert.
     */
    public void showRejectedAlert() {
        Bitmap b = ((BitmapDrawable) getResources().getDrawable(
                R.drawable.user_failed)).getBitmap();
        BitmapDrawable icon = new BitmapDrawable(getResources(),
                Bitmap.createScaledBitmap(b, 76, 76, true));

        LovelyStandardDialog dialog = new LovelyStandardDialog(this, LovelyStandardDialog.ButtonLayout.HORIZONTAL)
                .setTopColorRes(R.color.rejected_color)
                .setButtonsColorRes(R.color.moneybay_green)
                .setIcon(icon)
                .setTitle("ID Verification Failed")
                .setMessage("There is an error for your ID verification process. Please upload again.");

        dialog.setNegativeButtonColorRes(R.color.pending_color)
                .setNegativeButton(android.R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mykad = new Intent(PremiumDeliveryActivityV2.this, XendityActivity.class);
                        startActivity(mykad);
                    }
                }).show();
    }

    /**
     * The progress dialog is shown only when called from the booking page, and both callbacks
     * dismiss it. The response must contain "status", since it is read without a null check. Any
     * status other than "0", "1" or "2" only dismisses the dialog.
     */
    private void getUserKycStatus(final boolean fromBookingPage) {
        if (fromBookingPage) {
            MainApplication.getInstance().showProgressDialog(this);
        }

        String userId = LocalData.getInstance().loadStringData("key_id");

        RequestData.getInstance().getMcViewUserKyc(userId,
                new RequestDataCallback() {

                    @Override
                    public void completedGetMcViewUserKycSuccess(Map<String, String> kvps) {
                        MainApplication.getInstance().dismissProgressDialog();
                        DeviceInfo.prtlg("KYC Done");

                        if(kvps.get("status").equalsIgnoreCase("1")){
                            isDoneKyc = true;
                            // The returned kyc_id is saved under the key_user_country key before
                            // booking continues with the KYC limit lifted.
                            LocalData.getInstance().saveStringData("key_user_country", kvps.get("kyc_id"));
                            processBooking();
                        } else if (kvps.get("status").equalsIgnoreCase("0")) {
                            showPendingAlert();
                        } else if (kvps.get("status").equalsIgnoreCase("2")) {
                            showRejectedAlert();
                        }
                    }

                    @Override
                    public void completedGetMcViewUserKycFail(Map<String, String> kvps) {
                        // A failed lookup is treated as no KYC, so amounts above 3000 will be
                        // refused.
                        MainApplication.getInstance().dismissProgressDialog();

                        isDoneKyc = false;

                        DeviceInfo.prtlg("KYC Not Done");

                        DeviceInfo.fromBookingPage = true;
                        DeviceInfo.showUploadIDDialog(
                                PremiumDeliveryActivityV2.this,
                                new DeviceInfo.DialogListItemsResponse() {
                                    @Override
                                    public void getPosition(int position,
                                                            String value) {

                                        // Choice 0 continues booking without KYC, so only amounts
                                        // up to 3000 pass. Choice 1 opens verification instead.
                                        if (position == 0) {
                                            processBooking();
                                        } else if (position == 1) {
                                            Intent mykad = new Intent(
                                                    PremiumDeliveryActivityV2.this,
                                                    XendityActivity.class);
                                            startActivity(mykad);
                                        }

                                    }

                                });
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        DeviceInfo.prtlg("Result Code " + resultCode
                + " Request " + requestCode);
        // Only a successful result for the upload request code is handled; the "data" extra must
        // hold a Bitmap.
        if (resultCode == RESULT_OK && requestCode == DeviceInfo.RESULT_UPLOAD_ID) {

            Bitmap image = (Bitmap) data.getExtras().get("data");

            // The image is shrunk to 300 by 300 and encoded before upload.
            image = DeviceInfo.resize(image, 300, 300);

            String img = DeviceInfo.encodeCompressImage(image);

            DeviceInfo.uploadIcImg(PremiumDeliveryActivityV2.this,
                    img, true);
            // Booking is tried right after the upload starts. isDoneKyc is not changed, so the
            // 3000 limit still applies.
            processBooking();
        }
    }

    /**
     * Treats the input as the amount to receive in Currency2. For example, with input 120 and
     * lowest note 50, 120/50 = 2.4, which rounds up to 3, so 150 is received. The rate comes from
     * mainPremium, while the unit and lowest note come from currentExchangeRate, which
     * BranchDetailsCallback may replace.
     */
    public void calcPayReceivedAmountReversed(double input_amount) {
        try {
            double output_amount = 0;

            exchangeRateDouble = Double.parseDouble(""
                    + ConstantData.mainPremium.exchangeRate);

            // received amount is rounded up to the lowest available note
            double rec_amount = (Math.ceil(Double.parseDouble(""
                    + input_amount) / currentExchangeRate.lowestNote) *
                    currentExchangeRate.lowestNote);

            output_amount = rec_amount;

            // Pay is rounded up to one decimal. For example, with 150 received, rate 3.25 and unit
            // 100: 150×3.25/100 = 4.875, times 10 is 48.75, which rounds up to 49, giving 4.9 in
            // Currency1.
            double pay_amount = Math.ceil(((output_amount * exchangeRateDouble) / Double
                    .parseDouble("" + currentExchangeRate.currencyUnit)) * 10) / 10;

            ((TextView) findViewById(R.id.txt_changer_payable_amount)).setText(ConstantFunction.formatTwoCurrency2(Double
                    .parseDouble(pay_amount + "")) + " "
                    + ConstantData.Currency1.code);

            ((TextView) findViewById(R.id.txt_changer_youreceived_amount)).setText(ConstantFunction.formatTwoCurrency2(Double
                    .parseDouble(rec_amount + "")) + " "
                    + ConstantData.Currency2.code);

            ((TextView) findViewById(R.id.txt_changer_youpay_amount)).setText(ConstantFunction.formatTwoCurrency2(Double
                    .parseDouble(pay_amount + "")) + " "
                    + ConstantData.Currency1.code);

            // Stored as strings that processBooking parses later.
            UserModel.ReviewPayAmount = pay_amount + "";

            UserModel.ReviewRecAmount = rec_amount + "";

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats the input as the amount to pay in Currency1. It converts to received units, rounds up
     * to the lowest note, then recomputes pay from that note total. So the pay shown can be above
     * the input.
     */
    public void calcPayReceivedAmount(double input_amount) {

        try {
            double output_amount = 0;

            exchangeRateDouble = Double.parseDouble(""
                    + ConstantData.mainPremium.exchangeRate);

            // For example, input 10, rate 3.25 and unit 100 give 10/3.25×100 = 307.69, which
            // rounds up to 308.
            output_amount = Math.ceil(((input_amount / exchangeRateDouble) * Double
                    .parseDouble("" + currentExchangeRate.currencyUnit)));

            // Continuing the example with lowest note 50: 308/50 = 6.16, which rounds up to 7, so
            // 350 is received.
            double roundoff = (Math.ceil(Double.parseDouble(""
                    + output_amount) / currentExchangeRate.lowestNote) *
                    currentExchangeRate.lowestNote);

            output_amount = roundoff;

            double rec_amount = output_amount;

            // Continuing the example: 350×3.25/100 = 11.375, times 10 is 113.75, which rounds up
            // to 114, giving a pay amount of 11.4.
            double pay_amount = Math.ceil(((rec_amount * exchangeRateDouble) / Double
                    .parseDouble("" + currentExchangeRate.currencyUnit)) * 10) / 10;

            ((TextView) findViewById(R.id.txt_changer_payable_amount)).setText(ConstantFunction.formatTwoCurrency2(Double
                    .parseDouble(pay_amount + "")) + " "
                    + ConstantData.Currency1.code);

            ((TextView) findViewById(R.id.txt_changer_youreceived_amount)).setText(ConstantFunction.formatTwoCurrency2(Double
                    .parseDouble(rec_amount + "")) + " "
                    + ConstantData.Currency2.code);

            ((TextView) findViewById(R.id.txt_changer_youpay_amount)).setText(ConstantFunction.formatTwoCurrency2(Double
                    .parseDouble(pay_amount + "")) + " "
                    + ConstantData.Currency1.code);

            UserModel.ReviewPayAmount = pay_amount + "";

            UserModel.ReviewRecAmount = rec_amount + "";

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // When all three OCR flags are set, every resume tries booking again, which finishes
            // this screen if the stored amount passes the checks.
            if (UserModel.sts_ocrFullName && UserModel.sts_ocrIC
                    && UserModel.sts_ocrAddress) {
                processBooking();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        DeviceInfo.onResumeKYC(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Overwritten at the start of each calc method from mainPremium.exchangeRate, so it holds the
     * rate used in the last calculation.
     */
    public double exchangeRateDouble = 0;
}
