/*
 * Shows the account menu: a profile image, a column of menu rows, a version label and rows that
 * depend on login state. onCreateView binds the views, sizes them from the screen dimensions, and
 * then picks the logged-in or logged-out layout from the stored email. updateAfterLogin and
 * updateAfterLogout toggle which rows are visible. Other code can call them later through the
 * static instance, but only after onCreateView has assigned the views they touch.
 */
package org.app.mbooster.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.tlslaj.nativeweb.R;

import org.app.mbooster.data.LocalData;
import org.app.mbooster.model.UserModel;
import org.app.mbooster.util.ConstantFunction;

public class UserOverviewFragment extends Fragment implements View.OnClickListener {
    public static UserOverviewFragment userOverviewFragmentInstance;

    /**
     * The new fragment is kept in a static field so other code can call updateAfterLogin or
     * updateAfterLogout on it. Its onDestroy clears it unless a newer one has taken its place.
     */
    public static UserOverviewFragment newInstance() {
        userOverviewFragmentInstance = new UserOverviewFragment();
        return userOverviewFragmentInstance;
    }

    public View view = null;



    private ImageView userProfileImg;
    private LinearLayout mainLayout;
    private TextView versionText;

    private LinearLayout aboutUsLL;
    private LinearLayout loginLL;
    private LinearLayout myProfileLL;
    private LinearLayout settingsLL;
    private LinearLayout socialLL;
    private LinearLayout contactUsLL;
    private LinearLayout logoutLL;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_user_overview, container, false);

        userProfileImg = (ImageView) view.findViewById(R.id.uof_img_profile);
        mainLayout = (LinearLayout) view.findViewById(R.id.uof_linear_layout_main);
        versionText = (TextView) view.findViewById(R.id.uof_text_version);
        aboutUsLL = (LinearLayout) view.findViewById(R.id.uof_layout_about_us);
        loginLL = (LinearLayout) view.findViewById(R.id.uof_layout_login);
        myProfileLL = (LinearLayout) view.findViewById(R.id.uof_layout_my_profile);
        settingsLL = (LinearLayout) view.findViewById(R.id.uof_layout_settings);
        socialLL = (LinearLayout) view.findViewById(R.id.uof_layout_social);
        contactUsLL = (LinearLayout) view.findViewById(R.id.uof_layout_contact_us);
        logoutLL = (LinearLayout) view.findViewById(R.id.uof_layout_logout);

        aboutUsLL.setOnClickListener(this);
        loginLL.setOnClickListener(this);
        myProfileLL.setOnClickListener(this);
        settingsLL.setOnClickListener(this);
        socialLL.setOnClickListener(this);
        contactUsLL.setOnClickListener(this);
        logoutLL.setOnClickListener(this);

        ViewGroup.LayoutParams params = userProfileImg.getLayoutParams();
        // The height is 9/16 of the screen width in integer math; a width of 1080 gives 9720 / 16
        // = 607.
        params.height = ConstantFunction.getDisplayWidth(getActivity()) * 9 / 16;
        userProfileImg.setLayoutParams(params);

        ViewGroup.LayoutParams aboutUsParams = aboutUsLL.getLayoutParams();
        // Each menu row gets one fourteenth of the screen height, so 1920 gives 137. The same
        // formula repeats for every row below.
        aboutUsParams.height = ConstantFunction.getDisplayHeight(getActivity()) / 14;
        aboutUsLL.setLayoutParams(aboutUsParams);

        ViewGroup.LayoutParams loginParams = loginLL.getLayoutParams();
        loginParams.height = ConstantFunction.getDisplayHeight(getActivity()) /14;
        loginLL.setLayoutParams(loginParams);

        ViewGroup.LayoutParams myProfileParams = myProfileLL.getLayoutParams();
        myProfileParams.height = ConstantFunction.getDisplayHeight(getActivity()) /14;
        myProfileLL.setLayoutParams(myProfileParams);

        ViewGroup.LayoutParams settingsParams = settingsLL.getLayoutParams();
        settingsParams.height = ConstantFunction.getDisplayHeight(getActivity()) /14;
        settingsLL.setLayoutParams(settingsParams);

        ViewGroup.LayoutParams socialParams = socialLL.getLayoutParams();
        socialParams.height = ConstantFunction.getDisplayHeight(getActivity()) /14;
        socialLL.setLayoutParams(socialParams);

        ViewGroup.LayoutParams contactUsParams = contactUsLL.getLayoutParams();
        contactUsParams.height = ConstantFunction.getDisplayHeight(getActivity()) /14;
        contactUsLL.setLayoutParams(contactUsParams);

        ViewGroup.LayoutParams logoutParams = logoutLL.getLayoutParams();
        logoutParams.height = ConstantFunction.getDisplayHeight(getActivity()) /14;
        logoutLL.setLayoutParams(logoutParams);

        versionText.setText("Version 3.3.7.4");

        // An empty stored email counts as logged out; any other value counts as logged in.
        if (LocalData.getInstance().loadStringData("key_email").equals("")) {
            updateAfterLogout();
        } else {
            updateAfterLogin();
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (userOverviewFragmentInstance == this) {
            userOverviewFragmentInstance = null;
        }
    }

    @Override
    public void onClick(View v) {

    }

    public void updateAfterLogin() {
        myProfileLL.setVisibility(View.VISIBLE);
        loginLL.setVisibility(View.GONE);
        logoutLL.setVisibility(View.VISIBLE);


        Gson gson = new Gson();
        // Parses the profile JSON stored under key_user_profile into UserModel. The avatar is
        // loaded only if it is neither empty nor the literal text "null".
        UserModel userModel = gson.fromJson(LocalData.getInstance().loadStringData("key_user_profile"), UserModel.class);

        if (!userModel.avatar.equals("") && !userModel.avatar.equals("null")) {
            Picasso.with(getActivity()).load(userModel.avatar).into(userProfileImg);
        }
    }

    /**
     * Hides the profile and logout rows and shows the login row; the profile image is left
     * unchanged.
     */
    public void updateAfterLogout() {
        myProfileLL.setVisibility(View.GONE);
        loginLL.setVisibility(View.VISIBLE);
        logoutLL.setVisibility(View.GONE);
    }
}
