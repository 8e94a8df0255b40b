/*
 * Handles three independent account updates: each reads the form, checks it locally, and posts
 * through RequestData with the stored "key_id" as the user id. Every request shows the shared
 * progress dialog before it is sent, and both of its callbacks dismiss the dialog and toast the
 * outcome. The country spinner is filled from countryList in list order, so a spinner position is
 * also an index into countryList. After a successful mobile or country change, the profile is
 * fetched again with DeviceInfo.getUserProfileData.
 */
package org.app.mbooster.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tlslaj.nativeweb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.app.mbooster.MainApplication;
import org.app.mbooster.data.DeviceInfo;
import org.app.mbooster.data.LocalData;
import org.app.mbooster.data.RequestData;
import org.app.mbooster.data.RequestDataCallback;
import org.app.mbooster.model.CountryModel;
import org.app.mbooster.model.UserModel;
import org.app.mbooster.util.ConstantFunction;

/**
 * Account settings of the signed-in user: change the password, change the mobile number with a
 * TAC sent to the new number, and set the country.
 */
public class SettingsActivity extends Activity implements View.OnClickListener {

    /**
     * Loaded when the activity object is constructed; onCreate and updateCountry both index it by
     * spinner position.
     */
    private ArrayList<CountryModel> countryList = ConstantFunction.getCountryList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        findViewById(R.id.arrow_exit).setOnClickListener(this);
        findViewById(R.id.sa_btn_password).setOnClickListener(this);
        findViewById(R.id.sa_btn_send_tac).setOnClickListener(this);
        findViewById(R.id.sa_btn_mobile).setOnClickListener(this);
        findViewById(R.id.sa_btn_country).setOnClickListener(this);

        // Opens on the country of the saved profile; on the list's first entry when it has none.
        UserModel profile = new Gson().fromJson(LocalData.getInstance().loadStringData("key_user_profile"), UserModel.class);
        // saved takes the index the matching country is about to get, so a match at the third
        // country gives 2. If several countries match, the last one wins.
        int saved = 0;
        ArrayList<String> countryName = new ArrayList<>();
        for (CountryModel countryModel : countryList) {
            if (profile != null && countryModel.id.equals(profile.country)) {
                saved = countryName.size();
            }
            countryName.add(countryModel.name);
        }
        Spinner countrySpinner = (Spinner) findViewById(R.id.sa_spinner_country);
        countrySpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, countryName));
        countrySpinner.setSelection(saved);
    }

    @Override
    public void onClick(View view) {
        // Every button first hides the keyboard, the exit arrow included.
        DeviceInfo.exitSoftKeyboard(this, view);
        switch (view.getId()) {
            case R.id.arrow_exit:
                finish();
                break;
            case R.id.sa_btn_password:
                updatePassword();
                break;
            case R.id.sa_btn_send_tac:
                sendTac();
                break;
            case R.id.sa_btn_mobile:
                updateMobile();
                break;
            case R.id.sa_btn_country:
                updateCountry();
                break;
        }
    }

    /**
     * Reads the field afresh on every call, so the checks and the request see the current text.
     */
    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }

    private void updatePassword() {
        // Rejects an empty password, or a repeat that differs, such as "abc" against "abd".
        if (text(R.id.sa_edit_password).equals("") || !text(R.id.sa_edit_password).equals(text(R.id.sa_edit_password_repeat))) {
            Toast.makeText(this, "Please enter the new password twice.", Toast.LENGTH_LONG).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("id", LocalData.getInstance().loadStringData("key_id"));
        params.put("password", text(R.id.sa_edit_password));
        MainApplication.getInstance().showProgressDialog(this);
        // Only the id and the new password are sent; the repeat field serves just the check above.
        RequestData.getInstance().postUpdatePassword(params, new RequestDataCallback() {
            @Override
            public void completedPostUpdatePasswordSuccess(String message) {
                MainApplication.getInstance().dismissProgressDialog();
                Toast.makeText(SettingsActivity.this, message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void completedPostUpdatePasswordFail(String message) {
                MainApplication.getInstance().dismissProgressDialog();
                Toast.makeText(SettingsActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The number is typed with its country code; a leading "+" is dropped, as the TAC request and
     * the stored profile expect.
     */
    private String mobile() {
        // Every "+" is removed, not only a leading one, so "+60 12+3" becomes "60 123". A field
        // holding only "+" therefore counts as empty in the checks.
        return text(R.id.sa_edit_mobile).replace("+", "");
    }

    private void sendTac() {
        // Nothing else about the number is checked here before the TAC is requested.
        if (mobile().equals("")) {
            Toast.makeText(this, "Please enter correct phone number", Toast.LENGTH_LONG).show();
            return;
        }
        MainApplication.getInstance().showProgressDialog(this);
        RequestData.getInstance().postSendSmsTac(mobile(), new RequestDataCallback() {
            @Override
            public void completedPostSendSmsTacSuccess(String result) {
                MainApplication.getInstance().dismissProgressDialog();
                Toast.makeText(SettingsActivity.this, result, Toast.LENGTH_LONG).show();
            }

            @Override
            public void completedPostSendSmsTacFail(Map<String, String> errorMap) {
                MainApplication.getInstance().dismissProgressDialog();
                // The failure carries a map, and only its "message" entry is shown.
                Toast.makeText(SettingsActivity.this, errorMap.get("message"), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void updateMobile() {
        // Both the number and the TAC must be filled. Nothing here checks that sendTac ran first,
        // or that this is the number the TAC was sent to.
        if (mobile().equals("") || text(R.id.sa_edit_tac).equals("")) {
            Toast.makeText(this, "Please fill in the correct TAC Code", Toast.LENGTH_LONG).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("id", LocalData.getInstance().loadStringData("key_id"));
        params.put("mobile", mobile());
        params.put("tac", text(R.id.sa_edit_tac));
        MainApplication.getInstance().showProgressDialog(this);
        RequestData.getInstance().postUpdateMobile(params, new RequestDataCallback() {
            @Override
            public void completedPostUpdateMobileSuccess(String message) {
                MainApplication.getInstance().dismissProgressDialog();
                Toast.makeText(SettingsActivity.this, message, Toast.LENGTH_LONG).show();
                // Refreshes the stored profile, which now holds the new number.
                DeviceInfo.getUserProfileData(LocalData.getInstance().loadStringData("key_id"), true);
            }

            @Override
            public void completedPostUpdateMobileFail(String message) {
                MainApplication.getInstance().dismissProgressDialog();
                Toast.makeText(SettingsActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void updateCountry() {
        int position = ((Spinner) findViewById(R.id.sa_spinner_country)).getSelectedItemPosition();
        // getSelectedItemPosition is -1 when nothing is selected, for example with an empty
        // country list; then no request is sent.
        if (position < 0) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("id", LocalData.getInstance().loadStringData("key_id"));
        // Valid because the spinner items were built from countryList in the same order.
        params.put("country_id", countryList.get(position).id);
        MainApplication.getInstance().showProgressDialog(this);
        RequestData.getInstance().postUserCountryUpdate(params, new RequestDataCallback() {
            @Override
            public void completedPostUserProfileUpdateSuccess(Map<String, String> response) {
                MainApplication.getInstance().dismissProgressDialog();
                Toast.makeText(SettingsActivity.this, "Update successfully.", Toast.LENGTH_LONG).show();
                // Fetches the profile again so the stored copy carries the new country.
                DeviceInfo.getUserProfileData(LocalData.getInstance().loadStringData("key_id"), true);
            }

            @Override
            public void completedPostUserProfileUpdateFail(Map<String, String> response) {
                MainApplication.getInstance().dismissProgressDialog();
                Toast.makeText(SettingsActivity.this, response.get("message"), Toast.LENGTH_LONG).show();
            }
        });
    }
}
