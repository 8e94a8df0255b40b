package org.app.mbooster.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tlslaj.nativeweb.R;

import org.app.mbooster.data.DeviceInfo;

/**
 * Opening hours (type 0, MoneyChangerActivity) or delivery hours (type 1, PremiumDeliveryNew).
 * Delivery hours are the DeliveryHourActivity screen. PremiumDeliveryActivity starts it without
 * setting type, so it shows whichever was set last.
 */
public class OpeningHourActivity extends Activity {

    public static int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (type == 1) {
            startActivity(new Intent(OpeningHourActivity.this, DeliveryHourActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_opening_hour);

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
