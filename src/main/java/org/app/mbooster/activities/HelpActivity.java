/*
 * Sends four buttons through one click handler that switches on the view id. The back arrow closes
 * the screen, and each of the other three starts its own screen. The tutorial button starts a
 * WebViewActivity and passes it the page and the title as intent extras.
 */
package org.app.mbooster.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tlslaj.nativeweb.R;

import org.app.mbooster.data.DeviceInfo;

/**
 * Help: how the app works, the tutorial page and the contact form.
 */
public class HelpActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        DeviceInfo.loadFont(this);
        DeviceInfo.setTypefaceTitleTxtView(findViewById(R.id.app_title));

        // The activity itself listens to all four buttons, so every tap lands in the one onClick
        // below.
        findViewById(R.id.arrow_exit).setOnClickListener(this);
        findViewById(R.id.ha_btn_how_it_work).setOnClickListener(this);
        findViewById(R.id.ha_btn_tutorial).setOnClickListener(this);
        findViewById(R.id.ha_btn_contact_us).setOnClickListener(this);
    }

    /**
     * Only the four ids registered in onCreate reach this switch, and any other id falls through
     * and does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arrow_exit:
                finish();
                break;
            case R.id.ha_btn_how_it_work:
                startActivity(new Intent(HelpActivity.this, HowItWork.class));
                break;
            case R.id.ha_btn_tutorial:
                // The same tutorial page the drawer opens.
                Intent intent = new Intent(HelpActivity.this, org.app.mbooster.menu.WebViewActivity.class);
                // A fresh intent is built on each tap. It carries the page under "url" and the
                // heading under "title".
                intent.putExtra("url", "https://company.example/app-tutorial/");
                intent.putExtra("title", "Tutorial");
                startActivity(intent);
                break;
            case R.id.ha_btn_contact_us:
                startActivity(new Intent(HelpActivity.this, ContactUsActivity.class));
                break;
        }
    }
}
