/*
 * Quotes a premium-delivery currency exchange. It picks a home and a target currency from the
 * saved user profile, asks the server for premium branches near the selected location, then loads
 * that branch's rate table to work out what the user pays and receives. Control runs from onCreate
 * through getCurrencyImg into markerSearch, whose success callback stores a branch in
 * ConstantData.mainPremium and calls getPayReceiveAmount, which picks currentExchangeRate and
 * calls calcPayReceivedAmount. The calculation needs both mainPremium and currentExchangeRate set;
 * until the callbacks have run, it throws and the exception is only logged. State is shared
 * through static fields of ConstantData and UserModel rather than intent extras.
 */
package org.app.mbooster.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.haipq.android.flagkit.FlagImageView;
import com.tlslaj.nativeweb.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.app.mbooster.MainApplication;
import org.app.mbooster.data.ConstantData;
import org.app.mbooster.data.DeviceInfo;
import org.app.mbooster.data.LocalData;
import org.app.mbooster.data.RequestData;
import org.app.mbooster.data.RequestDataCallback;
import org.app.mbooster.model.BranchModel;
import org.app.mbooster.model.CompanyPayment;
import org.app.mbooster.model.CurrencyModel;
import org.app.mbooster.model.ExchangeRatesModel;
import org.app.mbooster.model.UserModel;
import org.app.mbooster.util.ConstantFunction;

public class PremiumDeliveryNew extends Activity {

    /**
     * Book Now starts hidden and is shown only by showHideBookBtn, which runs after a successful
     * branch search.
     */
    private LinearLayout btnCurrencyTo, btnViewRate, btnDeliveryHours,
                        btnHowItWork, btnBookNow, btnGo, btnTC;

    private FlagImageView currencyToImg, currencyFromImg;
    private TextView currencyTo, currencyFrom, amountPay, amountReceive;
    private EditText amountET;
    /**
     * Amount text used for searches and quotes; getCheckAmount refills it from the input field, or
     * with "300" when the field is empty.
     */
    String searchAmount = "";
    /**
     * Premium branch rate parsed from mainPremium.exchangeRate on each calculation; it is the
     * number of home-currency units per currencyUnit of the target currency.
     */
    private double exchangeRateDouble = 0f;
    private TextView txtRate;
    private LinearLayout currencyView, amountView;

    /**
     * Rate row from the branch details whose currencyTo matches the premium branch. It supplies
     * currencyUnit and lowestNote to the calculation and stays null until getPayReceiveAmount
     * succeeds.
     */
    public ExchangeRatesModel currentExchangeRate;
    /**
     * Request code that onActivityResult checks to recognise the currency picker's reply.
     */
    private int RESULT_CURRENCY = 1;
    /**
     * Payment flag reported by the branch details request; when true, the company payment is
     * logged and stored as current.
     */
    private Boolean isPaymentStatus = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prm_delivery);

        findViewById(R.id.arrow_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PremiumDeliveryNew.this.finish();
            }
        });

        DeviceInfo.setTypefaceTitleTxtView(findViewById(R.id.app_title));
        currencyFromImg = findViewById(R.id.img_currency_from);
        currencyToImg = findViewById(R.id.img_currency_to);
        currencyFrom = findViewById(R.id.prm_currency_from);
        currencyTo = findViewById(R.id.prm_currency_to);

        btnCurrencyTo = findViewById(R.id.btn_currency_to);
        btnViewRate = findViewById(R.id.btn_prm_viewRate);
        btnDeliveryHours = findViewById(R.id.btn_prm_deliveryHours);
        btnHowItWork = findViewById(R.id.btn_prm_howItWork);
        btnTC = findViewById(R.id.btn_prm_terms);
        txtRate = findViewById(R.id.txt_rate);
        amountET = findViewById(R.id.edit_dash_amount);
        amountPay = findViewById(R.id.amount_pay);
        amountReceive = findViewById(R.id.amount_receive);

        btnGo = findViewById(R.id.prm_btn_go);
        btnBookNow = findViewById(R.id.btn_book_now);
        btnBookNow.setVisibility(View.GONE);

        // Order matters: the currencies must be in ConstantData before markerSearch reads their
        // codes. The amount must be resolved before it is sent.
        getCurrencyImg();
        getCheckAmount();
        markerSearch(searchAmount, ConstantData.SelectedLocationModel.currentLocation);
        // Runs straight away against whatever mainPremium already holds; if that is null, the call
        // throws inside getPayReceiveAmount's try and nothing is shown. The search callback calls
        // it again once a branch is known.
        getPayReceiveAmount();

        btnCurrencyTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PremiumDeliveryNew.this, SearchCurrencyActivity.class);
                // The picker's result comes back in onActivityResult with the request code
                // RESULT_CURRENCY.
                startActivityForResult(intent, RESULT_CURRENCY);
            }
        });

        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calcPayReceivedAmount();
            }
        });

        btnBookNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The booking screen of the premium branch starts from the amount quoted here.
                getCheckAmount();
                // UserModel.Amount carries the amount to the booking screen, which is started
                // without extras.
                UserModel.Amount = searchAmount;
                startActivity(new Intent(PremiumDeliveryNew.this, PremiumDeliveryActivity.class));
            }
        });

        btnViewRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PremiumDeliveryNew.this, ViewAllRateActivity.class);
                startActivity(intent);
            }
        });

        btnHowItWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PremiumDeliveryNew.this, HowItWork.class);
                startActivity(intent);
            }
        });

        btnDeliveryHours.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OpeningHourActivity.type = 1;
                Intent intent = new Intent(PremiumDeliveryNew.this, OpeningHourActivity.class);
                startActivity(intent);
            }
        });

        btnTC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PremiumDeliveryNew.this, org.app.mbooster.menu.WebViewActivity.class);
                intent.putExtra("url", "https://app-vendor.example/mobile-terms-and-conditions/");
                intent.putExtra("title", "Terms and Conditions");
                startActivity(intent);
            }
        });

        amountET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done key triggers validation. Returning false in every branch leaves
                // the event unconsumed, so the keyboard's default Done handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        if (amountET.getText().toString().equalsIgnoreCase("")) {
                            Toast.makeText(PremiumDeliveryNew.this, "Please enter correct amount...", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        // A non-numeric entry such as "." makes parseDouble throw here, and the
                        // empty catch below silently ignores it. For example, "250" shows the 300
                        // MYR toast and stops, while "500" goes on to the quote.
                        if (Double.parseDouble(amountET.getText().toString()) < 300) {
                            Toast.makeText(PremiumDeliveryNew.this, "Minimum amount is 300 MYR", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        UserModel.Amount = amountET.getText().toString();
                        // The parse result is discarded; it only makes a non-numeric stored amount
                        // throw into the catch before the calculation.
                        Double.parseDouble("" + UserModel.Amount);
                        calcPayReceivedAmount();

                        // Both branches parse the branch unit and rate without using the values,
                        // so a malformed value on the branch only ends up in the catch.
                        if (ConstantData.Currency1.code.toUpperCase().equalsIgnoreCase(UserModel.bMmodel.currencyFrom.toUpperCase())) {
                            Double.parseDouble("" + UserModel.bMmodel.unit);
                            Double.parseDouble("" + UserModel.bMmodel.exchangeRate);

                        } else {
                            Double.parseDouble("" + UserModel.bMmodel.unit);
                            Double.parseDouble("" + UserModel.bMmodel.exchangeRate);

                        }
                    } catch (Throwable e) {

                    }
                }
                return false;
            }
        });
    }

    /**
     * Shows Book Now only when the premium branch's company payment_status is "1" and the branch
     * was updated fewer than 36 hours ago. For example, an update 40 hours old hides the button
     * even when payment is active.
     */
    private void showHideBookBtn(){
        // The current time is formatted the same way as updatedAt so that calculateTimeDiffInHours
        // can compare the two strings.
        String currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        String oldDate = ConstantData.mainPremium.updatedAt;
        int hour = ConstantFunction.calculateTimeDiffInHours(oldDate, currentDate);

        if( ConstantData.mainPremium.company.payment_status.equalsIgnoreCase("1") && hour < 36 ){
            btnBookNow.setVisibility(View.VISIBLE);
        }else{
            btnBookNow.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the currency pair from the stored profile's country code: "MY" gives Malaysian Ringgit
     * to Singapore Dollar, and any other code gives the reverse. Each loop stops at the first
     * currency whose name matches, ignoring case. If no name matches, that ConstantData currency
     * is left as it was.
     */
    private void getCurrencyImg() {
        // The profile is read from the JSON stored under "key_user_profile" and parsed with Gson.
        UserModel userModel = new Gson().fromJson(LocalData.getInstance().loadStringData("key_user_profile"), UserModel.class);
        List<CurrencyModel> items = new ArrayList<>(ConstantFunction.getCurrencyList());
        for (int i = 0; i < items.size(); i++) {
            if (userModel.countrycode.equalsIgnoreCase("MY")) {
                if (items.get(i).name.equalsIgnoreCase("Malaysian Ringgit")) {
                    ConstantData.Currency1 = items.get(i);
                    currencyFromImg.setCountryCode(ConstantData.Currency1.id);
                    currencyFrom.setText(ConstantData.Currency1.code);
                    break;
                }
            } else {
                if (items.get(i).name.equalsIgnoreCase("Singapore Dollar")) {
                    ConstantData.Currency1 = items.get(i);
                    currencyFromImg.setCountryCode(ConstantData.Currency1.id);
                    currencyFrom.setText(ConstantData.Currency1.code);
                    break;
                }
            }
        }

        // The second pass fills Currency2 with the opposite currency of the pair chosen above.
        for (int i = 0; i < items.size(); i++) {
            if (userModel.countrycode.equalsIgnoreCase("MY")) {
                if (items.get(i).name.equalsIgnoreCase("Singapore Dollar")) {
                    ConstantData.Currency2 = items.get(i);
                    currencyToImg.setCountryCode(ConstantData.Currency2.id);
                    currencyTo.setText(ConstantData.Currency2.code);
                    break;
                }
            } else {
                if (items.get(i).name.equalsIgnoreCase("Malaysian Ringgit")) {
                    ConstantData.Currency2 = items.get(i);
                    currencyToImg.setCountryCode(ConstantData.Currency2.id);
                    currencyTo.setText(ConstantData.Currency2.code);
                    break;
                }
            }
        }

    }

    /**
     * Falls back to "300", the same minimum the Done handler enforces, so a quote can be requested
     * before the user types anything.
     */
    private void getCheckAmount() {
        if (!amountET.getText().toString().isEmpty()) {
            searchAmount = amountET.getText().toString();
        } else {
            searchAmount = "300";
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_CURRENCY) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker returns a CurrencyModel as a Serializable extra under "currency".
                // Only the target currency changes; Currency1 stays as getCurrencyImg set it.
                CurrencyModel currencyItem = (CurrencyModel) data.getSerializableExtra("currency");
                currencyTo.setText(currencyItem.code);
                ConstantData.Currency2 = currencyItem;
                currencyToImg.setCountryCode(ConstantData.Currency2.id);
                getCheckAmount();
                // A new target currency needs a fresh branch search, whose callback then reloads
                // the rates and the quote.
                markerSearch(searchAmount, ConstantData.SelectedLocationModel.currentLocation);
            }
        }
    }

    /**
     * Fills the pay and receive fields and stores both figures in UserModel for the review step.
     * Worked example: amount 300, branch rate 3.2, currencyUnit 1, lowestNote 10. The raw receive
     * is 300 / 3.2 = 93.75, which rounds up to 94 and then to the next multiple of 10, giving 100.
     * Pay is then ceil(3.2 × 100 × 10) / 10 = 320.0.
     */
    public void calcPayReceivedAmount() {
        try {
            getCheckAmount();
            // Any failure, whether a bad amount, a null mainPremium or a missing
            // currentExchangeRate, lands in the catch below and leaves the previous texts on
            // screen.
            double amountDouble = Double.parseDouble(searchAmount);

            exchangeRateDouble = Double.parseDouble("" + ConstantData.mainPremium.exchangeRate);
            double rawRecAmount = amountDouble / exchangeRateDouble * Double.parseDouble("" + currentExchangeRate.currencyUnit);
            // Received amount is rounded up to the lowest available note, the pay amount follows from it
            Double receivedAmountDouble = Math.ceil(Math.ceil(rawRecAmount) / currentExchangeRate.lowestNote) * currentExchangeRate.lowestNote;
            // Multiplying by 10, rounding up and dividing by 10 rounds the pay amount up to one
            // decimal place.
            Double payAmountDouble = Math.ceil(exchangeRateDouble * receivedAmountDouble / Double.parseDouble("" + currentExchangeRate.currencyUnit) * 10.0) / 10.0;

            amountPay.setText(ConstantFunction.formatTwoCurrency2(Double.parseDouble("" + payAmountDouble)) + " " + ConstantData.Currency1.code);
            amountReceive.setText(ConstantFunction.formatTwoCurrency2(Double.parseDouble("" + receivedAmountDouble)) + " " + ConstantData.Currency2.code);
            UserModel.ReviewPayAmount = "" + payAmountDouble;
            UserModel.ReviewRecAmount = "" + receivedAmountDouble;

        } catch (Throwable e) {
            Log.d("Error", String.valueOf(e));
        }
    }

    /**
     * Sends the search only when neither argument still holds its placeholder text ("Amount" or
     * "Choose Exchange Location"). The amount has a leading "CODE " prefix of the home currency
     * removed before it is sent.
     */
    private void markerSearch(String amount, String currencyLocation) {
        if (!amount.contains("Amount") && !currencyLocation.contains("Choose Exchange Location")) {
            Map<String, String> params = new HashMap<>();
            params.put("latitude", String.valueOf(ConstantData.SelectedLocationModel.currentLatitude));
            params.put("longitude", String.valueOf(ConstantData.SelectedLocationModel.currentLongitude));
            params.put("currency_1", ConstantData.Currency1.code);
            params.put("currency_2", ConstantData.Currency2.code);
            params.put("amount", amount.replace(ConstantData.Currency1.code + " ", ""));

            try {
                RequestData.getInstance().getPremiumDelivery(params, new RequestDataCallback() {
                    @Override
                    public void completedGetSearchResultSuccess(ArrayList<BranchModel> moneyChanger) {
                        // The whole result list is kept for other uses, while mainPremium is
                        // overwritten on every loop pass. After the loop it holds the last branch
                        // returned.
                        ConstantData.premiumMoneyChanger = moneyChanger;
                        try {
                            for (int i = 0; i < moneyChanger.size(); i++) {
                                BranchModel item = moneyChanger.get(i);
                                ConstantData.mainPremium = item;
                                // A currencyTo that is null or the text "null" marks the branch as
                                // having no premium offer. This resets the shared branch state and
                                // shows N/A in all three fields.
                                if(("" + item.currencyTo).equalsIgnoreCase("null")) {
                                    ConstantData.premiumMoneyChanger = new ArrayList<>();
                                    ConstantData.mainPremium = null;
                                    txtRate.setText("N/A");
                                    amountPay.setText("N/A");
                                    amountReceive.setText("N/A");

                                    getPayReceiveAmount();
                                }else{
                                    // The rate line reads as the number of target units equal to
                                    // the branch rate in home currency, for example " 1 SGD = 3.20
                                    // MYR".
                                    txtRate.setText(" " + item.unit + " " + item.currencyTo + " = " + ConstantFunction.formatCurrency2(Double.parseDouble("" + item.exchangeRate)) + " " + item.currencyFrom);
                                    getPayReceiveAmount();
                                }
                            }
                            // Runs after the loop so that it checks the final mainPremium. If the
                            // list was empty, mainPremium keeps its earlier value.
                            showHideBookBtn();
                        } catch (Throwable e) {
                            Log.d("Error", String.valueOf(e));
                        }
                    }

                    @Override
                    public void completedGetSearchResultFail(Map<String, String> response) {
                        // On failure the shared branch state is cleared so that a later
                        // calculation or booking cannot use a stale branch.
                        ConstantData.premiumMoneyChanger = new ArrayList<>();
                        ConstantData.mainPremium = null;
                        txtRate.setText("N/A");
                        amountPay.setText("N/A");
                        amountReceive.setText("N/A");
                    }
                });
            } catch (Throwable e) {
                Log.d("Error", String.valueOf(e));
            }
        }
    }

    /**
     * Loads the rate table for the current premium branch. It stores the table and company payment
     * data in ConstantData, selects currentExchangeRate and recomputes the quote. The request
     * needs mainPremium to be set, since its id is read before the call.
     */
    private void getPayReceiveAmount() {
        try {
            RequestData.getInstance().getBranchDetails(ConstantData.mainPremium.id, new RequestDataCallback() {
                @Override
                public void completedGetBranchDetailsSuccess(ArrayList<ExchangeRatesModel> exRateItems, String thumb, Boolean paymentStatus, CompanyPayment companyPayment) {
                    // The progress dialog is dismissed whether the request succeeds or fails.
                    MainApplication.getInstance().dismissProgressDialog();
                    ConstantData.ExchangeRateList = new ArrayList<>(exRateItems);
                    isPaymentStatus = paymentStatus;
                    try {
                        ConstantData.CurrentCompanyPayment = companyPayment;
                    }catch (Throwable e){
                        e.printStackTrace();
                    }
                    ConstantData.companyPayment = companyPayment;
                    if(isPaymentStatus) {
                        ConstantFunction.shlg("companypayment "+companyPayment.id);
                        ConstantData.CurrentCompanyPayment = companyPayment;
                    }

                    // Picks the first rate row whose target currency matches the branch's,
                    // ignoring case, and computes the quote at once. If nothing matches,
                    // currentExchangeRate keeps its previous value.
                    for (int i = 0; i < ConstantData.ExchangeRateList.size(); i++) {
                        if (ConstantData.ExchangeRateList.get(i).currencyTo.toUpperCase().equalsIgnoreCase(ConstantData.mainPremium.currencyTo.toUpperCase())) {
                            currentExchangeRate = ConstantData.ExchangeRateList.get(i);
                            calcPayReceivedAmount();
                            break;
                        }
                    }
                    DeviceInfo.prtlg("ExRate from " + currentExchangeRate.currencyFrom + " to " + currentExchangeRate.currencyTo);
                    DeviceInfo.prtlg("ExRate " + ConstantData.Currency1.code + " " + ConstantData.Currency2.code);
                    // Picks sellRate when the home currency is the branch's source currency and
                    // buyRate when the target currency is.
                    if (ConstantData.Currency1.code.toUpperCase().equals(ConstantData.mainPremium.currencyFrom.toUpperCase())) {
                        String finalStr = currentExchangeRate.currencyUnit + " " + ConstantData.mainPremium.currencyTo + " =  " + ConstantFunction.formatCurrency2(currentExchangeRate.sellRate) + " " + ConstantData.mainPremium.currencyFrom;
                    } else if (ConstantData.Currency2.code.toUpperCase().equals(ConstantData.mainPremium.currencyFrom.toUpperCase())) {
                        String finalStr = " " + currentExchangeRate.currencyUnit + " " + ConstantData.mainPremium.currencyTo + " =  " + ConstantFunction.formatCurrency2(currentExchangeRate.buyRate) + " " + ConstantData.mainPremium.currencyFrom;
                    }
                    // Recomputes once more after the lookup, so the quote reflects
                    // currentExchangeRate even when the loop computed it already.
                    calcPayReceivedAmount();
                }

                @Override
                public void completedGetBranchDetailsFail(Map<String, String> response) {
                    MainApplication.getInstance().dismissProgressDialog();
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds nothing beyond the superclass; amounts and rates are not reloaded when the screen comes
     * back into view.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
