/*
 * Collects the phone number for registration. It builds a country spinner from the app's country
 * list, keeping only a fixed set of ids, and tries to preselect the country found from the device
 * location. Choosing a country shows its dialling prefix. When verify is tapped, the prefix and
 * the typed number are joined and stored in RegOTPActivity.mobileNumber, then sent to request an
 * SMS code. On success this screen finishes and the OTP screen opens. The disclaimer text carries
 * two clickable spans that open web pages in WebViewActivity, and SMS permission is requested at
 * the end of onCreate.
 */
package org.app.mbooster.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tlslaj.nativeweb.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.app.mbooster.MainApplication;
import org.app.mbooster.data.DeviceInfo;
import org.app.mbooster.data.PermissionRequest;
import org.app.mbooster.data.RequestData;
import org.app.mbooster.data.RequestDataCallback;
import org.app.mbooster.menu.WebViewActivity;
import org.app.mbooster.model.CountryModel;
import org.app.mbooster.util.ConstantFunction;
import org.app.mbooster.util.LocationTracker;

public class RegMobiActivity extends Activity implements View.OnClickListener {

    private CoordinatorLayout coordinatorLayout;

    // Country ids offered in the registration spinner
    private ArrayList<String> countryAvailable = new ArrayList<>(Arrays.asList("1","3","4","8","11","12","14","15",
            "16","18","19","20","21","22","25","27","29","31","33","35","36","38","39","40","42","44","45","49","52","53","55","56","58","60","64",
            "65","66","68","73","74","76","78","80","81","82","84","86","89","91","93","94","96","97","98","99","100","101","102","103","104","106",
            "107","108","109","110","112","113","114","117","118","119","120","121","122","124","126","128","129","130","131","132","134","135"
            ,"139","141","143","145","146","148","149","150","151","154","157","158","159","160","165","166","167","170","171","173","174","176","177","179","182",
            "183","184","195","196","197","199","200","201","202","203","206","208","209","210","215","216","218","219","220","221","226","227","228","232",
            "233","234","235","238","239","242","247","248"));
    /**
     * Full list from ConstantFunction; only entries whose id appears in countryAvailable reach the
     * spinner.
     */
    private ArrayList<CountryModel> countryList = ConstantFunction.getCountryList();
    /**
     * Kept index-aligned with countryName, so a spinner position, whether chosen by the user or by
     * the location lookup, picks the matching CountryModel for its prefix and iso code.
     */
    private ArrayList<CountryModel> countryfilteredList = new ArrayList<>();
    private ArrayList<String> countryName = new ArrayList<>();
    private Spinner spinner;
    private TextView textView;
    /**
     * Holds "+" plus the selected prefix; requestSmsTac reads this text back to build the full
     * number, so the prefix is taken from the screen rather than from the model.
     */
    private TextView phonePrefix;

    /**
     * Kept in a field because the onDone callback reads the location back from this same tracker.
     */
    private LocationTracker locationTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_regmobi);

        DeviceInfo.setTypefaceTitleTxtView(findViewById(R.id.app_title));

        findViewById(R.id.arrow_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.arrow_question).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegMobiActivity.this,HelpActivity.class);
                startActivity(intent);
            }
        });

        // The filtered list follows the order of countryList, not of countryAvailable. Ids with no
        // matching country are simply absent, and a duplicate entry in countryList would be added
        // twice.
        for(int i=0; i<countryList.size(); i++){
            if(countryAvailable.contains(countryList.get(i).id)){
                countryfilteredList.add(countryList.get(i));
                countryName.add(countryList.get(i).name);
            }
        }

        spinner = (Spinner)findViewById(R.id.spinner);

        ArrayAdapter adapter = new ArrayAdapter(RegMobiActivity.this,R.layout.spinner_item, countryName);
        spinner.setPrompt("Select Country");

        adapter.setDropDownViewResource(R.layout.spinner_item_denom);
        spinner.setAdapter(adapter);

        // Started after the adapter is set, because onDone calls spinner.setSelection with
        // positions in countryfilteredList.
        getLocationPoint();

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int position, long l) {
                // Runs for the initially selected item and again on every later selection,
                // including those made by getLocationPoint; a country whose phonePrefix is "60"
                // shows "+60".
                phonePrefix.setText(String.format("+%s", countryfilteredList.get(position).phonePrefix));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        textView = (TextView) findViewById(R.id.txt_reg_disclaimed);
        phonePrefix = (TextView) findViewById(R.id.txt_reg_prefix);
        SpannableString spanStr = new SpannableString("To create a PAYFIELD account, please verify your phone number or other various accounts listed. By tapping 'Verify Phone Number' or others various accounts listed. You agree to PAYFIELD's Terms and Conditions & Privacy Policy" );

        ClickableSpan terms = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegMobiActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://payfield.example/mobile-terms-and-conditions/");
                intent.putExtra("title","Terms and Conditions");
                startActivity(intent);
            }
        };

        ClickableSpan privacy = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegMobiActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://payfield.example/mobile-privacy-policy/");
                intent.putExtra("title","Privacy Policy");
                startActivity(intent);
            }
        };
        // Make the "Terms and Conditions" and "Privacy Policy" phrases clickable and coloured
        ForegroundColorSpan fcg = new ForegroundColorSpan(getResources().getColor(R.color.moneybay_green));
        // These offsets are character indexes into spanStr: 188 to 208 covers the 20 characters of
        // "Terms and Conditions" and 211 to 225 the 14 of "Privacy Policy". Any edit to the
        // sentence means recomputing all four ranges.
        spanStr.setSpan(terms,188,208, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(privacy,211,225, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(fcg,188,208, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        // A new span object is made rather than reusing fcg, because setting the same span object
        // a second time moves it instead of adding a copy.
        spanStr.setSpan(new ForegroundColorSpan(fcg.getForegroundColor()),211,225, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        textView.setText(spanStr);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        System.out.println(countryName);

        ((EditText)findViewById(R.id.edit_reg_mobino)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the button background reflects whether the field is empty; the button stays
                // clickable, so requestSmsTac repeats the empty check.
                if(!((EditText)findViewById(R.id.edit_reg_mobino)).getText().toString().equals("")){
                    ((LinearLayout)findViewById(R.id.btn_reg_verifynum)).setBackgroundResource(R.drawable.btn_green_grey);
                }
                else{
                    ((LinearLayout)findViewById(R.id.btn_reg_verifynum)).setBackgroundResource(R.drawable.btn_dark_grey);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Routes to onClick below, which hides the keyboard and then calls requestSmsTac.
        findViewById(R.id.btn_reg_verifynum).setOnClickListener(this);
        PermissionRequest.askForUserPermission(this, PermissionRequest.PermissionGroup.SMS);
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
        DeviceInfo.exitSoftKeyboard(this,view);
        if (view.getId() == R.id.btn_reg_verifynum) {
            requestSmsTac();
        }
    }

    /**
     * Validates the number, stores it for the OTP screen, and asks the server to send an SMS code,
     * with a progress dialog shown until either callback runs.
     */
    private void requestSmsTac() {

        View view = RegMobiActivity.this.getCurrentFocus();

        if (view != null) {
            InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }


        // Read as typed with no trimming, so only a completely empty field is rejected.
        String phonenumber = ((EditText)findViewById(R.id.edit_reg_mobino)).getText().toString();

        if(phonenumber.equals("")){
            Toast.makeText(RegMobiActivity.this, "Please enter correct phone number",Toast.LENGTH_LONG).show();
        }
        else{
            // For example, prefix "+60" and input "123456789" give "+60123456789", which is stored
            // and then sent as "60123456789".
            String fullnum = phonePrefix.getText().toString() + phonenumber;
            // Set before the request, so RegOTPActivity can show this number and resend to it.
            RegOTPActivity.mobileNumber = fullnum;
            MainApplication.getInstance().showProgressDialog(RegMobiActivity.this);

            // Send the number without the leading "+"
            RequestData.getInstance().postSendSmsTac(fullnum.substring(1), new RequestDataCallback() {
                @Override
                public void completedPostSendSmsTacSuccess(String result) {
                    MainApplication.getInstance().dismissProgressDialog();
                    // Finished before the OTP screen starts, so Back from that screen does not
                    // return here.
                    RegMobiActivity.this.finish();
                    Intent intent = new Intent(RegMobiActivity.this, RegOTPActivity.class);
                    startActivity(intent);
                }

                @Override
                public void completedPostSendSmsTacFail(Map<String, String> errorMap) {
                    MainApplication.getInstance().dismissProgressDialog();
                   // The text shown is the "message" entry of errorMap, and the screen stays open
                   // so the user can retry.
                   Toast.makeText(MainApplication.getInstance(), errorMap.get("message"),Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Creates the tracker; once a location is ready it selects the spinner entry for the detected
     * country, and if none is available it shows the tracker's settings alert instead.
     */
    private void getLocationPoint(){
        locationTracker = new LocationTracker(RegMobiActivity.this, new LocationTracker.OnDoneLocationListener() {

            @Override
            public void onDone() {
                Location myLocation = locationTracker.getLocation();
                locationTracker.getCityName(myLocation);
                String loc = getLocationCode(myLocation);
                for(int i=0; i<countryfilteredList.size();i++){
                    // The match is by substring of the returned country code. Every match calls
                    // setSelection, so the last matching index wins. An empty code from
                    // getLocationCode leaves the default first entry selected.
                    if(loc.contains(countryfilteredList.get(i).iso)){
                        spinner.setSelection(i);
                    }
                }
            }

            @Override
            public void onNotAvailable() {
                locationTracker.showSettingsAlertForLocation();
            }
        });
    }

    /**
     * Reverse-geocodes the location and returns the first address's country code. It returns an
     * empty string when location is null, no address is found, or geocoding throws.
     */
    public String getLocationCode(Location location) {

        String result = "";

        if (location != null) {
            try {

                Geocoder geocoder = new Geocoder(this, Locale.getDefault());

                try {
                    // Asks for at most one address; only its country code is used.
                    List<Address> list = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (list != null && !list.isEmpty()) {
                        Address address = list.get(0);
                        result += address.getCountryCode();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
