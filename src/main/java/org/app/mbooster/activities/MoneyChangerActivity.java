/*
 * Shows one money-changer branch, taken from the shared static UserModel.bMmodel, and lets the
 * user enter an amount, see what they pay and receive, and start a booking. onCreate either
 * forwards straight to AddressActivity when RequestData.searchType is 2, or fills the header, rate
 * line and buttons from bMmodel. It then hides rate and booking widgets based on currencyTo,
 * payment_status, unitQuantity and the age of updatedAt. It also requests the branch's reviews and
 * details. The details reply sets currentExchangeRate, which calcPayReceivedAmount needs, and
 * calcPayReceivedAmount writes UserModel.ReviewPayAmount for processBooking. Booking runs from the
 * book-now click through the login check, getUserKycStatus and processBooking to
 * OrderSummaryActivity.
 */
package org.app.mbooster.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.tlslaj.nativeweb.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.app.mbooster.MainApplication;
import org.app.mbooster.dashboard.DashboardActivityV3;
import org.app.mbooster.data.ConstantData;
import org.app.mbooster.data.DeviceInfo;
import org.app.mbooster.data.LocalData;
import org.app.mbooster.data.RequestData;
import org.app.mbooster.data.RequestDataCallback;
import org.app.mbooster.intro.IntroActivity;
import org.app.mbooster.model.CompanyPayment;
import org.app.mbooster.model.ExchangeRatesModel;
import org.app.mbooster.model.ReviewModel;
import org.app.mbooster.model.UserModel;
import org.app.mbooster.util.ConstantFunction;

/**
 * Registered as a click listener only through its own onClick, which hides the soft keyboard;
 * every button in onCreate gets its own anonymous listener instead.
 */
public class MoneyChangerActivity extends Activity implements View.OnClickListener{

    /**
     * Set only by the KYC callbacks in getUserKycStatus; processBooking uses it to allow payable
     * amounts above 3000.
     */
    public boolean isDoneKyc = false;

    /**
     * Null until the branch-details reply finds a matching rate. Until then calcPayReceivedAmount
     * throws inside its own try and leaves the amount labels unchanged.
     */
    private ExchangeRatesModel currentExchangeRate;
    /**
     * Copied from the branch-details reply; processBooking opens the order summary only when this
     * is true.
     */
    private Boolean isPaymentStatus = false;
    /**
     * Written only by calcPayReceivedAmount from bMmodel.exchangeRate, so setRate formats 0 if no
     * calculation has run yet.
     */
    private double exchangeRateDouble = 0;
    /**
     * Kept so the amount field's touch listener can pass the coordinator to the app bar
     * behaviour's onNestedFling.
     */
    private CoordinatorLayout coordinatorLayout;


    /**
     * Wires every button, then either redirects to the address screen or builds the detail view.
     * After that it applies the visibility rules, starts the two network requests and finally sets
     * up the collapsing toolbar through init. Almost every value comes from the static
     * UserModel.bMmodel, which must already be set before this activity starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_moneychangerv2);

        DeviceInfo.setTypefaceTitleTxtView((View) findViewById(R.id.app_title));
        DeviceInfo.loadFont(this);

        findViewById(R.id.arrow_exit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        coordinatorLayout = (CoordinatorLayout)findViewById(R.id.main_layout);

        // Search type 2 skips this screen and opens the branch map directly. finish() only
        // schedules closing, so the rest of onCreate still runs afterwards.
        if(RequestData.searchType == 2){//go straight to the location view

            // Stays 0 only if none of the branches below assign it; each path through the if/else
            // picks one of three pin drawables.
            int iconid = 0;

            try{

                // Plain string concatenation, so a null address part appears as the text "null" in
                // the joined address.
                AddressActivity.address =  UserModel.bMmodel.address1 + " "+ UserModel.bMmodel.address2 + " "+UserModel.bMmodel.postcode+ " "+UserModel.bMmodel.city+" "+UserModel.bMmodel.state;
                AddressActivity.latitude = UserModel.bMmodel.latitude;
                AddressActivity.longtitude = UserModel.bMmodel.longitude;

                // Prefixing "" turns a null currencyTo into the string "null", so a missing value
                // and a literal "null" both take the no-rate pin.
                if((""+UserModel.bMmodel.currencyTo).equalsIgnoreCase("null")){
                    iconid = R.drawable.pin_norate;//norate
                }
                else if((""+UserModel.bMmodel.company.payment_status).equalsIgnoreCase("1")){//enable

                    // The current time is formatted with the same pattern used by the age check.
                    // calculateTimeDiffInHours compares it with updatedAt, and a result over 36
                    // counts as an expired rate.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    String currentDateandTime = sdf.format(new Date());

                    if(ConstantFunction.calculateTimeDiffInHours(UserModel.bMmodel.updatedAt , currentDateandTime)>36){//expire
                        iconid = R.drawable.pin_norate;//norate
                    }
                    else{//havedata
                        // With payment enabled and a fresh rate, the pin shows booking only when
                        // unitQuantity is not "0". For example, "0" gives the plain money-changer
                        // pin and "5" gives the booking pin.
                        if((""+UserModel.bMmodel.unitQuantity).equalsIgnoreCase("0")){
                            iconid = R.drawable.pin_moneychanger;//0 quantity
                        }
                        else{//have booking
                            iconid = R.drawable.pin_moneychange_booking;
                        }
                    }
                }
                else{//disable

                    // With payment disabled, the quantity is not checked: a fresh rate gets the
                    // plain pin and an expired one the no-rate pin.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    String currentDateandTime = sdf.format(new Date());

                    if(ConstantFunction.calculateTimeDiffInHours(UserModel.bMmodel.updatedAt , currentDateandTime)>36) {//expire

                        iconid = R.drawable.pin_norate;//norate
                    }
                    else{//have data
                        iconid = R.drawable.pin_moneychanger;
                    }
                }

                // AddressActivity reads its inputs from static fields, so all four must be set
                // before the activity starts.
                AddressActivity.iconid =  iconid;

                startActivity(new Intent(MoneyChangerActivity.this, AddressActivity.class));
                finish();
            }
            catch(Throwable e){

            }
        }
        // Book now: a user with no stored "key_id" is sent to the intro flow, and a logged-in user
        // goes through the KYC check before booking.
        findViewById(R.id.btn_chager_booknow).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                String userid = LocalData.getInstance().loadStringData("key_id");

                // An empty stored id is taken as not logged in. searchType 1 and pageno 4 are set
                // before launching, so IntroActivity can read them.
                if(userid.equalsIgnoreCase("")){

                    RequestData.searchType = 1;
                    IntroActivity.pageno = 4;
                    Intent intent = new Intent(getApplicationContext(), IntroActivity.class);
                    // set the new task and clear flags
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // The NEW_TASK and CLEAR_TASK flags make the intro screen replace the whole
                    // task, this activity included.
                    startActivity(intent);
                }
                else{
                    getUserKycStatus(true);
                }

            }
        });

        // Contact us calls the branch's telephoneNo. A null or empty number only shows a toast.
        findViewById(R.id.btn_changer_contactus).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {///contact us

                try{
                    if(UserModel.bMmodel.telephoneNo == null || UserModel.bMmodel.telephoneNo.equalsIgnoreCase("")){
                        Toast.makeText(MoneyChangerActivity.this, "Phone Number Not Available" ,  Toast.LENGTH_SHORT).show();
                    }
                    else{

                        Uri uri = Uri.parse("tel:" + UserModel.bMmodel.telephoneNo);
                        Intent callIntent = new Intent(Intent.ACTION_CALL, uri);

                        // ACTION_CALL needs the CALL_PHONE permission. Without it the code opens
                        // the dialer with ACTION_DIAL, which needs no permission, and returns
                        // before the direct call.
                        if (ActivityCompat.checkSelfPermission(MoneyChangerActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {


                            Uri uri1= Uri.parse("tel:" + UserModel.bMmodel.telephoneNo);
                            Intent dialIntent = new Intent(Intent.ACTION_DIAL, uri1);
                            startActivity(dialIntent);

                            return;
                        }
                        startActivity(callIntent);
                    }
                }
                catch(Throwable e){

                }

            }
        });

        // In dashboard mode 2 the amount entry and all booking widgets are hidden. The later
        // visibility rules only hide views too, so nothing hidden here comes back.
        if(DashboardActivityV3.mode == 2){
            findViewById(R.id.moneychanger_amount).setVisibility(View.GONE);
            findViewById(R.id.moneychanger_amount_note).setVisibility(View.GONE);
            findViewById(R.id.moneychanger_amount_value).setVisibility(View.GONE);

            findViewById(R.id.moneychanger_booknow).setVisibility(View.GONE);
            findViewById(R.id.moneychanger_line1).setVisibility(View.GONE);
            findViewById(R.id.moneychanger_line2).setVisibility(View.GONE);
            findViewById(R.id.moneychanger_pay_received).setVisibility(View.GONE);
        }


        // A failure anywhere in this block skips the rest of it, including the two listeners on
        // the amount field, and only prints the stack trace.
        try{

            DeviceInfo.prtlg("Money Changer "+UserModel.bMmodel.thumbUrl);
            DeviceInfo.prtlg(""+ UserModel.bMmodel.thumbUrl);

            // The header image is loaded only for a non-null thumbUrl beginning with "http";
            // otherwise the layout's own image stays.
            if(UserModel.bMmodel.thumbUrl!= null && UserModel.bMmodel.thumbUrl.startsWith("http")){

                Picasso.with(this).load(UserModel.bMmodel.thumbUrl).into((ImageView)findViewById(R.id.im_header2));

            }

            ((TextView)findViewById(R.id.txt_changer_company)).setText(UserModel.bMmodel.name);
            ((TextView)findViewById(R.id.txt_changer_lastupdate)).setText("Last Updated: "+UserModel.bMmodel.updatedAt);



            ((TextView)findViewById(R.id.txt_changer_rate)).setText(UserModel.bMmodel.unit+" "+UserModel.bMmodel.currencyTo+" =  "+UserModel.bMmodel.exchangeRate+" "+UserModel.bMmodel.currencyFrom);

            ((EditText) findViewById(R.id.txt_changer_amuont_value)).setOnTouchListener(new View.OnTouchListener() {
                // Touching the amount field flings the app bar closed so the field is not covered.
                // Returning false leaves the touch unconsumed, so the EditText still gets focus
                // and the cursor.
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    Log.e("wesley", "scroll up..........................");

                    AppBarLayout appbarLayout = (AppBarLayout)findViewById(R.id.app_bar_layout);
                    CoordinatorLayout.LayoutParams appbarParams = (CoordinatorLayout.LayoutParams) appbarLayout.getLayoutParams();
                    AppBarLayout.Behavior appBarBehaviour = (AppBarLayout.Behavior) appbarParams.getBehavior();

                    // getBehavior() returns null when the app bar has no behaviour attached, so
                    // the fling is skipped in that case.
                    if (appBarBehaviour != null) {
                        // fling the app bar with a high vertical velocity so it collapses
                        appBarBehaviour.onNestedFling(coordinatorLayout, (AppBarLayout)findViewById(R.id.app_bar_layout), null, 0.0f, 10000.0f, true);
                    }

                    return false;
                }
            });

            ((EditText)findViewById(R.id.txt_changer_amuont_value)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                // Only IME_ACTION_DONE is handled. Empty input shows a toast; otherwise the text
                // becomes UserModel.Amount and the pay and receive amounts are recalculated.
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    try{

                        DeviceInfo.prtlg(""+actionId);

                        if(actionId==EditorInfo.IME_ACTION_DONE){

                            if((""+((EditText)findViewById(R.id.txt_changer_amuont_value)).getText()).equalsIgnoreCase("")){
                                Toast.makeText(MoneyChangerActivity.this, "Please enter correct amount...", Toast.LENGTH_SHORT).show();
                            }
                            else{
                                // Amount is stored before the parse on the next line. Text that is
                                // not a number therefore stays in UserModel.Amount, while the
                                // throw skips the recalculation.
                                UserModel.Amount = ""+((EditText)findViewById(R.id.txt_changer_amuont_value)).getText();
                                Double.parseDouble(""+UserModel.Amount);

                                calcPayReceivedAmount(Double.parseDouble(UserModel.Amount+""));

                                if(ConstantData.Currency1.code.toUpperCase().equalsIgnoreCase(UserModel.bMmodel.currencyFrom.toUpperCase())){
                                    Double.parseDouble(UserModel.bMmodel.unit +"");
                                    Double.parseDouble(UserModel.bMmodel.exchangeRate+"");
                                }
                                else{
                                    Double.parseDouble(UserModel.bMmodel.unit +"");
                                    Double.parseDouble(UserModel.bMmodel.exchangeRate+"");
                                }
                            }
                        }

                    }
                    catch(Throwable e){

                    }
                    // Returning false lets the IME carry out its default Done handling as well.
                    return false;
                }
            });

            // Restores an amount entered earlier in this session, because UserModel.Amount is
            // static and outlives this activity.
            if(!UserModel.Amount.equalsIgnoreCase("")){
                Double.parseDouble(UserModel.Amount + "");
                ((EditText)findViewById(R.id.txt_changer_amuont_value)).setText("" + UserModel.Amount + "");

                if(ConstantData.Currency1.code.toUpperCase().equalsIgnoreCase(UserModel.bMmodel.currencyFrom.toUpperCase())){
                    Double.parseDouble(UserModel.bMmodel.unit +"");
                    Double.parseDouble(UserModel.bMmodel.exchangeRate+"");
                }
                else{
                    Double.parseDouble(UserModel.bMmodel.unit +"");
                    Double.parseDouble(UserModel.bMmodel.exchangeRate+"");
                }
            }
        }
        catch(Throwable e){
            e.printStackTrace();
        }

        DeviceInfo.prtlg("MoneyChanger ["+UserModel.bMmodel.exchangeRate+"]");

        DeviceInfo.prtlg("MoneyChanger Payment Status ["+UserModel.bMmodel.company.payment_status+"]");

        // Visibility rules, applied in order. With no currencyTo, all rate and amount widgets are
        // hidden. With payment enabled, an expired rate hides them all and a zero unitQuantity
        // hides only book now. With payment disabled, book now is always hidden, and an expired
        // rate hides everything else as well.
        if((""+UserModel.bMmodel.currencyTo).equalsIgnoreCase("null")){
            findViewById(R.id.btn_main_booknow).setVisibility(View.GONE);
            findViewById(R.id.board_display_rate).setVisibility(View.GONE);
            findViewById(R.id.moneychanger_amount).setVisibility(View.GONE);
            findViewById(R.id.moneychanger_amount_value).setVisibility(View.GONE);
            findViewById(R.id.moneychanger_amount_note).setVisibility(View.GONE);
            findViewById(R.id.moneychanger_line1).setVisibility(View.GONE);
            findViewById(R.id.moneychanger_line2).setVisibility(View.GONE);
            findViewById(R.id.moneychanger_pay_received).setVisibility(View.GONE);
        }
        else if((""+UserModel.bMmodel.company.payment_status).equalsIgnoreCase("1")){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String currentDateandTime = sdf.format(new Date());

            if(ConstantFunction.calculateTimeDiffInHours(UserModel.bMmodel.updatedAt , currentDateandTime)>36){
                findViewById(R.id.btn_main_booknow).setVisibility(View.GONE);
                findViewById(R.id.board_display_rate).setVisibility(View.GONE);
                findViewById(R.id.moneychanger_amount).setVisibility(View.GONE);
                findViewById(R.id.moneychanger_amount_value).setVisibility(View.GONE);
                findViewById(R.id.moneychanger_amount_note).setVisibility(View.GONE);
                findViewById(R.id.moneychanger_line1).setVisibility(View.GONE);
                findViewById(R.id.moneychanger_line2).setVisibility(View.GONE);
                findViewById(R.id.moneychanger_pay_received).setVisibility(View.GONE);
            }

            // This check is separate from the age check, so an expired rate with zero quantity
            // still hides book now; that view is already hidden anyway.
            if((""+UserModel.bMmodel.unitQuantity).equalsIgnoreCase("0")){
                findViewById(R.id.btn_main_booknow).setVisibility(View.GONE);
            }
        }
        else{

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String currentDateandTime = sdf.format(new Date());

            if(ConstantFunction.calculateTimeDiffInHours(UserModel.bMmodel.updatedAt , currentDateandTime)>36){
                findViewById(R.id.btn_main_booknow).setVisibility(View.GONE);
                findViewById(R.id.board_display_rate).setVisibility(View.GONE);
                findViewById(R.id.moneychanger_amount).setVisibility(View.GONE);
                findViewById(R.id.moneychanger_amount_value).setVisibility(View.GONE);
                findViewById(R.id.moneychanger_amount_note).setVisibility(View.GONE);
                findViewById(R.id.moneychanger_line1).setVisibility(View.GONE);
                findViewById(R.id.moneychanger_line2).setVisibility(View.GONE);
                findViewById(R.id.moneychanger_pay_received).setVisibility(View.GONE);
            }
            else{
                // Booking needs payment to be enabled, so a fresh rate without payment still shows
                // the rate and amount widgets but no book button.
                findViewById(R.id.btn_main_booknow).setVisibility(View.GONE);
            }
        }

        // OpeningHourActivity takes its mode from a static field, which is set to 0 before
        // launching.
        findViewById(R.id.btn_changer_openhours).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {///business operation hours

                OpeningHourActivity.type = 0;
                Intent intent = new Intent( MoneyChangerActivity.this,OpeningHourActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_changer_viewrate).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {///exchange rates

                Intent intent = new Intent( MoneyChangerActivity.this,ViewAllRateActivity.class);
                startActivity(intent);
            }
        });

        // Address: chooses the pin with the same rules as the search-type-2 path at the top of
        // onCreate, but keeps this activity open underneath.
        findViewById(R.id.btn_changer_address).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {///address

                try{

                    int iconid = 0;

                    AddressActivity.address =  UserModel.bMmodel.address1 + " "+ UserModel.bMmodel.address2 + " "+UserModel.bMmodel.postcode+ " "+UserModel.bMmodel.city+" "+UserModel.bMmodel.state;
                    AddressActivity.latitude = UserModel.bMmodel.latitude;
                    AddressActivity.longtitude = UserModel.bMmodel.longitude;

                    if((""+UserModel.bMmodel.currencyTo).equalsIgnoreCase("null")){
                        iconid = R.drawable.pin_norate;//norate
                    }
                    else if((""+UserModel.bMmodel.company.payment_status).equalsIgnoreCase("1")){//enable

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        String currentDateandTime = sdf.format(new Date());

                        if(ConstantFunction.calculateTimeDiffInHours(UserModel.bMmodel.updatedAt , currentDateandTime)>36){//expire
                            iconid = R.drawable.pin_norate;//norate
                        }
                        else{//havedata
                            if((""+UserModel.bMmodel.unitQuantity).equalsIgnoreCase("0")){
                                iconid = R.drawable.pin_moneychanger;//0 quantity
                            }
                            else{//have booking
                                iconid = R.drawable.pin_moneychange_booking;
                            }
                        }
                    }
                    else{//disable

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        String currentDateandTime = sdf.format(new Date());

                        if(ConstantFunction.calculateTimeDiffInHours(UserModel.bMmodel.updatedAt , currentDateandTime)>36){//expire
                            iconid = R.drawable.pin_norate;//norate
                        }
                        else{//have data
                            iconid = R.drawable.pin_moneychanger;
                        }
                    }

                    AddressActivity.iconid =  iconid;

                    Intent intent = new Intent( MoneyChangerActivity.this,AddressActivity.class);
                    startActivity(intent);

                }
                catch(Throwable e){

                }

            }
        });


        // Both requests are keyed by bMmodel.id; a failure while issuing either one is swallowed,
        // and the page keeps the values filled in from bMmodel.
        try{


            // The reviews count fills two labels. A failed request shows "0 Reviews" instead of
            // leaving them blank.
            RequestData.getInstance().getBranchReviews(UserModel.bMmodel.id,new RequestDataCallback() {

                @Override
                public void completedGetBranchReviewsSuccess(ArrayList<ReviewModel> reviews) {

                    // Dismisses the application-wide progress dialog; whichever of the two
                    // requests answers first closes it.
                    MainApplication.getInstance().dismissProgressDialog();

                    if(reviews.size()>0){
                        ((TextView) findViewById(R.id.txt_changer_readreview)).setText(reviews.size()+" Reviews");
                        ((TextView) findViewById(R.id.txt_changer_review)).setText(reviews.size()+" Reviews");
                    }
                    else{
                        ((TextView) findViewById(R.id.txt_changer_readreview)).setText("0 Reviews");
                        ((TextView) findViewById(R.id.txt_changer_review)).setText("0 Reviews");
                    }
                }

                @Override
                public void completedGetBranchReviewsFail(Map<String, String> reviews) {

                    MainApplication.getInstance().dismissProgressDialog();
                    ((TextView) findViewById(R.id.txt_changer_readreview)).setText("0 Reviews");
                    ((TextView) findViewById(R.id.txt_changer_review)).setText("0 Reviews");
                }
            });


            // The progress dialog is shown after the reviews request has already been issued, and
            // is dismissed by either request's callbacks.
            MainApplication.getInstance().showProgressDialog(MoneyChangerActivity.this);
            RequestData.getInstance().getBranchDetails(UserModel.bMmodel.id,new RequestDataCallback() {

                @Override
                public void completedGetBranchDetailsSuccess(ArrayList<ExchangeRatesModel> exchangeRates, String thumb, Boolean paymentStatus, CompanyPayment companyPayment) {

                    MainApplication.getInstance().dismissProgressDialog();
                    // The full rate list goes into static ConstantData, where other screens can
                    // read it.
                    ConstantData.ExchangeRateList = new ArrayList<>(exchangeRates);

                    isPaymentStatus = paymentStatus;
                    try{
                        ConstantData.CurrentCompanyPayment = companyPayment;
                    }
                    catch(Throwable e){
                    }
                    // companyPayment is stored on both ConstantData fields whatever the payment
                    // status; a true status also logs its id.
                    ConstantData.companyPayment = companyPayment;
                    if(isPaymentStatus ) {
                        ConstantFunction.shlg("companypayment " + companyPayment.id);
                        ConstantData.CurrentCompanyPayment = companyPayment;
                    }

                    // Picks the first rate whose currencyTo matches the branch's, ignoring case.
                    // If none matches, currentExchangeRate keeps its earlier value, which is null
                    // on the first load.
                    for (int i = 0; i < ConstantData.ExchangeRateList.size(); i++) {

                        if(ConstantData.ExchangeRateList.get(i).currencyTo.toUpperCase().equalsIgnoreCase(UserModel.bMmodel.currencyTo.toUpperCase())){
                            currentExchangeRate = ConstantData.ExchangeRateList.get(i);
                            break;
                        }
                    }

                    DeviceInfo.prtlg("ExRate from "+currentExchangeRate.currencyFrom+" to "+currentExchangeRate.currencyTo);
                    DeviceInfo.prtlg("ExRate "+ConstantData.Currency1.code+" "+ConstantData.Currency2.code);
                    // When Currency1 is the branch's currencyFrom, the sell rate is shown; when
                    // Currency2 is, the buy rate is shown. In any other case the text set from
                    // bMmodel earlier in onCreate stays.
                    if(ConstantData.Currency1.code.toUpperCase().equals(UserModel.bMmodel.currencyFrom.toUpperCase())) {
                        String rateText = currentExchangeRate.currencyUnit + " " + UserModel.bMmodel.currencyTo + " =  " + ConstantFunction.formatCurrency2(currentExchangeRate.sellRate) + " " + UserModel.bMmodel.currencyFrom;
                        ((TextView) findViewById(R.id.txt_changer_rate)).setText(rateText);
                    }
                    else if(ConstantData.Currency2.code.toUpperCase().equals(UserModel.bMmodel.currencyFrom.toUpperCase())) {
                        String rateText = currentExchangeRate.currencyUnit + " " + UserModel.bMmodel.currencyTo + " =  " + ConstantFunction.formatCurrency2(currentExchangeRate.buyRate) + " " + UserModel.bMmodel.currencyFrom;
                        ((TextView) findViewById(R.id.txt_changer_rate)).setText(rateText);
                    }
                    // Recalculates the amounts now that currentExchangeRate has its unit and
                    // lowest note. UserModel.Amount must parse as a number for this call to run.
                    calcPayReceivedAmount(Double.parseDouble(UserModel.Amount+""));
                }

                @Override
                public void completedGetBranchDetailsFail(Map<String, String> map) {
                    MainApplication.getInstance().dismissProgressDialog();
                }
            });

        }
        catch(Throwable e){

        }


        init();

        try{
            LocalData.getInstance().loadStringData("key_id").equalsIgnoreCase("");
        }
        catch(Throwable e){

        }

        DeviceInfo.hideKeyboard(MoneyChangerActivity.this);
    }

    /**
     * Converts an amount in Currency1 into a received amount rounded up to whole lowest notes,
     * then works back to the payable amount, rounded up to one decimal. The rate comes from
     * bMmodel.exchangeRate; currentExchangeRate supplies only currencyUnit and lowestNote. Example
     * with value 1000, rate 450, unit 100 and lowest note 50: 1000/450 is about 2.222, times 100
     * is 222.22, ceil gives 223, and rounding up to a multiple of 50 gives 250 received. Then
     * 450×250/100 = 1125.0 payable.
     */
    public void calcPayReceivedAmount(double value){

        try{

            exchangeRateDouble = UserModel.bMmodel.exchangeRate;

            // A zero exchangeRate or lowestNote throws nothing here, because double division
            // yields Infinity or NaN, and that value flows on into the labels.
            double RecAmount1 = value/exchangeRateDouble;
            double TotalAmount1 = RecAmount1 * currentExchangeRate.currencyUnit;
            double TotalAmount2 = Math.ceil(TotalAmount1);
            // round the received amount up to a multiple of the lowest note
            double TotalAmount3 = Math.ceil(TotalAmount2 / currentExchangeRate.lowestNote) * currentExchangeRate.lowestNote;
            double TotalAmount4 = exchangeRateDouble * TotalAmount3;
            double TotalAmount5 = TotalAmount4 / currentExchangeRate.currencyUnit;
            // Multiplying by 10, taking the ceiling and dividing by 10 rounds up to one decimal
            // place; for example, 1125.03 becomes 1125.1.
            TotalAmount5 = TotalAmount5*10;
            double TotalAmount6 = Math.ceil(TotalAmount5);
            TotalAmount6 = TotalAmount6/10;

            DeviceInfo.prtlg("rate........ " + TotalAmount6 + " " + TotalAmount3);

            ((TextView) findViewById(R.id.txt_changer_payable_amount)).setText(ConstantFunction.formatTwoCurrency2(Double.parseDouble(TotalAmount6 + "")) + " " + ConstantData.Currency1.code);
            ((TextView) findViewById(R.id.txt_changer_youreceived_amount)).setText(ConstantFunction.formatTwoCurrency2(Double.parseDouble(TotalAmount3 + "")) + " " + ConstantData.Currency2.code);
            ((TextView) findViewById(R.id.txt_changer_youpay_amount)).setText(ConstantFunction.formatTwoCurrency2(Double.parseDouble(TotalAmount6 + "")) + " " + ConstantData.Currency1.code);
            // processBooking later parses ReviewPayAmount, so the booking limits are checked
            // against this rounded payable amount.
            UserModel.ReviewPayAmount = TotalAmount6 + "";
            UserModel.ReviewRecAmount = TotalAmount3 + "";
        }
        catch(Throwable e){

        }
    }

    /**
     * Asks the server whether the logged-in user has passed KYC, then continues to processBooking.
     * A user without KYC must first pick option 0 in the upload-ID dialog, and processBooking then
     * applies the lower non-KYC limit.
     */
    private void getUserKycStatus(final boolean needProgressDiag) {

        if(needProgressDiag){
            MainApplication.getInstance().showProgressDialog(MoneyChangerActivity.this);
        }

        RequestData.getInstance().getMcViewUserKyc(LocalData.getInstance().loadStringData("key_id"), new RequestDataCallback() {

            @Override
            public void completedGetMcViewUserKycSuccess(Map<String, String> map) {

                MainApplication.getInstance().dismissProgressDialog();

                DeviceInfo.prtlg("KYC Done");

                // Only status "1" counts as verified; any other value is treated the same as a
                // failed request.
                if (map.get("status").equalsIgnoreCase("1")) {//kyc yes

                    isDoneKyc = true;
                    processBooking();
                } else {//kyc no

                    isDoneKyc = false;
                    DeviceInfo.showUploadIDDialog(MoneyChangerActivity.this, new DeviceInfo.DialogListItemsResponse() {

                        @Override
                        public void getPosition(int position, String value) {
                            if (position == 0) {
                                processBooking();
                            }
                        }
                    });
                }
            }

            @Override
            public void completedGetMcViewUserKycFail(Map<String, String> map) {

                MainApplication.getInstance().dismissProgressDialog();
                isDoneKyc = false;
                DeviceInfo.prtlg("KYC Not Done");
                DeviceInfo.showUploadIDDialog(MoneyChangerActivity.this, new DeviceInfo.DialogListItemsResponse() {

                    @Override
                    public void getPosition(int position, String value) {
                        if (position == 0) {
                            processBooking();
                        }
                    }
                });
            }
        });
    }

    /**
     * Checks the payable amount in this order: below 300 is rejected; above 3000 without KYC asks
     * for an ID; above 30000 is rejected. For example, 2500 passes without KYC, 5000 passes only
     * with KYC, and 31000 never passes. A missing or non-numeric ReviewPayAmount ends in the catch
     * and its "correct amount" toast.
     */
    public void processBooking() {

        try {

            double totalPayableAmount = Double.parseDouble(UserModel.ReviewPayAmount);//order amount>myr 300

            if (totalPayableAmount < 300) {
                Toast.makeText(MoneyChangerActivity.this, "Amount cannot be lower than MYR 300...", Toast.LENGTH_SHORT).show();
            } else if (!isDoneKyc && totalPayableAmount > 3000) {

                Toast.makeText(MoneyChangerActivity.this, "Please upload Passport/ID for verification, in order to transact more than MYR 3000...", Toast.LENGTH_SHORT).show();

            }
            else if(!isDoneKyc && totalPayableAmount>30000){
                Toast.makeText(MoneyChangerActivity.this, "Transaction not more than MYR 30000...", Toast.LENGTH_SHORT).show();
            }
            else if (totalPayableAmount>30000) {
                Toast.makeText(MoneyChangerActivity.this, "Transaction not more than MYR 30000...", Toast.LENGTH_SHORT).show();
            }
            else {

                // Even a valid amount books only when the branch-details reply reported payment as
                // available.
                if(isPaymentStatus){

                    // finish() only schedules closing, so the static order fields and
                    // startActivity below still run.
                    finish();

                    OrderSummaryActivity.orderType = 0;
                    OrderSummaryActivity.PaymentCarriourId = "1";
                    startActivity(new Intent(MoneyChangerActivity.this, OrderSummaryActivity.class));
                }
                else {

                    Toast.makeText(MoneyChangerActivity.this, "Payment Not Avaliable....", Toast.LENGTH_LONG).show();
                }
            }
        }
        catch(Throwable e2){

            try{
                Toast.makeText(MoneyChangerActivity.this, "Please enter correct amount...", Toast.LENGTH_SHORT).show();
            }
            catch(Throwable e){

            }
        }
    }

    /**
     * After an upload-ID result, the returned "data" bitmap is scaled to 300×300, encoded and
     * uploaded, and booking is retried. isDoneKyc is not changed here, so this retry still applies
     * the non-KYC limit.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        DeviceInfo.prtlg("Result Code " + resultCode + " Request " + requestCode);
        if (resultCode == RESULT_OK && requestCode == DeviceInfo.RESULT_UPLOAD_ID) {

            Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");

            imageBitmap = DeviceInfo.resize(imageBitmap, 300, 300);
            String image = DeviceInfo.encodeCompressImage(imageBitmap);

            DeviceInfo.uploadIcImg(this, image, true);
            processBooking();
        }
    }

    /**
     * Fetches the branch details again and rewrites the rate line from exchangeRateDouble,
     * matching currencyTo case-sensitively. For Currency1 the text reads rate-first ("rate from =
     * unit to"); for Currency2 it reads unit-first.
     */
    public void setRate(){


        MainApplication.getInstance().showProgressDialog(MoneyChangerActivity.this);
        RequestData.getInstance().getBranchDetails(UserModel.bMmodel.id,new RequestDataCallback() {
            @Override
            public void completedGetBranchDetailsSuccess(ArrayList<ExchangeRatesModel> exchangeRates, String thumb, Boolean paymentStatus, CompanyPayment companyPayment) {

                MainApplication.getInstance().dismissProgressDialog();
                ConstantData.ExchangeRateList = new ArrayList<>(exchangeRates);

                isPaymentStatus = paymentStatus;
                try{
                    ConstantData.CurrentCompanyPayment = companyPayment;
                }
                catch(Throwable e){
                }
                ConstantData.companyPayment = companyPayment;
                if(isPaymentStatus ) {
                    ConstantFunction.shlg("companypayment " + companyPayment.id);
                    ConstantData.CurrentCompanyPayment = companyPayment;
                }

                for (int i = 0; i < ConstantData.ExchangeRateList.size(); i++) {

                    if (ConstantData.ExchangeRateList.get(i).currencyTo.equals(UserModel.bMmodel.currencyTo)) {

                        currentExchangeRate = ConstantData.ExchangeRateList.get(i);
                        break;
                    }
                }

                if (ConstantData.Currency1.code.equals(UserModel.bMmodel.currencyFrom)) {

                    String rateText = ConstantFunction.formatCurrency2(exchangeRateDouble) + " " + UserModel.bMmodel.currencyFrom + " =  " + currentExchangeRate.currencyUnit + " " + UserModel.bMmodel.currencyTo;
                    ((TextView) findViewById(R.id.txt_changer_rate)).setText(rateText);
                } else if (ConstantData.Currency2.code.equals(UserModel.bMmodel.currencyFrom)) {
                    String rateText = currentExchangeRate.currencyUnit + " " + UserModel.bMmodel.currencyTo + " =  " + ConstantFunction.formatCurrency2(exchangeRateDouble) + " " + UserModel.bMmodel.currencyFrom;
                    ((TextView) findViewById(R.id.txt_changer_rate)).setText(rateText);
                }

            }

            @Override
            public void completedGetBranchDetailsFail(Map<String, String> map) {

                MainApplication.getInstance().dismissProgressDialog();
            }
        });
    }

    /**
     * Sets the title text and scrim colour, expands the app bar and attaches an offset listener.
     * Both offset branches set an empty title, so the collapsing toolbar never shows its own
     * title.
     */
    private void init() {

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);

        final CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        collapsingToolbarLayout.setContentScrimColor(getResources().getColor(R.color.moneybay_green));


        DeviceInfo.setTypefaceTitleTxtView((View)findViewById(R.id.app_title));
        ((TextView) findViewById(R.id.app_title)).setText("Money Changer");


        collapsingToolbarLayout.setTitle("");

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        appBarLayout.setExpanded(true);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // The scroll range is read once, on the first offset callback, and reused
                // afterwards.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }

                DeviceInfo.prtlg("range " + scrollRange + " vs " + verticalOffset + " (" + (scrollRange + verticalOffset) + ")");

                // verticalOffset runs from 0 when expanded down to minus the scroll range when
                // collapsed, so a sum of 0 means fully collapsed.
                if (scrollRange + verticalOffset == 0) {//fully collapsed

                    collapsingToolbarLayout.setTitle("");
                    isShow = true;
                } else {//not fully collapsed

                    collapsingToolbarLayout.setTitle("");
                    isShow = false;
                }
            }
        });
    }

    /**
     * When all three OCR flags are set, booking is retried; the flags are not cleared here, so
     * this happens on each resume while they stay true. DeviceInfo.onResumeKYC runs after the
     * booking check.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try{
            if(UserModel.sts_ocrFullName && UserModel.sts_ocrIC && UserModel.sts_ocrAddress){

                processBooking();
            }
        }
        catch(Throwable e){

        }

        DeviceInfo.onResumeKYC(MoneyChangerActivity.this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Hides the soft keyboard for the clicked view.
     */
    @Override
    public void onClick(View v) {

        DeviceInfo.exitSoftKeyboard(MoneyChangerActivity.this, v);
    }
}
