/*
 * Sends a contact message. The send button reads four form fields, checks them in a fixed order,
 * and posts them as a name, email, subject and body map through RequestData.postContactUs. The
 * shared progress dialog is shown only for a valid form and is dismissed in both callbacks.
 * Success shows a toast and closes the screen, while failure shows the returned message and leaves
 * the form open for another try.
 */
package org.app.mbooster.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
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
import org.app.mbooster.util.ConstantFunction;

public class ContactUsActivity extends Activity implements View.OnClickListener {
    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactus);

        DeviceInfo.setTypefaceTitleTxtView(findViewById(R.id.app_title));
        DeviceInfo.loadFont(this);

        findViewById(R.id.arrow_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_contact_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All validation and sending happen in btnSubmit.
                btnSubmit();
            }
        });
    }

    /**
     * Stops at the first problem found and shows only that one message in a toast.
     */
    public void btnSubmit() {
        String errorstr = "";
        final String name = ((EditText) findViewById(R.id.edit_contact_name)).getText().toString();
        final String email = ((EditText) findViewById(R.id.edit_contact_email)).getText().toString();
        // Read as a TextView, which also works if the view is an EditText, since EditText extends
        // TextView.
        final String subject = ((TextView) findViewById(R.id.edit_contact_subject)).getText().toString();
        final String body = ((EditText) findViewById(R.id.edit_contact_msg)).getText().toString();
        // Empty fields are checked before the email format: an empty name with email "x" reports
        // only the name, and "x" goes to ConstantFunction.isEmailValid only once all four fields
        // are filled.
        if (name.equals("")) errorstr = "Please write your name.";
        else if (email.equals("")) errorstr = "Please insert the email address.";
        else if (subject.equals("")) errorstr = "Please insert the subject.";
        else if (body.equals("")) errorstr = "Please write the message.";
        else if(!ConstantFunction.isEmailValid(email)) errorstr = "Please insert the correct email address.";
        if (!errorstr.equals("")) {
            Toast.makeText(ContactUsActivity.this, errorstr, Toast.LENGTH_LONG).show();
            return;
        }
        Map<String, String> postDataMap = new HashMap<String, String>();
        postDataMap.put("name", name);
        postDataMap.put("email", email);
        postDataMap.put("subject", subject);
        postDataMap.put("body", body);

        // Shown only after validation passes, so an invalid form never shows the dialog.
        MainApplication.getInstance().showProgressDialog(this);

        RequestData.getInstance().postContactUs(postDataMap, new RequestDataCallback() {
            @Override
            public void completedPostContactUsSuccess(String successMessage) {
                MainApplication.getInstance().dismissProgressDialog();
                Toast.makeText(ContactUsActivity.this, "The message is sent successfully!.", Toast.LENGTH_LONG).show();
                // The screen closes only after the dialog is dismissed and the toast is queued.
                finish();
            }

            @Override
            public void completedPostContactUsFail(String failMessage) {
                MainApplication.getInstance().dismissProgressDialog();
                // failMessage is shown as received, and the activity stays open with the typed
                // fields kept.
                Toast.makeText(ContactUsActivity.this, failMessage, Toast.LENGTH_LONG).show();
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
        // DeviceInfo hides the soft keyboard for the clicked view.
        DeviceInfo.exitSoftKeyboard(this, view);
    }
}
