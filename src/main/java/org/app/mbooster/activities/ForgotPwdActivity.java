/*
 * Requests a password-reset email. While the email field is non-empty the submit button's
 * background turns green, and submitting sends the address through RequestData. A progress dialog
 * is shown before the request and dismissed in both the success and the failure callback. On
 * success the screen closes through back navigation, and on failure the returned message is shown.
 * A help arrow opens HelpActivity and the exit arrow finishes the screen.
 */
package org.app.mbooster.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tlslaj.nativeweb.R;

import org.app.mbooster.MainApplication;
import org.app.mbooster.data.DeviceInfo;
import org.app.mbooster.data.RequestData;
import org.app.mbooster.data.RequestDataCallback;

public class ForgotPwdActivity extends Activity implements OnClickListener {

    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpwd);

        DeviceInfo.setTypefaceTitleTxtView((View)findViewById(R.id.app_title));

        // Custom font
        DeviceInfo.loadFont(this);

        findViewById(R.id.arrow_exit).setOnClickListener(new OnClickListener(){

                                                             @Override
                                                             public void onClick(View v) {

                                                                 finish();

                                                             }

                                                         }
        );

        findViewById(R.id.arrow_question).setOnClickListener(new OnClickListener(){

                                                                 @Override
                                                                 public void onClick(View v) {

                                                                     // Starts help on top of this screen without
                                                                     // finishing it, so back returns here.
                                                                     Intent myIntent = new Intent(ForgotPwdActivity.this, HelpActivity.class);
                                                                     startActivity(myIntent);

                                                                 }

                                                             }
        );

        // Highlight the submit button once an email has been entered
        ((EditText)findViewById(R.id.edit_forgotpwd_email)).addTextChangedListener(new TextWatcher(){

                                                                                       @Override
                                                                                       public void afterTextChanged(Editable editable) {

                                                                                       }

                                                                                       @Override
                                                                                       public void beforeTextChanged(CharSequence s,
                                                                                                                     int start, int count, int after) {

                                                                                       }

                                                                                       // Reads the field again rather than s; both hold the
                                                                                       // new text at this point. Only the background
                                                                                       // changes, and the button stays clickable while
                                                                                       // empty, so the check in onClick is what blocks an
                                                                                       // empty submission.
                                                                                       @Override
                                                                                       public void onTextChanged(CharSequence s, int start,
                                                                                                                 int before, int count) {

                                                                                           if(!((EditText)findViewById(R.id.edit_forgotpwd_email)).getText().toString().equals("")){

                                                                                               ((LinearLayout)findViewById(R.id.btn_forgotpwd_submit)).setBackgroundResource(R.drawable.btn_green_grey);

                                                                                           }else{
                                                                                               ((LinearLayout)findViewById(R.id.btn_forgotpwd_submit)).setBackgroundResource(R.drawable.btn_dark_grey);

                                                                                           }




                                                                                       }

                                                                                   }
        );

        // Submit is routed through this activity's onClick, unlike the arrows, so the keyboard is
        // hidden before the request goes out.
        findViewById(R.id.btn_forgotpwd_submit).setOnClickListener(this);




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
    public void onClick(View v) {

        // Runs for every click routed here, before the id is checked.
        DeviceInfo.exitSoftKeyboard(this, v);

        if(v.getId() == R.id.btn_forgotpwd_submit){
            String email = ((EditText)findViewById(R.id.edit_forgotpwd_email)).getText().toString();
            // Only the exact empty string is rejected; an address made of spaces is sent as typed.
            if(email.equals("")){
                Toast.makeText(this, "Please enter the email address", Toast.LENGTH_LONG).show();
            }else{
                // The dialog is shown before posting and each callback below dismisses it, so it
                // stays on screen until one of them runs.
                MainApplication.getInstance().showProgressDialog(this);
                RequestData.getInstance().postForgetPassword(email, new RequestDataCallback(){

                    @Override
                    public void completedPostForgetPasswordSuccess(String result) {
                        MainApplication.getInstance().dismissProgressDialog();
                        Toast.makeText(ForgotPwdActivity.this, "The email is sent! You can reset your password through the email.", Toast.LENGTH_LONG).show();
                        // Back navigation closes this screen and returns to the previous one, the
                        // same as the exit arrow.
                        ForgotPwdActivity.this.onBackPressed();
                    }

                    @Override
                    public void completedPostForgetPasswordFail(String result) {
                        MainApplication.getInstance().dismissProgressDialog();
                        // Shows the failure text from the request layer unchanged; the screen
                        // stays open so the user can try again.
                        Toast.makeText(ForgotPwdActivity.this, result, Toast.LENGTH_LONG).show();
                    }});
            }
        }

    }
}
