/*
 * Lets the user invite others with a fixed share text in three ways: through a Facebook link share
 * dialog, through the system share chooser, or through a specific messaging app chosen by package
 * name. The app-specific path asks the package manager whether the package is installed. If it is,
 * a text intent limited to that package is sent; otherwise a toast says the service is not
 * available. shareBody supplies the text for every path.
 */
package org.app.mbooster.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.tlslaj.nativeweb.R;

import org.app.mbooster.MainApplication;
import org.app.mbooster.data.DeviceInfo;

public class InviteActivity extends Activity implements OnClickListener {

    private CoordinatorLayout coordinatorLayout;
    /**
     * Public and mutable; sendInvite resets it to the same text before each app-specific send, so
     * an outside change is overwritten on that path only.
     */
    public String shareBody = "Come & join brightmart";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);

        DeviceInfo.setTypefaceTitleTxtView((View) findViewById(R.id.app_title));

        // Custom font
        DeviceInfo.loadFont(this);

        findViewById(R.id.arrow_exit).setOnClickListener(new OnClickListener(){

                                                             @Override
                                                             public void onClick(View v) {

                                                                 finish();
                                                             }

                                                         }
        );

        findViewById(R.id.btn_invite_fb).setOnClickListener(new OnClickListener(){

                                                                @Override
                                                                public void onClick(View v) {
                                                                    // The SDK is initialized, and a new callback manager
                                                                    // and dialog are created, on every tap, so nothing
                                                                    // is kept between shares.
                                                                    FacebookSdk.sdkInitialize(InviteActivity.this);
                                                                    CallbackManager callbackManager = CallbackManager.Factory.create();
                                                                    ShareDialog shareDialog = new ShareDialog(InviteActivity.this);

                                                                    shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>(){

                                                                                                     @Override
                                                                                                     public void onCancel() {

                                                                                                     }

                                                                                                     @Override
                                                                                                     public void onError(FacebookException e) {

                                                                                                     }

                                                                                                     @Override
                                                                                                     public void onSuccess(Sharer.Result result) {

                                                                                                     }}
                                                    );

                                                                    // When canShow reports that link content cannot be
                                                                    // shown, the tap has no visible effect.
                                                                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                                                                        // The link content carries a fixed title, shareBody
                                                                        // as the description and the site address as the
                                                                        // URL.
                                                                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                                                                .setContentTitle("Brightmart")
                                                                                .setContentDescription(shareBody)
                                                                                .setContentUrl(Uri.parse("http://brightmart.example"))
                                                                                .build();
                                                                        shareDialog.show(linkContent);  // Show facebook ShareDialog
                                                                    }

                                                                }

                                                            }
        );

        findViewById(R.id.btn_invite_more).setOnClickListener(new OnClickListener(){

                                                                  @Override
                                                                  public void onClick(View v) {
                                                                      // Generic path: any app that handles plain-text
                                                                      // ACTION_SEND is offered, with no install check.
                                                                      // createChooser shows the picker even when a default
                                                                      // handler is set.
                                                                      Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                                                      sharingIntent.setType("text/plain");
                                                                      sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                                                      startActivity(Intent.createChooser(sharingIntent, "Invite via"));
                                                                  }

                                                              }
        );

        // Both app buttons go through sendInvite with a fixed package name, and that name also
        // picks the label shown if the app is missing.
        findViewById(R.id.btn_invite_msger).setOnClickListener(new OnClickListener(){

                                                                   @Override
                                                                   public void onClick(View v) {
                                                                       // Facebook Messenger
                                                                       sendInvite("com.facebook.orca");
                                                                   }

                                                               }
        );

        findViewById(R.id.btn_invite_wapps).setOnClickListener(new OnClickListener(){

                                                                   @Override
                                                                   public void onClick(View v) {
                                                                       sendInvite("com.whatsapp");
                                                                   }

                                                               }
        );


    }

    @SuppressWarnings("deprecation")
    private void sendLine(String mPackage, String mPackage2) {
        try {
            if(isPackageInstalled(mPackage)) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.setPackage(mPackage);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sendIntent, "Invite via"));
            } else if(isPackageInstalled(mPackage2)) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.setPackage(mPackage2);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sendIntent, "Invite via"));
            } else {
                sendViaChooser("Line");
            }
        } catch(Throwable e) {

        }
    }

    /**
     * Opens the messaging composer with ACTION_VIEW and the SMS/MMS type, an empty recipient and
     * shareBody as the body. Any failure, such as no activity handling the intent, is caught and
     * printed rather than crashing the screen.
     */
    public void sendViaSms() {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setType("vnd.android-dir/mms-sms");
            i.putExtra("address",  "");
            i.putExtra("sms_body", shareBody);
            startActivity(i);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens no chooser; it only shows a short toast built from a label, the not-available string
     * resource and the store name. Known package names map to fixed labels, and two different
     * package names share the same label. Any other value is shown as passed: for example "x.y"
     * gives "x.y" followed by the resource text.
     */
    public void sendViaChooser(String packageName) {

        if(packageName.equalsIgnoreCase("com.google.android.gm")){
            Toast.makeText(MainApplication.getInstance(), "G-Mail " + getString(R.string.dialog_invite_services_not_available) + " Google Play", Toast.LENGTH_SHORT).show();

        }else if(packageName.equalsIgnoreCase("com.facebook.orca")){
            Toast.makeText(MainApplication.getInstance(), "Facebook " + getString(R.string.dialog_invite_services_not_available) + " Google Play", Toast.LENGTH_SHORT).show();

        }else if(packageName.equalsIgnoreCase("com.tencent.mm")){
            Toast.makeText(MainApplication.getInstance(), "Wechat " + getString(R.string.dialog_invite_services_not_available) + " Google Play", Toast.LENGTH_SHORT).show();

        }else if(packageName.equalsIgnoreCase("com.whatsapp")){
            Toast.makeText(MainApplication.getInstance(), "Whatsapp " + getString(R.string.dialog_invite_services_not_available) + " Google Play", Toast.LENGTH_SHORT).show();

        }else if(packageName.equalsIgnoreCase("com.linecorp.linelite")){
            Toast.makeText(MainApplication.getInstance(), "Line " + getString(R.string.dialog_invite_services_not_available) + " Google Play", Toast.LENGTH_SHORT).show();

        }else if(packageName.equalsIgnoreCase("jp.naver.line.android")){
            Toast.makeText(MainApplication.getInstance(), "Line " + getString(R.string.dialog_invite_services_not_available) + " Google Play", Toast.LENGTH_SHORT).show();

        }else{
            Toast.makeText(MainApplication.getInstance(), packageName + " " + getString(R.string.dialog_invite_services_not_available) + " Google Play", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * getPackageInfo throws NameNotFoundException when no package by that name is found, and that
     * case becomes false; any other exception propagates. The GET_META_DATA flag only adds
     * metadata to a result that is discarded.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    private void sendInvite(String mPackage) {

        // If the package is installed, builds a plain-text ACTION_SEND restricted with setPackage
        // and puts shareBody in both the text and title extras. It still wraps the intent in a
        // chooser. If not installed, it falls back to the not-available toast.
        if(isPackageInstalled(mPackage)){

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.setPackage(mPackage);
            shareBody = "Come & join brightmart";
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            sendIntent.putExtra(Intent.EXTRA_TITLE, shareBody);
            startActivity(Intent.createChooser(sendIntent, "Invite via"));

        }else{

            sendViaChooser(mPackage);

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

        // Only hides the keyboard; the buttons above use their own listeners.
        DeviceInfo.exitSoftKeyboard(this, v);

    }
}
