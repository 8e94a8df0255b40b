/*
 * Builds the merchant overview screen: it inflates the layout, sizes the profile image and the
 * menu rows from the display size, and fills a branch spinner from ConstantData.UserBranchList.
 * Choosing a branch, either by tapping the spinner or through updateBranchSpinner, sets
 * ConstantData.CurrentBranch. It then asks the static McOrderFragment.mcOrderFragmentInstance to
 * refresh with any pending notification order id, and loads that branch's thumbnail into the
 * profile image. That instance must therefore exist before any branch is selected. Logout wipes
 * the stored session keys and restarts IntroActivity in a new task, and the settings row opens
 * SettingsActivity.
 */
package org.app.mbooster.merchants.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.tlslaj.nativeweb.R;

import java.util.ArrayList;

import org.app.mbooster.activities.SettingsActivity;
import org.app.mbooster.data.ConstantData;
import org.app.mbooster.data.DeviceInfo;
import org.app.mbooster.data.LocalData;
import org.app.mbooster.intro.IntroActivity;
import org.app.mbooster.merchants.McMainActivity;
import org.app.mbooster.util.ConstantFunction;

public class McOverviewFragment extends Fragment implements View.OnClickListener
{
    /**
     * Assigned only in newInstance, never by the constructor, so it refers to the last fragment
     * built through that factory.
     */
    public static McOverviewFragment mcOverviewFragmentInstance;

    /**
     * Order id taken from a notification for the next branch refresh. It is used once: after it is
     * passed to updateUi it is reset to "", so later selections don't resend it.
     */
    private String notificationOrderId;
    public View view = null;
    private Spinner branchListSpinner;

    private ImageView profileImg;
    private LinearLayout branchSelectionLL;
    private LinearLayout branchesLL;
    private LinearLayout userLL;
    private LinearLayout statisticsLL;
    private LinearLayout settingsLL;
    private LinearLayout logoutLL;
    private TextView versionText;

    public static McOverviewFragment newInstance(){
        mcOverviewFragmentInstance = new McOverviewFragment();
        return mcOverviewFragmentInstance;
    }

    /**
     * Starts the pending order id as "" so the first updateUi call gets an empty string rather
     * than null.
     */
    public McOverviewFragment() {
        // Required empty public constructor
        notificationOrderId = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        view = inflater.inflate(R.layout.fragment_mc_overview, container, false);

        profileImg = (ImageView)view.findViewById(R.id.mcovf_img_profile);
        branchListSpinner = (Spinner)view.findViewById(R.id.mcovf_spinner_branch_selection);
        branchSelectionLL = (LinearLayout)view.findViewById(R.id.mcovf_layout_branch_selection);
        branchesLL = (LinearLayout) view.findViewById(R.id.mcovf_layout_branches);
        userLL = (LinearLayout)view.findViewById(R.id.mcovf_layout_user);
        statisticsLL = (LinearLayout) view.findViewById(R.id.mcovf_layout_statistics);
        settingsLL = (LinearLayout) view.findViewById(R.id.mcovf_layout_settings);
        logoutLL = (LinearLayout)view.findViewById(R.id.mcovf_layout_logout);
        versionText = (TextView)view.findViewById(R.id.mcovf_text_version);

        // The font has to be loaded before the setTypefaceTxtView calls below apply it to each
        // text view.
        DeviceInfo.loadFont(getActivity());
        DeviceInfo.setTypefaceTxtView((View)view.findViewById(R.id.mcovf_text_version));
        DeviceInfo.setTypefaceTxtView((View)view.findViewById(R.id.txt_mc_overview_logout));
        DeviceInfo.setTypefaceTxtView((View)view.findViewById(R.id.txt_mc_overview_branches));
        DeviceInfo.setTypefaceTxtView((View)view.findViewById(R.id.txt_mc_overview_settings));
        DeviceInfo.setTypefaceTxtView((View)view.findViewById(R.id.txt_mc_overview_stat));
        DeviceInfo.setTypefaceTxtView((View)view.findViewById(R.id.txt_mc_overview_user));

        // Only these two rows get a listener, which matches the two ids that onClick handles.
        settingsLL.setOnClickListener(this);
        logoutLL.setOnClickListener(this);

        // set profile image layout size
        ViewGroup.LayoutParams params = profileImg.getLayoutParams();
        // Height is 9/16 of the display width. For a 1080 px wide screen, 9 * 1080 / 16 = 9720 /
        // 16 = 607 after integer division. Multiplying before dividing keeps more precision than
        // 1080 / 16 * 9 = 67 * 9 = 603.
        params.height = 9 * ConstantFunction.getDisplayWidth(getActivity()) / 16;
        profileImg.setLayoutParams(params);

        // set Branch Selection layout size
        ViewGroup.LayoutParams paramBranchSelection = branchSelectionLL.getLayoutParams();
        // Each menu row is one fourteenth of the display height. On a 1920 px screen, 1920 / 14 =
        // 137 with the remainder dropped. The five rows below repeat the same rule.
        paramBranchSelection.height = ConstantFunction.getDisplayHeight(getActivity()) / 14;
        branchSelectionLL.setLayoutParams(paramBranchSelection);

        // set Branches layout size
        ViewGroup.LayoutParams paramBranches = branchesLL.getLayoutParams();
        paramBranches.height = ConstantFunction.getDisplayHeight(getActivity()) / 14;
        branchesLL.setLayoutParams(paramBranches);

        // set User layout size
        ViewGroup.LayoutParams paramUser = userLL.getLayoutParams();
        paramUser.height = ConstantFunction.getDisplayHeight(getActivity()) / 14;
        userLL.setLayoutParams(paramUser);

        // set Statistics layout size
        ViewGroup.LayoutParams paramStatistics = statisticsLL.getLayoutParams();
        paramStatistics.height = ConstantFunction.getDisplayHeight(getActivity()) / 14;
        statisticsLL.setLayoutParams(paramStatistics);

        // set Settings layout size
        ViewGroup.LayoutParams paramSettings = settingsLL.getLayoutParams();
        paramSettings.height = ConstantFunction.getDisplayHeight(getActivity()) / 14;
        settingsLL.setLayoutParams(paramSettings);

        // set Logout layout size
        ViewGroup.LayoutParams paramLogout = logoutLL.getLayoutParams();
        paramLogout.height = ConstantFunction.getDisplayHeight(getActivity()) / 14;
        logoutLL.setLayoutParams(paramLogout);

        versionText.setText("Version 3.3.7.4");

        // Must run after the views are bound, because it uses branchListSpinner and its listener
        // loads into profileImg.
        initSpinner();

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Acts only when a notification type is set and it came from the background. The flag is
        // cleared first so that later resumes don't repeat the update. The cast requires the host
        // activity to be McMainActivity.
        if (!ConstantData.NotificationType.equals("") && ConstantData.NotificationIsFromBackground)
        {
            ConstantData.NotificationIsFromBackground = false;
            ((McMainActivity)getActivity()).updateFromNotification();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mcovf_layout_logout:
                // Logout overwrites six stored keys with empty strings instead of removing them.
                LocalData.getInstance().saveStringData("key_user_branch_list","");
                LocalData.getInstance().saveStringData("key_user_profile","");
                LocalData.getInstance().saveStringData("key_id","");
                LocalData.getInstance().saveStringData("key_email","");
                LocalData.getInstance().saveStringData("key_user_role","");
                LocalData.getInstance().saveStringData("key_user_access_token","");
                // The static page index of IntroActivity is reset to 0 before it is started.
                IntroActivity.pageno = 0;
                Intent intent = new Intent(getActivity(), IntroActivity.class);
                // NEW_TASK together with CLEAR_TASK drops the existing back stack, so Back can't
                // return to the merchant screens. finish() also ends the current activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);

                intent.putExtra("is_intro",true);

                startActivity(intent);
                getActivity().finish();
                break;

            // Last case, so the missing break causes no fall-through.
            case R.id.mcovf_layout_settings:
                Intent settingsIntent = new Intent(getActivity(), SettingsActivity.class);
                startActivity(settingsIntent);
        }
    }

    private void initSpinner(){
        final ArrayList<String> dataList = new ArrayList<>();

        // Names are copied in list order, so spinner position i is index i of UserBranchList. The
        // listener depends on this when it indexes the list by position.
        for (int i = 0; i < ConstantData.UserBranchList.size(); i++){
            dataList.add(ConstantData.UserBranchList.get(i).name);
        }

        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(getActivity(),dataList);
        branchListSpinner.setAdapter(adapter);
        // Position 0 is the first branch; the listener registered next receives the selection
        // callbacks.
        branchListSpinner.setSelection(0);
        branchListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes UserBranchList directly. The pending order id is passed to
                // updateUi and then cleared, so only this refresh sees it.
                ConstantData.CurrentBranch = ConstantData.UserBranchList.get(position);
                McOrderFragment.mcOrderFragmentInstance.updateUi(notificationOrderId);
                notificationOrderId = "";

                // A null thumbUrl falls back to the default profile drawable. An empty URL is not
                // checked and goes to Glide as is.
                if (ConstantData.CurrentBranch.thumbUrl == null)
                {
                    Glide.with(McOverviewFragment.this.getActivity()).load(R.drawable.ic_user_profile_default).into(profileImg);
                }
                else
                {
                    Glide.with(McOverviewFragment.this.getActivity()).load(ConstantData.CurrentBranch.thumbUrl).into(profileImg);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Closed-spinner and drop-down rows use different layouts. Both methods inflate a new view on
     * every call and ignore convertView. The item id is the position.
     */
    public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private ArrayList<String> dataList;
        private final Context activity;

        CustomSpinnerAdapter(Context context,ArrayList<String> dataList) {
            this.dataList = dataList;
            activity = context;
        }
        //show the selected view in spinners
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Uses the fragment's activity for the inflater, not the stored context, so the
            // fragment must be attached when the spinner draws.
            LayoutInflater inflater = McOverviewFragment.this.getActivity().getLayoutInflater();
            convertView = inflater.inflate(R.layout.item_spinner_branch_selection_header, parent, false);

            TextView name = (TextView)convertView.findViewById(R.id.shbsi_text);
            name.setText(dataList.get(position));

            return convertView;
        }

        // Similar to getview but here you can provide with view which will be inflated
        // when spinner is clicked.
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = McOverviewFragment.this.getActivity().getLayoutInflater();
            convertView = inflater.inflate(R.layout.item_spinner_branch_selection, parent, false);

            TextView name = (TextView)convertView.findViewById(R.id.sbsi_text);

            name.setText(dataList.get(position));

            return convertView;

        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Switches the branch from outside, for example for a notification. When
     * NotificationIsFromBackground is false it does the same steps as the spinner listener
     * directly, loading the image with Picasso instead of Glide. Otherwise it only moves the
     * spinner and stores the order id.
     */
    public void updateBranchSpinner(int position, String notificationOrderId)
    {
        // Stored first so that, if setSelection triggers the listener, that listener passes this
        // id to updateUi.
        this.notificationOrderId = notificationOrderId;
        branchListSpinner.setSelection(position,true);

        if (!ConstantData.NotificationIsFromBackground) {
            ConstantData.CurrentBranch = ConstantData.UserBranchList.get(position);
            McOrderFragment.mcOrderFragmentInstance.updateUi(this.notificationOrderId);
            this.notificationOrderId = "";

            if (ConstantData.CurrentBranch.thumbUrl == null) {
                Picasso.with(getActivity()).load(R.drawable.ic_user_profile_default).into(profileImg);
            } else {
                Picasso.with(getActivity()).load(ConstantData.CurrentBranch.thumbUrl).into(profileImg);
            }
        }
    }
}
