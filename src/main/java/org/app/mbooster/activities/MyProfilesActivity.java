/*
 * Shows the profile layout and applies the app font. It also offers two public methods that
 * collapse or expand the layout's app bar by sending a fling to the app bar's CoordinatorLayout
 * behavior.
 */
package org.app.mbooster.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;

import com.tlslaj.nativeweb.R;

import org.app.mbooster.data.DeviceInfo;

public class MyProfilesActivity extends Activity implements View.OnClickListener {
    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myprofile);

        DeviceInfo.loadFont(this);

    }

    /**
     * Sends a large fling with a positive velocity (10000), marked as consumed, so the behavior
     * pushes the app bar to collapsed. A missing view or a wrong layout param type is caught, and
     * the call then has no effect.
     */
    public void collapseBannerView() {
        try {
            AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
            CoordinatorLayout mainLayout = (CoordinatorLayout) findViewById(R.id.main_layout);

            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();

            AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params.getBehavior();

            // getBehavior can return null, and then no fling is sent.
            if (behavior != null) {
                behavior.onNestedFling(mainLayout, appBarLayout, null, 0, 10000, true);
            }
        } catch (Throwable e) {

        }
    }

    /**
     * A negative velocity (-8000), marked as not consumed, flings the app bar back toward its
     * expanded state.
     */
    public void expandBannerView() {
        try {
            AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
            CoordinatorLayout mainLayout = (CoordinatorLayout) findViewById(R.id.main_layout);

            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();

            AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params.getBehavior();

            if (behavior != null) {
                behavior.onNestedFling(mainLayout, appBarLayout, null, 0, -8000, false);
            }
        } catch (Throwable e) {

        }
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
