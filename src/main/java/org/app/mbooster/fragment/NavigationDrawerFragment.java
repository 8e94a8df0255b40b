/*
 * Builds the dashboard's side-drawer menu. It inflates the drawer layout, shows the app version
 * and the stored user's first name and avatar, and wires the menu rows to start their screens,
 * most of them after closing the drawer held by DashboardActivityV3. The profile is a JSON string
 * saved under "key_user_profile" in LocalData, which Gson parses into UserModel. The static
 * instance field lets other code call updateProfileName or updateProfile later. Both of those read
 * the layout field, so they need onCreateView to have run first. Failures while reading the
 * version or wiring the rows are caught and only printed.
 */
package org.app.mbooster.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.tlslaj.nativeweb.R;

import org.app.mbooster.activities.HelpActivity;
import org.app.mbooster.activities.LegalActivity;
import org.app.mbooster.activities.MyProfilesActivityV2;
import org.app.mbooster.activities.PaymentActivity;
import org.app.mbooster.activities.PromoActivity;
import org.app.mbooster.activities.SettingsActivity;
import org.app.mbooster.dashboard.DashboardActivityV3;
import org.app.mbooster.data.LocalData;
import org.app.mbooster.menu.WebViewActivity;
import org.app.mbooster.model.UserModel;

public class NavigationDrawerFragment extends Fragment {

    /**
     * The inflated drawer view, which is null until onCreateView runs. updateProfileName and
     * updateProfile look up their views through it.
     */
    public View layout = null;

    /**
     * Set in onCreateView and not reset by this class, so it holds the instance whose view was
     * created last.
     */
    public static NavigationDrawerFragment navigationDrawerFragmentInstance = null;

    private LinearLayout btnTutorial = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        layout = inflater.inflate(R.layout.fragment_navigation_drawer_v3, container, false);

        navigationDrawerFragmentInstance = this;

        //get app version
        try {
            // Flags of 0 ask only for the basic package data, which includes versionName. A
            // versionName of 1.2 is shown as "v1.2".
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String version = pInfo.versionName;

            TextView txt_drawer_version = (TextView) layout.findViewById(R.id.txt_drawer_version);
            txt_drawer_version.setText("v" + version);
        }catch (Throwable t) {
            t.printStackTrace();
        }

        // Tapping the header opens the profiles screen without closing the drawer, unlike the My
        // Profiles row below.
        layout.findViewById(R.id.slide_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), MyProfilesActivityV2.class);
                startActivity(intent);
            }
        });

        try {
            //display profile
            Gson gson =new Gson();
            String profileJson = LocalData.getInstance().loadStringData("key_user_profile");
            // An empty stored string means no profile has been saved, so the name and avatar keep
            // their layout defaults.
            if(!profileJson.equals("")) {
                UserModel usermodel = gson.fromJson(profileJson, UserModel.class);
                ((TextView) layout.findViewById(R.id.txt_drawer_profile_name)).setText(usermodel.firstName);

                // Sets the same name again and also loads the social avatar, which the line above
                // does not.
                updateProfileName(usermodel.firstName);
            }

            //my profiles
            layout.findViewById(R.id.btn_drawer_myprofile).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //open my profile activity
                    DashboardActivityV3.drawer.closeDrawer(Gravity.START);

                    // DashboardActivityV3.drawer is a static reference. These rows close it before
                    // starting the screen, so the drawer is shut when the user comes back.
                    Intent intent=new Intent(getActivity(), MyProfilesActivityV2.class);
                    startActivity(intent);
                }
            });

            //payment
            layout.findViewById(R.id.btn_drawer_payment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //open payment activity
                    DashboardActivityV3.drawer.closeDrawer(Gravity.START);

                    Intent intent=new Intent(getActivity(), PaymentActivity.class);

                    startActivity(intent);
                }
            });

            //rewards
            layout.findViewById(R.id.btn_drawer_rewards).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //open REWARDS activity
                    DashboardActivityV3.drawer.closeDrawer(Gravity.START);

                    Intent intent=new Intent(getActivity(), PromoActivity.class);
                    startActivity(intent);
                }
            });

            //hide payment, rewards
            layout.findViewById(R.id.btn_drawer_payment).setVisibility(View.GONE);
            // Both rows keep the listeners attached above, but those listeners cannot fire while
            // the rows are GONE.
            layout.findViewById(R.id.btn_drawer_rewards).setVisibility(View.GONE);

            //help
            layout.findViewById(R.id.btn_drawer_help).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //open help activity
                    DashboardActivityV3.drawer.closeDrawer(Gravity.START);

                    Intent intent=new Intent(getActivity(), HelpActivity.class);
                    startActivity(intent);
                }
            });

            //settings
            layout.findViewById(R.id.btn_drawer_settings).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //open settings activity
                    DashboardActivityV3.drawer.closeDrawer(Gravity.START);

                    Intent intent=new Intent(getActivity(), SettingsActivity.class);
                    startActivity(intent);
                }
            });

            //tutorial
            layout.findViewById(R.id.btn_tutorial).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The web screen receives the page address and title as the "url" and "title"
                    // extras. This row leaves the drawer open.
                    Intent intent=new Intent(getActivity(), WebViewActivity.class);

                    intent.putExtra("url", "https://company.example/app-tutorial/");
                    intent.putExtra("title", "Tutorial");
                    startActivity(intent);
                }
            });

            //merchant signup
            layout.findViewById(R.id.btn_drawer_merchantsignup).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //show alert message
                    showAlertMsg();

                }
            });

            //legal
            layout.findViewById(R.id.btn_drawer_legal).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //open legal activity
                    DashboardActivityV3.drawer.closeDrawer(Gravity.START);

                    Intent intent=new Intent(getActivity(), LegalActivity.class);
                    startActivity(intent);
                }
            });
        }catch (Throwable t) {
            t.printStackTrace();
        }

        // Returned even if wiring failed partway, so rows after the failing step would have no
        // listener.
        return layout;

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows the merchant sign-up dialog only when a profile is stored; with none, the tap does
     * nothing. The single neutral OK button only dismisses the dialog.
     */
    private void showAlertMsg() {
        //show alert message
        String profileJson = LocalData.getInstance().loadStringData("key_user_profile");
        if (!profileJson.equals("")) {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setMessage("Please contact hello@company.example to sign up as merchant");
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alertDialog.show();
        }
    }

    /**
     * Writes the name into the drawer header. If the static UserModel.SocialAvatar holds a web
     * address, it also loads that image with Glide into the second profile image view. Separate
     * try blocks mean a failed name update still lets the avatar load.
     */
    public void updateProfileName(String name) {
        try {
            //display profile
            ((TextView) layout.findViewById(R.id.txt_drawer_profile_name)).setText(name);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        try {
            // Only values starting with "http" are loaded, which also covers "https". Any other
            // value leaves the image unchanged.
            if (UserModel.SocialAvatar.startsWith("http")) {
                ImageView imageView2 = (ImageView) layout.findViewById(R.id.imageview_drawer_profile2);
                Glide.with(NavigationDrawerFragment.this.getContext()).load(UserModel.SocialAvatar).into(imageView2);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Re-reads the stored profile and refreshes only the name. Unlike updateProfileName, it does
     * not touch the avatar.
     */
    public void updateProfile() {
        try {
            //display profile
            Gson gson =new Gson();
            String profileJson = LocalData.getInstance().loadStringData("key_user_profile");
            if(!profileJson.equals("")) {
                UserModel usermodel = gson.fromJson(profileJson, UserModel.class);
                ((TextView) layout.findViewById(R.id.txt_drawer_profile_name)).setText(usermodel.firstName);
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
    }
}
