/*
 * Runs the wallet screen. It applies fonts, starts with the extended menu hidden, and wires the
 * buttons: the wallet and cards buttons call showMenu, which leaves for order history, while the
 * main areas and the earnings button call hideMenu. hideMenu acts only while the extended menu is
 * on screen; it resets the card rows to fixed dp heights and hides the menu again. The my-orders
 * button opens order history and also runs hideMenu, so this screen stays in the back stack
 * underneath.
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

public class MyWalletActivity extends Activity implements View.OnClickListener {
    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mywallet);
        DeviceInfo.loadFont(this);

        findViewById(R.id.arrow_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Applies the title typeface to the heading and the body typeface to the two wallet
        // labels.
        DeviceInfo.setTypefaceTitleTxtView(findViewById(R.id.app_title));
        DeviceInfo.setTypefaceTxtView(findViewById(R.id.txt_wallet_myorders));
        DeviceInfo.setTypefaceTxtView(findViewById(R.id.txt_wallet_earning));

        // The extended menu starts GONE, so hideMenu's isShown check fails and it changes nothing
        // until the menu is visible.
        findViewById(R.id.btn_wallet_exmenu).setVisibility(View.GONE);

        findViewById(R.id.btn_wallet_mine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
        findViewById(R.id.btn_mywallet_cards).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });

        //Hidemenu
        findViewById(R.id.btn_wallet_main2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenu();
            }
        });

        findViewById(R.id.btn_wallet_maincontainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenu();
            }
        });

        findViewById(R.id.btn_wallet_myorders).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts order history first and then collapses the menu, so the collapse runs
                // while this activity is still alive beneath the new one.
                Intent intent = new Intent(MyWalletActivity.this, OrderHistoryActivity.class);
                startActivity(intent);
                hideMenu();
            }
        });

        findViewById(R.id.btn_wallet_myearning).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenu();
            }
        });

    }

    //Hide Menu
    public void hideMenu() {
        try {
            // isShown is true only when the view and all its ancestors are visible and attached to
            // a window.
            boolean shown = findViewById(R.id.btn_wallet_exmenu).isShown();

            if (shown) {
                LinearLayout layout = (LinearLayout) findViewById(R.id.btn_mywallet_cards);
                ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();

                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // The card button is set to 60dp converted to pixels; the int cast drops any
                // fractional pixel.
                layoutParams.height = (int) ConstantFunction.convertDpToPixel(60, this);

                layout.setLayoutParams(layoutParams);

                LinearLayout wallet_layout = (LinearLayout) findViewById(R.id.wallet_cards);
                ViewGroup.LayoutParams wallet_layoutParams = wallet_layout.getLayoutParams();

                wallet_layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // The cards container is set to 70dp, 10dp taller than the card button inside it.
                wallet_layoutParams.height = (int) ConstantFunction.convertDpToPixel(70, this);

                wallet_layout.setLayoutParams(wallet_layoutParams);

                findViewById(R.id.btn_wallet_exmenu).setVisibility(View.GONE);
            }
        } catch (Throwable e) {

        }
    }

    public void showMenu() {
        // Finishes this screen before starting order history, so pressing Back there does not
        // return to the wallet.
        finish();
        startActivity(new Intent(MyWalletActivity.this, OrderHistoryActivity.class));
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
        // Hides the soft keyboard for the clicked view whenever this activity is used as a click
        // listener.
        DeviceInfo.exitSoftKeyboard(this, v);
    }
}
