/*
 * Shows the welcome layout and offers two actions. hideMenu collapses the wallet area when the
 * extra menu is visible, and showMenu leaves for OrderHistoryActivity.
 */
package org.app.mbooster.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tlslaj.nativeweb.R;

import org.app.mbooster.data.DeviceInfo;
import org.app.mbooster.util.ConstantFunction;

public class WelcomeActivity extends Activity implements View.OnClickListener {

    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        DeviceInfo.loadFont(this);
    }

    /**
     * Acts only while btn_wallet_exmenu is shown. It resizes the cards button and its container to
     * full width at 60 and 70 dp, then hides the extra menu. Any exception, such as a view missing
     * from the layout, is swallowed.
     */
    public void hideMenu() {
        try {
            if (findViewById(R.id.btn_wallet_exmenu).isShown()) {
                LinearLayout btnMycard = (LinearLayout) findViewById(R.id.btn_mywallet_cards);
                ViewGroup.LayoutParams btnlp = btnMycard.getLayoutParams();
                btnlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // The pixel value from the dp conversion is cast to int, so any fractional pixel
                // is truncated.
                btnlp.height = (int) ConstantFunction.convertDpToPixel(60, this);
                btnMycard.setLayoutParams(btnlp);

                LinearLayout btnInlayout = (LinearLayout) findViewById(R.id.wallet_cards);
                ViewGroup.LayoutParams inlp = btnInlayout.getLayoutParams();
                inlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                inlp.height = (int) ConstantFunction.convertDpToPixel(70, this);
                btnInlayout.setLayoutParams(inlp);

                findViewById(R.id.btn_wallet_exmenu).setVisibility(View.GONE);
            }
        } catch (Throwable e) {

        }

    }

    public void showMenu() {
        // finish only marks this activity to close, so the startActivity call after it still opens
        // order history.
        finish();
        startActivity(new Intent(WelcomeActivity.this, OrderHistoryActivity.class));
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
        // Hides the soft keyboard for the tapped view.
        DeviceInfo.exitSoftKeyboard(this, view);
    }
}
