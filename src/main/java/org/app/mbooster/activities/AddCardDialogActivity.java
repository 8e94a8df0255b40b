/*
 * Collects a card's number, CVV, expiry date and country in a dialog-styled screen, typed in or
 * filled from a card.io camera scan, and saves a masked copy to the local card database. onCreate
 * wires every button. On the scan path, scanMe starts card.io and onActivityResult copies the
 * result into the same fields that the Next button later validates. The show methods for country,
 * state, city and postcode fill delivery-address fields from lookup lists, and each later lookup
 * reads the field an earlier one wrote.
 */
package org.app.mbooster.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tlslaj.nativeweb.R;

import io.card.payment.CardIOActivity;
import io.card.payment.CardType;
import io.card.payment.CreditCard;

import java.util.ArrayList;

import org.app.mbooster.data.DeviceInfo;
import org.app.mbooster.model.CitiesModel;
import org.app.mbooster.model.CountryModel;
import org.app.mbooster.model.PostcodeModel;
import org.app.mbooster.model.StateModel;
import org.app.mbooster.util.ConstantFunction;
import org.app.mbooster.util.CustomEditText;
import org.app.mbooster.util.DefaultExceptionHandler;
import org.app.mbooster.util.dbase.CDCards;
import org.app.mbooster.util.dbase.DatabaseHandler;

public class AddCardDialogActivity extends Activity implements View.OnClickListener {

    private CoordinatorLayout coordinatorLayout;

    /**
     * showCountry reads names and ids from this list by the same index, so it must be filled
     * before that method runs.
     */
    private ArrayList<CountryModel> countryArray;

    /**
     * Set by showCountry to the chosen country's id as text.
     */
    private String selectCountry = "";

    /**
     * scanMe passes this request code, and onActivityResult matches it to recognise the card.io
     * result.
     */
    public int MY_SCAN_REQUEST_CODE = 100;

    //=====Delivery address main=========
    public static String country = "";
    /**
     * Static, so the value outlives this instance and is shared by every instance; showCountry
     * writes the chosen country id here.
     */
    public static String country_code = "";
    public static String postcode = "";
    public static String city = "";
    public static String address1 = "";
    public static String address2 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.addcard_dialog);

        // Replaces the process-wide handler for uncaught exceptions on every thread, not just for
        // this screen.
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this));

        findViewById(R.id.btn_cdialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                scanMe();
            }
        });

        // Opens the CVV help panel, which is hidden at the end of onCreate.
        findViewById(R.id.what_cvv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.main_cvv).setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.what_expdate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.main_expdate).setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.select_country).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flags are matched to countryNames by index, so both lists must keep the same
                // order and length; the chosen position indexes this list directly.
                final ArrayList<Integer> contactCountryFlag = new ArrayList<Integer>() {{
                    add(R.drawable.china_flag);
                    add(R.drawable.china_flag);
                    add(R.drawable.china_flag);
                    add(R.drawable.china_flag);
                    add(R.drawable.china_flag);
                    add(R.drawable.china_flag);
                    add(R.drawable.china_flag);
                    add(R.drawable.china_flag);
                    add(R.drawable.china_flag);
                }};
                ArrayList<String> countryNames = new ArrayList<String>() {{
                    add("Australia");
                    add("China");
                    add("Hong Kong");
                    add("Indonesia");
                    add("Malaysia");
                    add("Philippines");
                    add("Singapore");
                    add("Taiwan");
                    add("Thailand");
                }};
                // The dialog reports the chosen position and name; the name goes to
                // txt_countryname, which the Next button later reads as the country.
                DeviceInfo.showListDialog(AddCardDialogActivity.this, countryNames, new DeviceInfo.DialogListItemsResponse() {
                    @Override
                    public void getPosition(int pos, String value) {
                        ((TextView) findViewById(R.id.txt_countryname)).setText(value);
                        ((ImageView) findViewById(R.id.img_flag)).setImageResource(contactCountryFlag.get(pos));
                    }
                });
            }
        });

        findViewById(R.id.btn_cdialog_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Concatenating with an empty string turns a null text into the string "null",
                // which is why each check below also rejects "null".
                String cardno = "" + ((EditText) findViewById(R.id.edit_cardno)).getText();
                String cvv = "" + ((EditText) findViewById(R.id.edit_cvv)).getText();
                String expdate = "" + ((EditText) findViewById(R.id.edit_exp_date)).getText();
                String country = "" + ((TextView) findViewById(R.id.txt_countryname)).getText();

                // The checks run in field order and return at the first failure, so each tap shows
                // at most one toast.
                if (cardno.equalsIgnoreCase("") || cardno.equalsIgnoreCase("null")) {

                    Toast.makeText(AddCardDialogActivity.this, "Card Number Cannot be Empty...", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (cvv.equalsIgnoreCase("") || cvv.equalsIgnoreCase("null")) {

                    Toast.makeText(AddCardDialogActivity.this, "CVV cannot be Empty...", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (expdate.equalsIgnoreCase("") || expdate.equalsIgnoreCase("null")) {

                    Toast.makeText(AddCardDialogActivity.this, "Expired Date cannot be Empty...", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (country.equalsIgnoreCase("") || country.equalsIgnoreCase("null")) {

                    Toast.makeText(AddCardDialogActivity.this, "Country name cannot be Empty...", Toast.LENGTH_SHORT).show();
                    return;
                }

                DatabaseHandler db = new DatabaseHandler(AddCardDialogActivity.this);
                CDCards data = new CDCards();
                // The number is kept with all but its last four digits masked; the CVV is never stored.
                data.KEY_CARDNO = cardno.replaceAll(".(?=.{4})", "*");
                data.KEY_CVV = null;
                data.KEY_EXP_DATE = expdate;
                data.KEY_COUNTRY = country;
                // The type comes from the full, unmasked number, because the masked text no longer
                // identifies the card network; AddCardsActivity compares this enum name, such as
                // VISA.
                data.KEY_TYPE = CardType.fromCardNumber(cardno).name();

                db.addCard(data);

                // finish only schedules the close, so the toast below still shows using this
                // context.
                finish();
                Toast.makeText(AddCardDialogActivity.this, "Added Success...", Toast.LENGTH_SHORT).show();
            }
        });

        // Tapping either panel, or either OK button, hides both panels at once, whichever one was
        // open.
        findViewById(R.id.main_cvv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.main_cvv).setVisibility(View.GONE);
                findViewById(R.id.main_expdate).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.btn_cdialog_ok2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.main_cvv).setVisibility(View.GONE);
                findViewById(R.id.main_expdate).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.btn_cdialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.main_cvv).setVisibility(View.GONE);
                findViewById(R.id.main_expdate).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.main_expdate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.main_cvv).setVisibility(View.GONE);
                findViewById(R.id.main_expdate).setVisibility(View.GONE);
            }
        });
        // Both help panels start hidden; only the what_cvv and what_expdate taps show them.
        findViewById(R.id.main_cvv).setVisibility(View.GONE);
        findViewById(R.id.main_expdate).setVisibility(View.GONE);

    }

    public void scanMe() {
        // card.io is told not to ask for expiry, CVV or postal code and to allow camera capture
        // only, with manual entry suppressed; up to 16 digits stay unblurred.
        Intent scanIntent = new Intent(this, CardIOActivity.class);

        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_USE_PAYPAL_ACTIONBAR_ICON, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_RETURN_CARD_IMAGE, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_KEEP_APPLICATION_THEME, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_UNBLUR_DIGITS, 16);
        // The result comes back through onActivityResult with MY_SCAN_REQUEST_CODE.
        startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == MY_SCAN_REQUEST_CODE) {
            String resultStr;
            // A null intent or a missing scan result means the user backed out; only a cancel
            // message is passed on then.
            if (intent != null && intent.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                CreditCard scanResult = intent.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

                EditText edt_cardNo = (EditText) findViewById(R.id.edit_cardno);
                EditText edit_cvv = (EditText) findViewById(R.id.edit_cvv);
                EditText edit_exp_date = (EditText) findViewById(R.id.edit_exp_date);
                TextView txt_countryname = (TextView) findViewById(R.id.txt_countryname);
                // Never log a raw card number. Avoid displaying it, but if necessary use getFormattedCardNumber()
                resultStr = "Card Number: " + scanResult.getRedactedCardNumber() + "\n";
                // The full number goes into the field so that Next can validate and mask it; the
                // summary above uses only the redacted form.
                edt_cardNo.setText("" + scanResult.cardNumber);

                // Expiry is copied only when card.io reports it valid, written as month/year with
                // the integer month not zero padded.
                if (scanResult.isExpiryValid()) {
                    resultStr += "Expiration Date: " + scanResult.expiryMonth + "/" + scanResult.expiryYear + "\n";
                    edit_exp_date.setText(scanResult.expiryMonth + "/" + scanResult.expiryYear);
                }

                // The CVV field is never filled from a scan, so the user still has to type it
                // before Next accepts the card.
                if (scanResult.cvv != null) {
                    // Never log or display a CVV
                    resultStr += "CVV has " + scanResult.cvv.length() + " digits.\n";
                }

                if (scanResult.postalCode != null) {
                    resultStr += "Postal Code: " + scanResult.postalCode + "\n";
                }
                // The summary holds only the redacted number, the expiry, the CVV length and the
                // postal code.
                DeviceInfo.prtlg(resultStr);

            } else {
                DeviceInfo.prtlg("Scan was canceled.");
            }
        }
    }

    /**
     * Names are listed in countryArray order, so the dialog's position maps straight back to the
     * same entry's id, which goes into both selectCountry and country_code.
     */
    public void showCountry() {
        ArrayList<String> data = new ArrayList<>();
        for (int i = 0; i < countryArray.size(); i++) {
            data.add(countryArray.get(i).name);
        }
        DeviceInfo.showListDialog(AddCardDialogActivity.this, data, new DeviceInfo.DialogListItemsResponse() {
            @Override
            public void getPosition(int pos, String value) {
                ((CustomEditText) findViewById(R.id.edit_delivery_country)).setText(value);
                selectCountry = "" + countryArray.get(pos).id;
                country_code = "" + countryArray.get(pos).id;
            }
        });
    }

    public void showPostcode() {

        // Reads the city that showCity wrote into edit_delivery_city, so showCity should run
        // first.
        String cityName = "" + ((CustomEditText) findViewById(R.id.edit_delivery_city)).getText();

        ArrayList<CitiesModel> cities = ConstantFunction.getCitiesList();
        ArrayList<PostcodeModel> postcode = ConstantFunction.getPostcodeList();

        String city_id = "";
        ArrayList<String> data = new ArrayList<>();

        // The name match ignores case; if several cities share a name, the id of the last one
        // wins.
        for (int i = 0; i < cities.size(); i++) {
            if (cityName.equalsIgnoreCase("" + cities.get(i).name)) {
                city_id = "" + cities.get(i).id;
            }
        }

        // Collects every postcode whose city id text equals the found id; with no matching city
        // the id stays the empty string.
        for (int i = 0; i < postcode.size(); i++) {
            if (city_id.equalsIgnoreCase("" + postcode.get(i).city_id)) {
                data.add("" + postcode.get(i).code);
            }
        }

        DeviceInfo.showListDialog(AddCardDialogActivity.this, data, new DeviceInfo.DialogListItemsResponse() {
            @Override
            public void getPosition(int i, String value) {
                ((CustomEditText) findViewById(R.id.edit_delivery_postcode)).setText(value);
            }
        });

    }

    public void showState() {

        ArrayList<String> states = ConstantFunction.getStateNameList();

        // The chosen state name goes into edit_delivery_address2, the field that showCity reads
        // back.
        DeviceInfo.showListDialog(AddCardDialogActivity.this, states, new DeviceInfo.DialogListItemsResponse() {
            @Override
            public void getPosition(int i, String value) {
                ((CustomEditText) findViewById(R.id.edit_delivery_address2)).setText(value);
            }
        });

    }

    public void showCity() {

        // The state comes from edit_delivery_address2, which showState fills, so showState should
        // run first.
        String state = "" + ((CustomEditText) findViewById(R.id.edit_delivery_address2)).getText();

        ArrayList<CitiesModel> cities = ConstantFunction.getCitiesList();
        ArrayList<StateModel> states = ConstantFunction.getStateList();

        String state_id = "";
        ArrayList<String> data = new ArrayList<>();

        // The last case-insensitive name match sets the id, as in showPostcode.
        for (int i = 0; i < states.size(); i++) {
            if (state.equalsIgnoreCase("" + states.get(i).name)) {
                state_id = "" + states.get(i).id;
            }
        }

        // Keeps the cities whose state id text equals the found id, in list order.
        for (int i = 0; i < cities.size(); i++) {
            if (state_id.equalsIgnoreCase("" + cities.get(i).state_id)) {
                data.add("" + cities.get(i).name);
            }
        }

        DeviceInfo.showListDialog(AddCardDialogActivity.this, data, new DeviceInfo.DialogListItemsResponse() {
            @Override
            public void getPosition(int i, String value) {
                ((CustomEditText) findViewById(R.id.edit_delivery_city)).setText(value);
            }
        });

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
        // Hides the soft keyboard for the tapped view whenever this activity is used as a click
        // listener.
        DeviceInfo.exitSoftKeyboard(this, view);
    }


}
