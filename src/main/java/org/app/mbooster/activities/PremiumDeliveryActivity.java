/*
 * Shows one premium-delivery branch's exchange rate, converts a typed amount into what the user
 * pays and receives, and gates booking on login, identity-verification (KYC) status and amount
 * limits. onCreate fills the header from ConstantData.mainPremium, wires the buttons and requests
 * the branch's rate list. The success callback picks the matching ExchangeRatesModel into
 * currentExchangeRate, which calcPayReceivedAmount needs before it can produce any figures.
 * calcPayReceivedAmount stores the payable amount in UserModel.ReviewPayAmount, and processBooking
 * reads that value. The book button leads through getUserKycStatus to processBooking;
 * onActivityResult and onResume can also call processBooking directly.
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
import org.app.mbooster.model.UserModel;
import org.app.mbooster.util.ConstantFunction;

public class PremiumDeliveryActivity extends Activity implements View.OnClickListener {

	/**
	 * Stays null until the branch-details callback finds a matching rate, so calcPayReceivedAmount
	 * throws inside its own try and leaves the amount labels untouched before then.
	 */
	private ExchangeRatesModel currentExchangeRate = null;
	private CoordinatorLayout coordinatorLayout;
	/**
	 * Copied from the branch-details callback; when true, the callback logs the company payment
	 * and stores it again as ConstantData.CurrentCompanyPayment.
	 */
	private Boolean isPaymentStatus = false;
	/**
	 * Set by the getUserKycStatus callbacks and read by processBooking to decide whether the MYR
	 * 3000 limit applies.
	 */
	public boolean isDoneKyc = false;

	/**
	 * Applies the limits in order: under 300 is rejected; without KYC, over 3000 is rejected;
	 * anything over 30000 is rejected. For example, 2500 passes without KYC, 5000 passes only with
	 * KYC, and 35000 is always stopped. A missing or non-numeric ReviewPayAmount lands in the
	 * catch and shows the "correct amount" toast.
	 */
	public void processBooking(){
		try {
			double amount = Double.parseDouble(UserModel.ReviewPayAmount);
			DeviceInfo.prtlg("Total process amount " + amount);
			if (amount < 300) {
				Toast.makeText(PremiumDeliveryActivity.this, "Amount cannot be lower than MYR 300...", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!isDoneKyc && amount > 3000) {
				Toast.makeText(PremiumDeliveryActivity.this, "Please upload Passport/ID for verification, in order to transact more than MYR 3000...", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!isDoneKyc && amount > 30000) {
				Toast.makeText(PremiumDeliveryActivity.this, "Transaction not more than MYR 30000...", Toast.LENGTH_SHORT).show();
				return;
			}
			if (amount > 30000) {
				Toast.makeText(PremiumDeliveryActivity.this, "Transaction not more than MYR 30000...", Toast.LENGTH_SHORT).show();
				return;
			}
			finish();
			// The static fields are set before startActivity so they already hold this booking's
			// type and carrier id when the order summary screen runs; finish() removes this screen
			// from the back stack.
			OrderSummaryActivity.orderType = 1;
			OrderSummaryActivity.PaymentCarriourId = "2";
			startActivity(new Intent(PremiumDeliveryActivity.this, OrderSummaryActivity.class));
		}catch (Throwable t){
			try{
				Toast.makeText(PremiumDeliveryActivity.this, "Please enter correct amount...", Toast.LENGTH_SHORT).show();
			}catch(Throwable tt){}
		}
	}
	/**
	 * Refreshed from mainPremium.exchangeRate on every calcPayReceivedAmount call.
	 */
	public double exchangeRateDouble = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_premium_delivery);
		DeviceInfo.loadFont(PremiumDeliveryActivity.this);
		findViewById(R.id.arrow_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.main_layout);


		// A single try covers the header, the listeners and the amount restore, so any throw, such
		// as a non-numeric exchangeRate, silently skips every step after it in this block.
		try{
			DeviceInfo.prtlg("" + ConstantData.mainPremium.thumbUrl);
			// Only values starting with "http" are handed to Picasso; anything else leaves the
			// header image as laid out.
			if(ConstantData.mainPremium.thumbUrl != null && ConstantData.mainPremium.thumbUrl.startsWith("http")) {
				Picasso
						.with(this)
						.load(ConstantData.mainPremium.thumbUrl)
						.into((ImageView) findViewById(R.id.im_header2));
			}
			findViewById(R.id.show_changer_company).setVisibility(View.GONE);
			findViewById(R.id.show_changer_reviews).setVisibility(View.GONE);
			((TextView)findViewById(R.id.txt_changer_lastupdate)).setText("Last Updated: "+ConstantData.mainPremium.updatedAt);
			((TextView)findViewById(R.id.txt_changer_rate)).setText(" "+ConstantData.mainPremium.unit+" "+ConstantData.mainPremium.currencyTo+" =  "+ ConstantFunction.formatCurrency2(Double.parseDouble(""+ConstantData.mainPremium.exchangeRate))+" "+ConstantData.mainPremium.currencyFrom);


			((View) findViewById(R.id.btn_changer_contactus)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						if(ConstantData.mainPremium.mobileNo == null || ConstantData.mainPremium.mobileNo.equalsIgnoreCase("")){

							Toast.makeText(PremiumDeliveryActivity.this, "Phone Number Not Available", Toast.LENGTH_SHORT).show();
						}else {
							Uri number = Uri.parse("tel:" + ConstantData.mainPremium.mobileNo);
							Intent callIntent = new Intent(Intent.ACTION_CALL, number);
							// Without CALL_PHONE permission this falls back to ACTION_DIAL, which
							// opens the dialer with the number filled in and needs no permission.
							// With the permission granted, ACTION_CALL starts the call straight
							// away.
							if (ActivityCompat.checkSelfPermission(PremiumDeliveryActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
								Uri number2 = Uri.parse("tel:" + ConstantData.mainPremium.mobileNo);
								Intent callIntent2 = new Intent(Intent.ACTION_DIAL, number2);
								startActivity(callIntent2);
							} else {
								startActivity(callIntent);
							}
						}
					}catch(Throwable e){}
				}
			});


			((EditText)findViewById(R.id.txt_changer_amuont_value)).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					// Touching the amount field flings the app bar with a large positive velocity
					// so the collapsing header folds away and the field stays in view. Returning
					// false lets the EditText still receive the touch and take focus.
					AppBarLayout mAppBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);

					final CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams();
					final AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) lp.getBehavior();
					if (behavior != null) {
						behavior.onNestedFling(coordinatorLayout, (AppBarLayout) findViewById(R.id.app_bar_layout), null, 0, 10000, true);
					}
					return false;
				}
			});

			((EditText)findViewById(R.id.txt_changer_amuont_value)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
					// Only the Done action recalculates. An empty field shows a toast and stops
					// there. The method returns false so the keyboard keeps its default handling.
					if (actionId == EditorInfo.IME_ACTION_DONE) {

						try{
							String amountText = "" + ((EditText)findViewById(R.id.txt_changer_amuont_value)).getText();
							if(amountText.equalsIgnoreCase("")){
								Toast.makeText(PremiumDeliveryActivity.this, "Please enter correct amount...", Toast.LENGTH_SHORT).show();
								return false;
							}

							// Stored in the static UserModel.Amount, which onCreate reads to
							// refill the field the next time this screen is created.
							UserModel.Amount = "" + ((EditText)findViewById(R.id.txt_changer_amuont_value)).getText();
							Double amount = Double.parseDouble(""+UserModel.Amount);

							calcPayReceivedAmount(Double.parseDouble(""+UserModel.Amount));
							if(ConstantData.Currency1.code.toUpperCase().equalsIgnoreCase(UserModel.bMmodel.currencyFrom.toUpperCase())){
								Double unitQ = Double.parseDouble(""+UserModel.bMmodel.unit);
								Double bSell = Double.parseDouble(""+UserModel.bMmodel.exchangeRate);
							}else{
								Double unitQ = Double.parseDouble(""+UserModel.bMmodel.unit);
								Double bSell = Double.parseDouble(""+UserModel.bMmodel.exchangeRate);
							}
						}catch (Throwable e){
							
						}
					}
					return false;
				}
			});


			// Restores an earlier amount into the field; a null UserModel.Amount throws here and
			// is swallowed by the surrounding catch.
			if(!UserModel.Amount.equalsIgnoreCase("")){
				Double unitQ = Double.parseDouble(""+UserModel.Amount);
				((EditText)findViewById(R.id.txt_changer_amuont_value)).setText(""+UserModel.Amount);
				unitQ = Double.parseDouble("" + ConstantData.mainPremium.unit);
				Double bSell = Double.parseDouble(""+ConstantData.mainPremium.exchangeRate);
				if(ConstantData.Currency1.code.toUpperCase().equalsIgnoreCase(ConstantData.mainPremium.currencyFrom.toUpperCase())){
				}else{
				}

			}

		}catch(Throwable e){
		}

		findViewById(R.id.btn_chager_booknow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty stored key_id means no user is signed in. In that case the intro flow
				// opens at page 4 with search type 1; otherwise the KYC lookup runs.
				if(LocalData.getInstance().loadStringData("key_id").equalsIgnoreCase("")){
					RequestData.searchType = 1;
					IntroActivity.pageno = 4;

					Intent intent = new Intent(getApplicationContext(), IntroActivity.class);
					// NEW_TASK together with CLEAR_TASK discards this activity and the whole back
					// stack, so the intro screen becomes the only one in the task.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				}else{
					getUserKycStatus(true);
				}
			}
		});

		findViewById(R.id.btn_changer_openhours).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(PremiumDeliveryActivity.this, OpeningHourActivity.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.btn_changer_viewrate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(PremiumDeliveryActivity.this, ViewAllRateActivity.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.btn_changer_address).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// The address parts are joined with single spaces, so any null part shows up
					// as the text "null".
					AddressActivity.address = ConstantData.mainPremium.address1 + " " + ConstantData.mainPremium.address2 + " " + ConstantData.mainPremium.postcode + " " + ConstantData.mainPremium.city + " " + ConstantData.mainPremium.state;
					AddressActivity.latitude = ConstantData.mainPremium.latitude;
					AddressActivity.longtitude = ConstantData.mainPremium.longitude;
					// String concatenation turns a null currencyTo into "null", which selects the
					// no-rate pin.
					if((""+ConstantData.mainPremium.currencyTo).equalsIgnoreCase("null")){
						AddressActivity.iconid = R.drawable.pin_norate;
					}else{
						if((""+ConstantData.mainPremium.company.payment_status).equalsIgnoreCase("1")){
							SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
							Date date = new Date();
							String c = simpleDateFormat.format(date);
							// Hours between updatedAt and now, both in "yyyy-MM-dd HH:mm:ss"; a
							// rate older than 36 hours counts as stale and gets the no-rate pin.
							int diff = ConstantFunction.calculateTimeDiffInHours(ConstantData.mainPremium.updatedAt, c);
							if(diff > 36){
								AddressActivity.iconid = R.drawable.pin_norate;
							}else {
								// For a paying company with a fresh rate, a unitQuantity of "0"
								// gives the plain changer pin and any other value gives the
								// booking pin.
								if((""+ConstantData.mainPremium.unitQuantity).equalsIgnoreCase("0")){
									AddressActivity.iconid = R.drawable.pin_moneychanger;
								}else {
									AddressActivity.iconid = R.drawable.pin_moneychange_booking;
								}
							}
						}else{
							SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
							Date date = new Date();
							String c = simpleDateFormat.format(date);
							int diff = ConstantFunction.calculateTimeDiffInHours(ConstantData.mainPremium.updatedAt, c);
							if(diff > 36){
								AddressActivity.iconid = R.drawable.pin_norate;
							}else {
								AddressActivity.iconid = R.drawable.pin_moneychanger;
							}
						}
					}
					Intent intent = new Intent(PremiumDeliveryActivity.this, AddressActivity.class);
					startActivity(intent);
				}catch (Throwable e){

				}
			}
		});


		// The booking-mode button follows the same rules as the map pin. It is visible only when
		// payment_status is "1", the rate is at most 36 hours old and unitQuantity is not "0";
		// every other case hides it.
		if((""+ConstantData.mainPremium.company.payment_status).equalsIgnoreCase("1")){
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			Date date = new Date();
			String c = simpleDateFormat.format(date);
			int diff = ConstantFunction.calculateTimeDiffInHours(ConstantData.mainPremium.updatedAt, c);
			if(diff > 36){
				findViewById(R.id.btn_mode_moneychangerbooknow).setVisibility(View.GONE);
			}else {
				if((""+ConstantData.mainPremium.unitQuantity).equalsIgnoreCase("0")){
					findViewById(R.id.btn_mode_moneychangerbooknow).setVisibility(View.GONE);
				}else {
					findViewById(R.id.btn_mode_moneychangerbooknow).setVisibility(View.VISIBLE);
				}
			}
		}else{
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			Date date = new Date();
			String c = simpleDateFormat.format(date);
			int diff = ConstantFunction.calculateTimeDiffInHours(ConstantData.mainPremium.updatedAt, c);
			if(diff > 36){
				findViewById(R.id.btn_mode_moneychangerbooknow).setVisibility(View.GONE);
			}else {
				findViewById(R.id.btn_mode_moneychangerbooknow).setVisibility(View.GONE);
			}
		}

		if(LocalData.getInstance().loadStringData("key_id").equalsIgnoreCase("")){
		}

		// Must run after setContentView, because init looks up the toolbar views by id.
		init();

		// In dashboard mode 2 the amount entry, the book button and the pay/receive rows are all
		// hidden, leaving only branch information.
		if(DashboardActivityV3.mode == 2){
			findViewById(R.id.moneychanger_amount).setVisibility(View.GONE);
			findViewById(R.id.moneychanger_amount_note).setVisibility(View.GONE);
			findViewById(R.id.moneychanger_amount_value).setVisibility(View.GONE);
			findViewById(R.id.moneychanger_booknow).setVisibility(View.GONE);
			findViewById(R.id.moneychanger_line1).setVisibility(View.GONE);
			findViewById(R.id.moneychanger_line2).setVisibility(View.GONE);
			findViewById(R.id.moneychanger_pay_received).setVisibility(View.GONE);
		}
		DeviceInfo.hideKeyboard(this);

		try{
			MainApplication.getInstance().showProgressDialog(PremiumDeliveryActivity.this);
			// Fetches the branch's rate list; the progress dialog shown just before is dismissed
			// in both callbacks.
			RequestData.getInstance().getBranchDetails(
					ConstantData.mainPremium.id,
					new RequestDataCallback() {
						@Override
						public void completedGetBranchDetailsSuccess(ArrayList<ExchangeRatesModel> list, String thumb, Boolean paymentStatus, CompanyPayment companyPayment) {
							MainApplication.getInstance().dismissProgressDialog();
							// Copies the returned list into the shared
							// ConstantData.ExchangeRateList so other screens see this branch's
							// rates.
							ConstantData.ExchangeRateList = new ArrayList<ExchangeRatesModel>(list);
							isPaymentStatus = paymentStatus;
							try{
								ConstantData.CurrentCompanyPayment = companyPayment;
							}catch(Throwable e){}
							ConstantData.companyPayment = companyPayment;
							if(isPaymentStatus){
								ConstantFunction.shlg("companypayment " + companyPayment.id);
								ConstantData.CurrentCompanyPayment = companyPayment;
							}
							// Takes the first rate whose currencyTo matches the branch's, ignoring
							// case; if none matches, currentExchangeRate keeps its earlier value.
							for(int i=0;i<ConstantData.ExchangeRateList.size(); i++){
								if(ConstantData.ExchangeRateList.get(i).currencyTo.toUpperCase().equalsIgnoreCase(ConstantData.mainPremium.currencyTo.toUpperCase())){
									currentExchangeRate = ConstantData.ExchangeRateList.get(i);
									break;
								}
							}
							DeviceInfo.prtlg("ExRate from "+currentExchangeRate.currencyFrom+" to "+currentExchangeRate.currencyTo);
							DeviceInfo.prtlg("ExRate "+ConstantData.Currency1.code+" "+ConstantData.Currency2.code);
							// The displayed rate uses sellRate when Currency1 is the branch's
							// source currency and buyRate when Currency2 is. If neither matches,
							// the label keeps the text set from mainPremium.
							if(ConstantData.Currency1.code.toUpperCase().equals(ConstantData.mainPremium.currencyFrom.toUpperCase())){
								String rate = currentExchangeRate.currencyUnit+" "+ ConstantData.mainPremium.currencyTo+" =  "+ConstantFunction.formatCurrency2(currentExchangeRate.sellRate)+" "+ConstantData.mainPremium.currencyFrom;
								((TextView)findViewById(R.id.txt_changer_rate)).setText(rate);
							}else if(ConstantData.Currency2.code.toUpperCase().equals(ConstantData.mainPremium.currencyFrom.toUpperCase())){
								String rate = " "+currentExchangeRate.currencyUnit+" "+ ConstantData.mainPremium.currencyTo+" =  "+ConstantFunction.formatCurrency2(currentExchangeRate.buyRate)+" "+ConstantData.mainPremium.currencyFrom;
								((TextView)findViewById(R.id.txt_changer_rate)).setText(rate);
							}

							// Recomputes the pay and receive figures from the stored amount now
							// that currentExchangeRate is available.
							calcPayReceivedAmount(Double.parseDouble(""+UserModel.Amount));
						}

						@Override
						public void completedGetBranchDetailsFail(Map<String, String> data) {
							MainApplication.getInstance().dismissProgressDialog();
						}
					}
			);

		}catch(Throwable e){

		}

	}

	/**
	 * Looks up the stored user's KYC status and then runs processBooking. The progress dialog is
	 * shown only when needProgressDialog is true, but it is dismissed on every callback.
	 */
	private void getUserKycStatus(final boolean needProgressDialog){
		if(needProgressDialog){
			MainApplication.getInstance().showProgressDialog(this);
		}
		// A status of "1" marks KYC as done and books at once. Any other status, or a failed
		// request, clears isDoneKyc and offers the upload-ID dialog.
		RequestData.getInstance().getMcViewUserKyc(LocalData.getInstance().loadStringData("key_id"), new RequestDataCallback() {
			@Override
			public void completedGetMcViewUserKycSuccess(Map<String, String> data) {
				MainApplication.getInstance().dismissProgressDialog();
				DeviceInfo.prtlg("KYC Done");
				if(data.get("status").equalsIgnoreCase("1")){
					isDoneKyc = true;
					processBooking();
				}else{
					isDoneKyc = false;
					DeviceInfo.showUploadIDDialog(PremiumDeliveryActivity.this, new DeviceInfo.DialogListItemsResponse() {
						@Override
						public void getPosition(int position, String selected) {
							// Choosing the first dialog item still proceeds to processBooking,
							// with isDoneKyc false, so the MYR 3000 limit applies.
							if(position == 0){
								processBooking();
							}
						}
					});
				}
			}

			@Override
			public void completedGetMcViewUserKycFail(Map<String, String> data) {
				MainApplication.getInstance().dismissProgressDialog();
				isDoneKyc = false;
				DeviceInfo.prtlg("KYC Not Done");
				DeviceInfo.showUploadIDDialog(PremiumDeliveryActivity.this, new DeviceInfo.DialogListItemsResponse() {
					@Override
					public void getPosition(int position, String selected) {
						if(position == 0){
							processBooking();
						}
					}
				});
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DeviceInfo.prtlg("Result Code "+resultCode+" Request "+requestCode);
		// Handles the upload-ID camera result. The "data" extra bitmap is resized to 300x300,
		// Base64-encoded and uploaded, then booking is retried; isDoneKyc is not changed here.
		if(resultCode == RESULT_OK && requestCode == DeviceInfo.RESULT_UPLOAD_ID){
			Bitmap photo = (Bitmap) data.getExtras().get("data");
			photo = DeviceInfo.resize(photo, 300, 300);
			final String b64 = DeviceInfo.encodeCompressImage(photo);
			DeviceInfo.uploadIcImg(this, b64, true);
			processBooking();
		}
	}

	/**
	 * Converts the amount to foreign currency, rounds it up to a whole multiple of lowestNote,
	 * then converts back and rounds up to one decimal. Example with amount 1000, exchangeRate 3,
	 * currencyUnit 1 and lowestNote 50: 1000/3 = 333.33, which rounds up to 334; 334/50 = 6.68,
	 * which rounds up to 7, and 7 × 50 gives 350 received. The payable amount is then 350 × 3 =
	 * 1050.0.
	 */
	public void calcPayReceivedAmount(double amount){
		try {
			exchangeRateDouble = Double.parseDouble("" + ConstantData.mainPremium.exchangeRate);
			// Received amount is rounded up to a multiple of the lowest available note
			double receivedAmount = Math.ceil(amount / exchangeRateDouble * Double.parseDouble("" + currentExchangeRate.currencyUnit));
			receivedAmount = receivedAmount / currentExchangeRate.lowestNote;
			receivedAmount = Math.ceil(receivedAmount);
			receivedAmount = receivedAmount * currentExchangeRate.lowestNote;


			// Multiplying by 10, taking the ceiling and dividing by 10 rounds the payable amount
			// up to one decimal place.
			double value = Math.ceil((receivedAmount) * exchangeRateDouble / Double.parseDouble("" + currentExchangeRate.currencyUnit) * 10) / 10;


			((TextView) findViewById(R.id.txt_changer_payable_amount)).setText(ConstantFunction.formatTwoCurrency2(Double.parseDouble("" + value)) + " " + ConstantData.Currency1.code);
			((TextView) findViewById(R.id.txt_changer_youreceived_amount)).setText(ConstantFunction.formatTwoCurrency2(Double.parseDouble("" + receivedAmount)) + " " + ConstantData.Currency2.code);
			((TextView) findViewById(R.id.txt_changer_youpay_amount)).setText(ConstantFunction.formatTwoCurrency2(Double.parseDouble("" + value)) + " " + ConstantData.Currency1.code);

			// Stored as strings for processBooking, which enforces the limits against the rounded
			// payable value and not against the raw typed amount.
			UserModel.ReviewPayAmount = "" + value;
			UserModel.ReviewRecAmount = "" + receivedAmount;
		}catch (Throwable e){

		}
	}

	private void init(){
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		final CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout)findViewById( R.id.collapsing_toolbar);

		// Sets the colour the collapsing toolbar fades to when folded; the visible title comes
		// from the app_title TextView, not from the toolbar.
		collapsingToolbarLayout.setContentScrimColor(getResources().getColor(R.color.colorPrimary));

		((TextView)findViewById(R.id.app_title)).setText("Premium Delivery");

		collapsingToolbarLayout.setTitle("");
		AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
		appBarLayout.setExpanded(true);

		appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			boolean isShow = false;
			int scrollRange = -1;

			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
				// The scroll range is read on the first offset callback and then kept. Both
				// branches clear the collapsing title, so only isShow differs between fully
				// collapsed and not.
				if (scrollRange == -1) {
					scrollRange = appBarLayout.getTotalScrollRange();
				}
				DeviceInfo.prtlg("range "+scrollRange+" vs "+verticalOffset +" ("+(scrollRange+verticalOffset)+")");
				if (scrollRange + verticalOffset == 0) {
					collapsingToolbarLayout.setTitle("");
					isShow = true;
				} else {
					collapsingToolbarLayout.setTitle("");
					isShow = false;
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Whenever this screen resumes with all three OCR flags set, booking is retried before
			// DeviceInfo.onResumeKYC runs.
			if(UserModel.sts_ocrFullName && UserModel.sts_ocrIC && UserModel.sts_ocrAddress){
				processBooking();
			}
		}catch(Throwable e){}
		DeviceInfo.onResumeKYC(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Hides the soft keyboard for the clicked view; nothing else happens on click.
	 */
	@Override
	public void onClick(View view) {
		DeviceInfo.exitSoftKeyboard(this, view);
	}
}
