/*
 * Shows a page of merchant and service shortcuts. onCreate wires each button to one of a few
 * actions: a toast, an in-app web page, another activity, a barcode scan or a promo dialog.
 * Whether the premium delivery button shows depends on the stored login id and on the country code
 * of the cached user profile. Several handlers write the static RequestData.searchType before
 * leaving this screen. Scan results come back through onActivityResult, which uses the ZXing
 * integrator to pick out its own results from any others.
 */
package org.app.mbooster.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.tlslaj.nativeweb.R;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import org.app.mbooster.dashboard.DashboardActivityV3;
import org.app.mbooster.data.DeviceInfo;
import org.app.mbooster.data.LocalData;
import org.app.mbooster.data.RequestData;
import org.app.mbooster.menu.WebViewActivity;
import org.app.mbooster.model.UserModel;

public class MerchantActivity extends Activity implements View.OnClickListener {

    /**
     * Set in onCreate to the most recently created instance, so code elsewhere can reach the live
     * activity through the class; nothing in this class clears it.
     */
    public static Activity merchantActivity;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Kept as a field because onCreate uses it twice: once to set its visibility by login and
     * country, and once to attach its click handler.
     */
    private LinearLayout btnPremiumDelivery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchants);

        // Hides the soft keyboard as soon as the screen is created, so a keyboard left open by the
        // previous screen is not carried over.
        DeviceInfo.hideKeyboard(this);
        merchantActivity = this;
        btnPremiumDelivery = (LinearLayout)findViewById(R.id.btn_premium_delivery);

        // An empty stored "key_id" means no one is logged in; in that case the premium delivery
        // button is shown without looking at any profile.
        if(LocalData.getInstance().loadStringData("key_id").equalsIgnoreCase("")) {
            btnPremiumDelivery.setVisibility(View.VISIBLE);
        } else {
            Gson gson = new Gson();
            // The logged-in branch parses the cached profile JSON with Gson so that its
            // countrycode can be checked on the next lines.
            UserModel userModel = gson.fromJson(LocalData.getInstance().loadStringData("key_user_profile"), UserModel.class);

            int showing = View.VISIBLE;

            // Only a country code equal to "MY", ignoring case, keeps the button visible: "my"
            // shows it, "SG" hides it. INVISIBLE still keeps the button's space in the layout,
            // which GONE would remove.
            if(!userModel.countrycode.equalsIgnoreCase("MY")) {
                showing = View.INVISIBLE;
            }

            btnPremiumDelivery.setVisibility(showing);
        }

        findViewById(R.id.arrow_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow sets searchType to 2 before finishing, while the title click
                // finishes without changing it.
                RequestData.searchType = 2;
                finish();
            }
        });
        findViewById(R.id.app_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(MerchantActivity.this, "Coming Soon", Toast.LENGTH_LONG).show();
            }
        });

        findViewById(R.id.btn_money).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets searchType to 1 before opening the money changer screen.
                RequestData.searchType = 1;
                Intent intent = new Intent(MerchantActivity.this, MoneyChangerMainActivity.class);
                startActivity(intent);

            }
        });

        findViewById(R.id.btn_agent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestData.searchType = 2;
                // Finishes the existing dashboard through its static instance, then finishes this
                // screen, then starts a new dashboard. NEW_TASK | CLEAR_TASK clears the whole task
                // so the new dashboard becomes its only root. searchType is set to 2 before the
                // launch.
                DashboardActivityV3.instance.finish();
                MerchantActivity.this.finish();
                Intent intent = new Intent(MerchantActivity.this, DashboardActivityV3.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_collect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The collect screen opens only for a logged-in user; otherwise checkLoginStatus
                // sends the user to the login screen.
                checkLoginStatus(CollectActivity.class);
            }
        });

        findViewById(R.id.btn_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ZXing integrator launches the scanner from this activity, so the result is
                // delivered to onActivityResult below.
                IntentIntegrator intentIntegrator = new IntentIntegrator(MerchantActivity.this);
                intentIntegrator.initiateScan();
            }
        });

        findViewById(R.id.btn_offer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(MerchantActivity.this, "Coming Soon", Toast.LENGTH_LONG).show();
            }
        });
        findViewById(R.id.btn_atm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MerchantActivity.this, ATMActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_tax).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each web shortcut opens WebViewActivity with two string extras, "url" for the
                // page to load and "title" for the heading.
                Intent intent = new Intent(MerchantActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://cashharbor.example/app-home-categories/tax-rebate/");
                intent.putExtra("title", "Tax Rebate");
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_convert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(MerchantActivity.this, "Coming Soon", Toast.LENGTH_LONG).show();
            }
        });

        btnPremiumDelivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestData.searchType = 1;
                // Sets searchType to 1 before opening the premium delivery screen, the same value
                // the money changer button uses.
                Intent intent = new Intent(MerchantActivity.this, PremiumDeliveryNew.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_red_bus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(MerchantActivity.this, "Coming Soon", Toast.LENGTH_LONG).show();
            }
        });

        findViewById(R.id.btn_booking).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MerchantActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://www.booking.com/country/my.html?aid=1452231");
                intent.putExtra("title", "Booking.com");
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_flexiroam).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MerchantActivity.this, WebViewActivity.class);
                intent.putExtra("url", "http://roam.my/a/cashharbor");
                intent.putExtra("title", "Flexiroam");
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_wiyo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the web page only after the promo dialog is confirmed, not right away.
                showWiyoPromo();
            }
        });

        findViewById(R.id.btn_kkday).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MerchantActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://www.kkday.com/en?cid=5113");
                intent.putExtra("title", "KKday");
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_flexiroam).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MerchantActivity.this, WebViewActivity.class);
                intent.putExtra("url", "http://roam.my/a/cashharbor");
                intent.putExtra("title", "Flexiroam");
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_123_go_asia).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MerchantActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://12go.asia/?z=920789");
                intent.putExtra("title", "123GoAsia");
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_klook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MerchantActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://www.klook.com/?aid=2381");
                intent.putExtra("title", "Klook");
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_world_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MerchantActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://www.worldtimebuddy.com/clock-widget");
                intent.putExtra("title", "World Time");
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_i_visa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MerchantActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://www.ivisa.com/?utm_source=cashharbor");
                intent.putExtra("title", "iVisa");
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_agoda).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MerchantActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://www.agoda.com/partners/partnersearch.aspx?cid=1797430&pcs=1");
                intent.putExtra("title", "Agoda");
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_fatberry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MerchantActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://www.fatberry.com/en/aff/Hl6afnL");
                intent.putExtra("title", "FatBerry");
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_halal_trip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MerchantActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://www.halaltrip.com/");
                intent.putExtra("title", "Halal Trip");
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_epicurean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the affiliate promo dialog, whose OK button opens the booking page.
                affiliateAlert();
            }
        });
    }

    private void showWiyoAlert() {
        new AlertDialog.Builder(this).setTitle("Promo Code")
                .setMessage("Kindly use this promo code:\nWIYOMB15" +
                        "\n\nOnly Applicable For Japan, Korea & Taiwan." +
                        "\nTerms & Conditions Applies")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(MerchantActivity.this, WebViewActivity.class);
                        intent.putExtra("url", "http://www.wiyo.my/");
                        intent.putExtra("title", "Wiyo");
                        startActivity(intent);
                    }
                }).show();
    }

    /**
     * Builds a LovelyStandardDialog with a 76 by 76 icon, a title holding the promo code and a
     * vertical button layout. Only a positive button is set, so the web page opens only from OK.
     */
    private void showWiyoPromo() {

        // The cast requires the resource to be a BitmapDrawable; any other drawable type would
        // throw ClassCastException here.
        Bitmap bmImg = ((BitmapDrawable)getResources().getDrawable(R.drawable.wiyo_promo)).getBitmap();
        int height = 76;
        int width = 76;

        // The scaled size is 76 by 76 raw pixels, not dp, so the icon's physical size changes with
        // screen density; the final true turns on filtering while scaling.
        Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bmImg, width, height, true));

        LovelyStandardDialog lovelyStandardDialog = new LovelyStandardDialog(this, LovelyStandardDialog.ButtonLayout.VERTICAL);

        lovelyStandardDialog.setTopColorRes(R.color.wiyo_alert_color)
                .setButtonsColorRes(R.color.wiyo_alert_color)
                .setIcon(d)
                .setTitle("Promo Code: WIYOMB15")
                .setMessage("\nOnly Applicable For Japan, Korea & Taiwan. T&C Apply.")
                .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MerchantActivity.this, WebViewActivity.class);
                        intent.putExtra("url", "http://www.wiyo.my/");
                        intent.putExtra("title", "Wiyo");
                        startActivity(intent);
                    }
                })
                .show();

    }

    /**
     * Same dialog shape and icon resource as showWiyoPromo, but with a different color, title and
     * target page.
     */
    private void affiliateAlert() {

        // The icon comes from the same resource and the same 76 by 76 pixel scaling as
        // showWiyoPromo, so changing one icon step without the other makes the two dialogs differ.
        Bitmap bmImg = ((BitmapDrawable)getResources().getDrawable(R.drawable.wiyo_promo)).getBitmap();
        int height = 76;
        int width = 76;

        Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bmImg, width, height, true));

        LovelyStandardDialog lovelyStandardDialog = new LovelyStandardDialog(this, LovelyStandardDialog.ButtonLayout.VERTICAL);

        lovelyStandardDialog.setTopColorRes(R.color.yutch_color)
                .setButtonsColorRes(R.color.yutch_color)
                .setIcon(d)
                .setTitle("Promo Code: Cashharbor")
                .setMessage("Enjoy 5% discount by including \"Cashharbor\" as your promo code under additional info.")
                .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MerchantActivity.this, WebViewActivity.class);
                        intent.putExtra("url", "http://yachtchartersingapore.com.sg/booking-form/");
                        intent.putExtra("title", "The Epicurean State");
                        startActivity(intent);
                    }
                })
                .show();

    }


    /**
     * Sends the user to the login screen when no id is stored, and to the given class otherwise.
     * For example, with "key_id" empty, a collect tap opens LoginActivity and sets searchType to
     * 2; with a stored id such as "42", it opens CollectActivity directly.
     */
    private void checkLoginStatus(Class<?> className) {
        String loginId = LocalData.getInstance().loadStringData("key_id");

        if(loginId.equalsIgnoreCase("")) {
            RequestData.searchType = 2;
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        } else {
            startActivity(new Intent(MerchantActivity.this, className));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null when the request code is not the integrator's, and that
        // case is handed to super.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanningResult != null) {
            //we have a result
            if(scanningResult.getContents() == null) {
                Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "Invalid code", Toast.LENGTH_LONG).show();
            }
        } else{
            super.onActivityResult(requestCode, resultCode, data);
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
        // Hides the soft keyboard for the clicked view whenever this activity is used as a click
        // listener.
        DeviceInfo.exitSoftKeyboard(this, v);
    }
}
