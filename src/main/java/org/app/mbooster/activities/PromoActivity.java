package org.app.mbooster.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.tlslaj.nativeweb.R;

import org.app.mbooster.data.DeviceInfo;

/**
 * Rewards, from the drawer. The app has no rewards data, so the screen says so.
 */
public class PromoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo);

        DeviceInfo.loadFont(this);
        DeviceInfo.setTypefaceTitleTxtView(findViewById(R.id.app_title));

        findViewById(R.id.arrow_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
