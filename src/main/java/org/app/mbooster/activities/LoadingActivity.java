package org.app.mbooster.activities;

import android.app.Activity;
import android.os.Bundle;

import com.tlslaj.nativeweb.R;

/**
 * The loading screen MainActivity puts over the dashboard. DashboardActivityV3 and
 * MoneyChangerMainActivity finish it through loading once their first search is done.
 */
public class LoadingActivity extends Activity {

    /**
     * The running instance, or null when none is running.
     */
    public static Activity loading = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        loading = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loading == this) {
            loading = null;
        }
    }
}
