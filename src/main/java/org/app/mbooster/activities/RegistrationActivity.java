/*
 * Fills the form from statics set by earlier steps: the verified number from RegOTPActivity and
 * any social sign-in name and email from UserModel. It checks the form locally, then posts two
 * maps to RequestData.postUserReg. One holds the login credentials, the other a profile carrying
 * the mobile number and its TAC. A progress dialog covers the request, and both callbacks dismiss
 * it. On success a flag on LoginFragment is raised before the login screen opens.
 */
package org.app.mbooster.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tlslaj.nativeweb.R;

import java.util.HashMap;
import java.util.Map;

import org.app.mbooster.MainApplication;
import org.app.mbooster.data.DeviceInfo;
import org.app.mbooster.data.RequestData;
import org.app.mbooster.data.RequestDataCallback;
import org.app.mbooster.intro.LoginFragment;
import org.app.mbooster.model.UserModel;

/**
 * Last registration step, after RegMobiActivity and RegOTPActivity: the account details are sent
 * with the verified mobile number and its TAC. A social sign-in that found no account fills the
 * name and email it got. The new account is activated by email, so success leads to the login
 * screen with the email verification reminder.
 */
public class RegistrationActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        findViewById(R.id.arrow_exit).setOnClickListener(this);
        findViewById(R.id.btn_reg_submit).setOnClickListener(this);

        ((TextView) findViewById(R.id.txt_reg_mobile)).setText(RegOTPActivity.mobileNumber);
        ((EditText) findViewById(R.id.edit_reg_fname)).setText(UserModel.SocialFirstname);
        ((EditText) findViewById(R.id.edit_reg_lname)).setText(UserModel.SocialLastname);
        ((EditText) findViewById(R.id.edit_reg_email)).setText(UserModel.SocialEmail);
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden before either action runs.
        DeviceInfo.exitSoftKeyboard(this, view);
        if (view.getId() == R.id.arrow_exit) {
            finish();
        } else if (view.getId() == R.id.btn_reg_submit) {
            register();
        }
    }

    private void register() {
        String fname = ((EditText) findViewById(R.id.edit_reg_fname)).getText().toString();
        String lname = ((EditText) findViewById(R.id.edit_reg_lname)).getText().toString();
        String email = ((EditText) findViewById(R.id.edit_reg_email)).getText().toString();
        String password = ((EditText) findViewById(R.id.edit_reg_pwd)).getText().toString();
        String passwordRepeat = ((EditText) findViewById(R.id.edit_reg_pwd_repeat)).getText().toString();

        // Only first name, email and password are required here, and last name may be empty.
        // Nothing is trimmed, so an entry made only of spaces passes.
        if (fname.equals("") || email.equals("") || password.equals("")) {
            Toast.makeText(this, "Please fill in your name, email and password.", Toast.LENGTH_LONG).show();
            return;
        }
        // This check comes after the empty test, so a filled password with a blank repeat is
        // reported as a mismatch.
        if (!password.equals(passwordRepeat)) {
            Toast.makeText(this, "The passwords do not match.", Toast.LENGTH_LONG).show();
            return;
        }

        Map<String, String> regParams = new HashMap<>();
        regParams.put("email", email);
        regParams.put("password", password);
        // The repeat is sent to the server as well as compared here.
        regParams.put("password_repeat", passwordRepeat);

        // The number is sent without its leading "+", as the TAC was requested.
        Map<String, String> profile = new HashMap<>();
        profile.put("fname", fname);
        profile.put("lname", lname);
        // Every "+" is removed, not only the first: "+6012345" is sent as "6012345".
        profile.put("mobile", RegOTPActivity.mobileNumber.replace("+", ""));
        profile.put("tac", RegOTPActivity.otpCode);

        MainApplication.getInstance().showProgressDialog(this);
        RequestData.getInstance().postUserReg(regParams, profile, new RequestDataCallback() {
            @Override
            public void completedPostUserRegSuccess(Map<String, String> response) {
                MainApplication.getInstance().dismissProgressDialog();
                // The flag is raised before the start so that LoginFragment finds it set when the
                // login screen is built.
                LoginFragment.showAlertEmailVerify = true;
                Intent intent = new Intent(RegistrationActivity.this, LoginActivity.class);
                // With CLEAR_TOP, if a LoginActivity is already in the task, the screens above it
                // are closed, these registration steps included, and no second login screen is
                // stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

            @Override
            public void completedPostUserRegFail(Map<String, String> error) {
                MainApplication.getInstance().dismissProgressDialog();
                // The toast uses the application context. The form stays open with its entries, so
                // the user can correct them and submit again.
                Toast.makeText(MainApplication.getInstance(), error.get("message"), Toast.LENGTH_LONG).show();
            }
        });
    }
}
