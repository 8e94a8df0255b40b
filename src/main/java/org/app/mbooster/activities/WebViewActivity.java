/*
 * Hosts a WebViewFragment showing the URL passed in the "web_url" extra. The "is_payment" extra
 * decides whether leaving through back returns RESULT_OK to the caller. The on-screen back button
 * goes through onBackPressed, so both exits behave the same.
 */
package org.app.mbooster.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tlslaj.nativeweb.R;

import org.app.mbooster.data.DeviceInfo;
import org.app.mbooster.fragment.WebViewFragment;
import org.app.mbooster.util.DefaultExceptionHandler;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class WebViewActivity extends AppCompatActivityWithOnTouch implements View.OnClickListener {
    private LinearLayout backBtnLL;
    private String webUrl = "";
    private boolean isPayment = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        DeviceInfo.setTypefaceTitleTxtView(findViewById(R.id.app_title));
        // This replaces the process-wide default uncaught exception handler each time the activity
        // is created, not just for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this));

        backBtnLL = (LinearLayout) findViewById(R.id.wva_layout_btn_back);

        backBtnLL.setOnClickListener(this);

        // With no extras, the URL stays empty and the payment flag stays false.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            webUrl = bundle.getString("web_url", "");
            isPayment = bundle.getBoolean("is_payment", false);
        }

        WebViewFragment fragment = WebViewFragment.newInstance(webUrl);

        // The fragment is added under the tag "WebViewFragment", so it can later be found by that
        // tag.
        getSupportFragmentManager().beginTransaction().replace(R.id.wva_main_content, fragment, "WebViewFragment").commit();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // In payment mode the caller receives RESULT_OK with an empty intent. Otherwise no result
        // is set and the caller gets the default RESULT_CANCELED.
        if (isPayment) {
            setResult(RESULT_OK, new Intent());
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wva_layout_btn_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Builds a confirmation dialog from dialog_final_confirmation. Cancel only dismisses it, while
     * confirm dismisses it, returns RESULT_OK and finishes, like the payment back path.
     */
    private void showDialogBeforeExit() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View confirmLockView = inflater.inflate(R.layout.dialog_final_confirmation, null);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setView(confirmLockView);
        final AlertDialog confirmLockDialog = alertBuilder.create();

        TextView confirmText = (TextView) confirmLockView.findViewById(R.id.fcd_text_final_confirmation);
        TextView cancelButton = (TextView) confirmLockView.findViewById(R.id.fcd_button_cancel);
        TextView confirmButton = (TextView) confirmLockView.findViewById(R.id.fcd_button_confirm);

        confirmText.setText("Are you sure to exit from here?\nYour payment will be cancelled.");

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmLockDialog.dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmLockDialog.dismiss();
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
        confirmLockDialog.show();
    }
}
