/*
 * Shows links to the privacy policy and the terms and conditions. Each button opens
 * WebViewActivity with the page address and a screen title passed as intent extras, and the exit
 * arrow finishes this screen.
 */
package org.app.mbooster.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.View.OnClickListener;

import com.tlslaj.nativeweb.R;

import org.app.mbooster.data.DeviceInfo;
import org.app.mbooster.menu.WebViewActivity;

public class LegalActivity extends Activity implements OnClickListener {

    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal);

        DeviceInfo.setTypefaceTitleTxtView((View)findViewById(R.id.app_title));

        // Custom font
        DeviceInfo.loadFont(this);

        findViewById(R.id.arrow_exit).setOnClickListener(new OnClickListener(){

                                                             @Override
                                                             public void onClick(View v) {

                                                                 finish();

                                                             }

                                                         }
        );

        findViewById(R.id.btn_legal_policy).setOnClickListener(new OnClickListener(){

                                                                   @Override
                                                                   public void onClick(View v) {

                                                                       // The page address goes under the "url" extra and
                                                                       // the heading under "title". This screen stays
                                                                       // underneath, so back from the web view returns
                                                                       // here.
                                                                       Intent intent = new Intent(LegalActivity.this, WebViewActivity.class);
                                                                       intent.putExtra("url", "http://brightmart.example/mobile-privacy-policy/");
                                                                       intent.putExtra("title", "Privacy Policy");
                                                                       startActivity(intent);

                                                                   }

                                                               }
        );

        findViewById(R.id.btn_legal_tnc).setOnClickListener(new OnClickListener(){

                                                                @Override
                                                                public void onClick(View v) {

                                                                    // Same pattern as the privacy button, with the terms
                                                                    // page address and its own title.
                                                                    Intent intent = new Intent(LegalActivity.this, WebViewActivity.class);
                                                                    intent.putExtra("url", "http://brightmart.example/mobile-terms-and-conditions/");
                                                                    intent.putExtra("title", "Terms and Conditions");
                                                                    startActivity(intent);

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

        // Hides the soft keyboard for the clicked view; none of the buttons above route through
        // this method.
        DeviceInfo.exitSoftKeyboard(this, v);

    }
}
