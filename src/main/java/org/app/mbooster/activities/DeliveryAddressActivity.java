/*
 * Collects a delivery address through a form in which state, city and postcode are picked from
 * list dialogs, each list narrowed by the pick before it. Choosing a state writes into the second
 * address field. showCity reads that field to find the state's id and list its cities, and
 * showPostcode reads the city field to list that city's postcodes, so the pickers work in that
 * order. The country field is preset from the loaded country list. When Next is pressed with every
 * field filled, the texts are copied into public static fields, the screen closes and the order
 * summary's prepayment step starts.
 */
package org.app.mbooster.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.tlslaj.nativeweb.R;

import java.util.ArrayList;

import org.app.mbooster.data.DeviceInfo;
import org.app.mbooster.data.DeviceInfo.DialogListItemsResponse;
import org.app.mbooster.model.CitiesModel;
import org.app.mbooster.model.CountryModel;
import org.app.mbooster.model.PostcodeModel;
import org.app.mbooster.model.StateModel;
import org.app.mbooster.util.ConstantFunction;
import org.app.mbooster.util.CustomEditText;
import org.app.mbooster.util.DefaultExceptionHandler;

public class DeliveryAddressActivity extends Activity implements OnClickListener {

    private CoordinatorLayout coordinatorLayout;
    /**
     * Loaded once in onCreate; showCountry lists names in this same order, so a position returned
     * by the dialog indexes straight back into this list.
     */
    private ArrayList<CountryModel> countryArray;
    /**
     * Id of the chosen country as text, kept next to country_code; empty on a fresh instance until
     * a country matches.
     */
    private String selectCountry = "";

    /**
     * These are public static, so the last confirmed address outlives this activity's finish and
     * can be reached from other classes without an intent. address1 through country are
     * overwritten only when Next passes validation.
     */
    public static String address1 = "";
    public static String address2 = "";
    public static String postcode = "";
    public static String city = "";
    public static String country = "";
    /**
     * Set from the matched country's id by the preselection loop or showCountry, never by the Next
     * button; being static, it keeps any value from an earlier run until one of those sets it.
     */
    public static String country_code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.delivery_dialog);

        // Custom font
        DeviceInfo.loadFont(this);

        // Replaces the process-wide default handler for uncaught exceptions on every thread,
        // handing it this activity; it stays installed after this screen closes unless other code
        // replaces it.
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this));

        countryArray = ConstantFunction.getCountryList();

        // The button and the text field for postcode open the same picker, so tapping either has
        // the same effect; state and city below use the same pairing.
        findViewById(R.id.btn_delivery_postcode).setOnClickListener(new OnClickListener(){

                                                                        @Override
                                                                        public void onClick(View v) {

                                                                            showPostcode();

                                                                        }

                                                                    }
        );

        findViewById(R.id.edit_delivery_postcode).setOnClickListener(new OnClickListener(){

                                                                         @Override
                                                                         public void onClick(View v) {

                                                                             showPostcode();

                                                                         }

                                                                     }
        );

        // The address2 pair opens the state picker, so this field ends up holding the state name
        // that showCity looks up.
        findViewById(R.id.btn_delivery_address2).setOnClickListener(new OnClickListener(){

                                                                        @Override
                                                                        public void onClick(View v) {

                                                                            showState();
                                                                        }

                                                                    }
        );

        findViewById(R.id.edit_delivery_address2).setOnClickListener(new OnClickListener(){

                                                                         @Override
                                                                         public void onClick(View v) {

                                                                             showState();
                                                                         }

                                                                     }
        );

        findViewById(R.id.btn_delivery_city).setOnClickListener(new OnClickListener(){

                                                                    @Override
                                                                    public void onClick(View v) {

                                                                        showCity();

                                                                    }

                                                                }
        );

        findViewById(R.id.edit_delivery_city).setOnClickListener(new OnClickListener(){

                                                                     @Override
                                                                     public void onClick(View v) {

                                                                         showCity();

                                                                     }

                                                                 }
        );

        findViewById(R.id.btn_delivery_country).setOnClickListener(new OnClickListener(){

                                                                       @Override
                                                                       public void onClick(View v) {

                                                                       }

                                                                   }
        );

        findViewById(R.id.edit_delivery_country).setOnClickListener(new OnClickListener(){

                                                                        @Override
                                                                        public void onClick(View v) {

                                                                        }

                                                                    }
        );

        // Preselect Malaysia as the delivery country
        for(int i = 0 ; i < countryArray.size(); i ++){
            // There is no break, so if several entries match case-insensitively the last one wins;
            // if none match, the country field stays empty and both ids keep their previous
            // values.
            if(countryArray.get(i).name.equalsIgnoreCase("Malaysia")){
                ((CustomEditText)findViewById(R.id.edit_delivery_country)).setText(countryArray.get(i).name);
                selectCountry = countryArray.get(i).id + "";
                country_code = countryArray.get(i).id + "";
            }
        }

        findViewById(R.id.btn_cdialog_next).setOnClickListener(new OnClickListener(){

                                                                   @Override
                                                                   public void onClick(View v) {

                                                                       // All five fields must be non-empty; the comparison
                                                                       // is against the exact empty string, so a field
                                                                       // holding only spaces counts as filled.
                                                                       // Concatenating with "" turns each Editable into a
                                                                       // String.
                                                                       if(!"".equalsIgnoreCase("" + ((EditText)findViewById(R.id.edit_delivery_address1)).getText())
                                                                               && !"".equalsIgnoreCase("" + ((EditText)findViewById(R.id.edit_delivery_address2)).getText())
                                                                               && !"".equalsIgnoreCase("" + ((EditText)findViewById(R.id.edit_delivery_postcode)).getText())
                                                                               && !"".equalsIgnoreCase("" + ((EditText)findViewById(R.id.edit_delivery_country)).getText())
                                                                               && !"".equalsIgnoreCase("" + ((EditText)findViewById(R.id.edit_delivery_city)).getText())){

                                                                           // Copied only after validation, so this path never
                                                                           // stores an empty value; address2 here carries the
                                                                           // state name picked in showState.
                                                                           address1 = "" + ((EditText)findViewById(R.id.edit_delivery_address1)).getText();
                                                                           address2 = "" + ((EditText)findViewById(R.id.edit_delivery_address2)).getText();
                                                                           postcode = "" + ((EditText)findViewById(R.id.edit_delivery_postcode)).getText();
                                                                           city = "" + ((EditText)findViewById(R.id.edit_delivery_city)).getText();
                                                                           country = "" + ((EditText)findViewById(R.id.edit_delivery_country)).getText();

                                                                           // finish() only schedules the close, so the call
                                                                           // below still runs during this click; the static
                                                                           // prepayment reference on the order summary must
                                                                           // already be non-null when Next is pressed.
                                                                           finish();

                                                                           OrderSummaryActivity.prepayment.initBeforePayment();

                                                                       }else{

                                                                           // Nothing is stored on failure, so the static fields
                                                                           // keep whatever they held before.
                                                                           Toast.makeText(DeliveryAddressActivity.this, "All Address Field cannot be empty...", Toast.LENGTH_SHORT).show();

                                                                       }

                                                                   }

                                                               }
        );

    }

    /**
     * Builds the name list in countryArray's order so the returned position maps directly to an
     * entry; the picked id is stored as text in both selectCountry and country_code.
     */
    public void showCountry(){

        ArrayList<String> countryNameLists = new ArrayList<String>();

        for(int i = 0 ; i < countryArray.size(); i ++){
            countryNameLists.add(countryArray.get(i).name);
        }

        DeviceInfo.showListDialog(DeliveryAddressActivity.this, countryNameLists, new DialogListItemsResponse() {
            @Override
            public void getPosition(int pos, String itemText) {

                ((CustomEditText)findViewById(R.id.edit_delivery_country)).setText(itemText);
                selectCountry = countryArray.get(pos).id + "";
                country_code = countryArray.get(pos).id + "";

            }
        });

    }

    /**
     * Finds the id of the city whose name equals the city field, ignoring case, with the last
     * match winning. It then lists the code of every postcode with that city_id. For example, a
     * city field of "alpha" matching a city with id 12 lists every postcode whose city_id is 12.
     * If the field is empty or matches nothing, city_id stays "" and the filter compares against
     * an empty string.
     */
    public void showPostcode(){

        String cityText = "" + ((CustomEditText)findViewById(R.id.edit_delivery_city)).getText();

        ArrayList<CitiesModel> cities = ConstantFunction.getCitiesList();
        ArrayList<PostcodeModel> postcodes = ConstantFunction.getPostcodeList();

        String city_id = "";

        for(int i = 0 ; i < cities.size(); i ++){
            if(cityText.equalsIgnoreCase("" + cities.get(i).name)){
                city_id = cities.get(i).id + "";
            }
        }

        ArrayList<String> postcodeLists = new ArrayList<String>();

        for(int i = 0 ; i < postcodes.size(); i ++){
            if(city_id.equalsIgnoreCase("" + postcodes.get(i).city_id)){
                postcodeLists.add(postcodes.get(i).code + "");
            }
        }

        DeviceInfo.showListDialog(DeliveryAddressActivity.this, postcodeLists, new DialogListItemsResponse() {
            @Override
            public void getPosition(int pos, String itemText) {

                ((CustomEditText)findViewById(R.id.edit_delivery_postcode)).setText(itemText);

            }
        });


    }

    /**
     * Shows every state name unfiltered and writes the pick into the address2 field; choosing a
     * new state does not clear the city or postcode already entered.
     */
    public void showState(){

        ArrayList<String> stateNameLists = ConstantFunction.getStateNameList();

        DeviceInfo.showListDialog(DeliveryAddressActivity.this, stateNameLists, new DialogListItemsResponse() {
            @Override
            public void getPosition(int pos, String itemText) {

                ((CustomEditText)findViewById(R.id.edit_delivery_address2)).setText(itemText);

            }
        });


    }

    /**
     * Same lookup as showPostcode, one level up. It matches the address2 text against state names,
     * ignoring case, with the last match winning, then lists the names of cities whose state_id
     * equals that id. For example, state id 3 lists every city with state_id 3. With no match,
     * state_id stays "" for the comparison.
     */
    public void showCity(){

        String stateText = "" + ((CustomEditText)findViewById(R.id.edit_delivery_address2)).getText();

        ArrayList<CitiesModel> cities = ConstantFunction.getCitiesList();
        ArrayList<StateModel> states = ConstantFunction.getStateList();

        String state_id = "";

        for(int i = 0 ; i < states.size(); i ++){
            if(stateText.equalsIgnoreCase("" + states.get(i).name)){
                state_id = states.get(i).id + "";
            }
        }

        ArrayList<String> cityLists = new ArrayList<String>();

        for(int i = 0 ; i < cities.size(); i ++){
            if(state_id.equalsIgnoreCase("" + cities.get(i).state_id)){
                cityLists.add(cities.get(i).name + "");
            }
        }

        DeviceInfo.showListDialog(DeliveryAddressActivity.this, cityLists, new DialogListItemsResponse() {
            @Override
            public void getPosition(int pos, String itemText) {

                ((CustomEditText)findViewById(R.id.edit_delivery_city)).setText(itemText);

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

    /**
     * Hides the soft keyboard for the clicked view; the field listeners set in onCreate are
     * separate objects and do not pass through here.
     */
    @Override
    public void onClick(View v) {

        DeviceInfo.exitSoftKeyboard(this, v);

    }

}
