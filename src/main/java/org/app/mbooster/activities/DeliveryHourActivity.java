/*
 * Shows a fixed delivery-hours layout with a styled title and the custom font loaded; the only
 * action is the exit arrow, which finishes the screen.
 */
package org.app.mbooster.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.View.OnClickListener;

import com.tlslaj.nativeweb.R;

import org.app.mbooster.data.DeviceInfo;

public class DeliveryHourActivity extends Activity  implements OnClickListener {

    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deliveryhours);

        DeviceInfo.setTypefaceTitleTxtView((View) findViewById(R.id.app_title));

        // Custom font
        DeviceInfo.loadFont(this);

        // Finishing returns to whichever screen launched this one.
        findViewById(R.id.arrow_exit).setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {

                finish();
            }

        }
        );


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

        DeviceInfo.exitSoftKeyboard(this, v);

    }
}
