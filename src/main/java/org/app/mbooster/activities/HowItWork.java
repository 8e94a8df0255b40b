/*
 * Displays a fixed explanation layout with a styled title and an exit arrow that finishes the
 * activity.
 */
package org.app.mbooster.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.tlslaj.nativeweb.R;

import org.app.mbooster.data.DeviceInfo;

public class HowItWork extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_it_work);

        DeviceInfo.setTypefaceTitleTxtView((View) findViewById(R.id.app_title));

        // Returns to the previous screen.
        findViewById(R.id.arrow_exit).setOnClickListener(new OnClickListener(){

                                                             @Override
                                                             public void onClick(View v) {
                                                                 finish();
                                                             }

                                                         }
        );

    }
}
