/*
 * Second registration step. It shows the number that RegMobiActivity stored in the static
 * mobileNumber and lets the user resend the SMS code to it. When Next is tapped with a non-empty
 * code, the code is stored in the static otpCode and this screen is replaced by
 * RegistrationActivity. continueReg performs the same replacement for code holding the static
 * otpActivity reference. State between screens travels through these static fields, so
 * mobileNumber must be set before this activity starts.
 */
package org.app.mbooster.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tlslaj.nativeweb.R;

import java.util.Map;

import org.app.mbooster.MainApplication;
import org.app.mbooster.data.DeviceInfo;
import org.app.mbooster.data.RequestData;
import org.app.mbooster.data.RequestDataCallback;

public class RegOTPActivity extends Activity implements View.OnClickListener{

    /**
     * Static reference to the live instance, set in onCreate so other code can reach continueReg,
     * and cleared in onDestroy.
     */
    public static RegOTPActivity otpActivity = null;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Filled from the input when Next is tapped, and public and static so other classes can read
     * it after this screen finishes.
     */
    public static String otpCode = "";
    /**
     * Full number including the leading "+". It must be non-empty before requestSmsTac runs, since
     * substring(1) strips that first character.
     */
    public static String mobileNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        otpActivity = this;

        DeviceInfo.loadFont(this);
        findViewById(R.id.arrow_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.btn_otp_resend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestSmsTac();
            }
        });


        ((TextView)findViewById(R.id.txt_otp_phone)).setText(mobileNumber);
        // Goes to onClick below, which checks the typed code.
        findViewById(R.id.btn_otp_next).setOnClickListener(this);
        ((EditText)findViewById(R.id.edit_otp_code)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only recolours the Next button; onClick still rejects an empty code itself.
                if(!((EditText)findViewById(R.id.edit_otp_code)).getText().toString().equals("")){
                    ((LinearLayout)findViewById(R.id.btn_otp_next)).setBackgroundResource(R.drawable.btn_green_grey);
                }
                else{
                    ((LinearLayout)findViewById(R.id.btn_otp_next)).setBackgroundResource(R.drawable.btn_dark_grey);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        findViewById(R.id.arrow_question).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegOTPActivity.this,HelpActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Resends the SMS code to the stored number. Unlike the first screen, it stays here on success
     * and shows the server's result string as a toast.
     */
    private void requestSmsTac() {

        View view = RegOTPActivity.this.getCurrentFocus();

        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // The local copy shadows the static field, so the callbacks use the number as it was when
        // the request began.
        final String mobileNumber = RegOTPActivity.mobileNumber;
        MainApplication.getInstance().showProgressDialog(this);

        // Send the number without the leading "+"
        RequestData.getInstance().postSendSmsTac(mobileNumber.substring(1), new RequestDataCallback() {
            @Override
            public void completedPostSendSmsTacSuccess(String result) {
                MainApplication.getInstance().dismissProgressDialog();
                Toast.makeText(MainApplication.getInstance(),result,Toast.LENGTH_LONG).show();
            }

            @Override
            public void completedPostSendSmsTacFail(Map<String, String> errorMap) {
                MainApplication.getInstance().dismissProgressDialog();
                Toast.makeText(MainApplication.getInstance(), errorMap.get("message"), Toast.LENGTH_LONG).show();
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
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only when the field still points at this instance, so a newer instance created
        // before this one is destroyed keeps its reference.
        if (otpActivity == this) {
            otpActivity = null;
        }
    }

    @Override
    public void onClick(View view) {
        DeviceInfo.exitSoftKeyboard(this,view);
        if(view.getId() == R.id.btn_otp_next){
            // Concatenating with "" turns the Editable into a String.
            otpCode = ((EditText)findViewById(R.id.edit_otp_code)).getText() + "";

            if(otpCode.equalsIgnoreCase("")){
                Toast.makeText(MainApplication.getInstance(), "Please fill in the correct TAC Code", Toast.LENGTH_LONG).show();
            }
            else {
                // Finished before RegistrationActivity starts, so Back from there skips this
                // screen.
                finish();
                Intent intent = new Intent(RegOTPActivity.this, RegistrationActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Same transition as a successful Next tap, but without reading or checking the code field.
     */
    public void continueReg(){
        finish();
        Intent intent = new Intent(RegOTPActivity.this, RegistrationActivity.class);
        startActivity(intent);
    }
}
