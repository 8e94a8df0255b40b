/*
 * Opens a screen with a back arrow whose body is one ThingsTodofragment placed in gta_content. The
 * title gets the app font from DeviceInfo, and loadFont runs before the title is styled.
 */
package org.app.mbooster.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.tlslaj.nativeweb.R;

import org.app.mbooster.data.DeviceInfo;
import org.app.mbooster.tabs.ThingsTodofragment;

/**
 * Things to do around the selected location: hosts ThingsTodofragment.
 */
public class GTripsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gtrips);

        DeviceInfo.loadFont(this);
        DeviceInfo.setTypefaceTitleTxtView(findViewById(R.id.app_title));

        findViewById(R.id.arrow_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This runs only on first creation. After a recreation the fragment manager restores the
        // fragment it already holds, and replacing it again would throw away that restored
        // instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.gta_content, new ThingsTodofragment()).commit();
        }
    }
}
