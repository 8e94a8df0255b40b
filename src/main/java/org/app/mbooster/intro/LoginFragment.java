/*
 * Runs the login screen, where email and password, Facebook sign-in and Google sign-in all lead
 * into the same server login sequence. Each path saves the returned id, email, access token and
 * role in LocalData, and getUserProfileData then fetches and saves the profile and branches on the
 * saved role. Buyers go to the dashboard. Merchant-type roles first load their branch list, and
 * any other role has its saved keys wiped. For buyer and merchant-type roles, device details are
 * posted and a one-day session alarm is set once the profile arrives. Google and Facebook results
 * both return through onActivityResult, which tells them apart by RC_SIGN_IN.
 */
package org.app.mbooster.intro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.tlslaj.nativeweb.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.app.mbooster.MainApplication;
import org.app.mbooster.activities.ForgotPwdActivity;
import org.app.mbooster.activities.HelpActivity;
import org.app.mbooster.activities.RegMobiActivity;
import org.app.mbooster.dashboard.DashboardActivityV3;
import org.app.mbooster.data.ConstantData;
import org.app.mbooster.data.DeviceInfo;
import org.app.mbooster.data.LocalData;
import org.app.mbooster.data.PermissionRequest;
import org.app.mbooster.data.RequestData;
import org.app.mbooster.data.RequestDataCallback;
import org.app.mbooster.merchants.McMainActivity;
import org.app.mbooster.model.BranchModel;
import org.app.mbooster.model.UserModel;
import org.app.mbooster.services.AlarmManagerReceiver;
import org.app.mbooster.util.DefaultExceptionHandler;
import org.app.mbooster.util.DeviceUuidFactory;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the register, login and forgot-password buttons, and as
 * the connection callbacks for the Google API client.
 */
public class LoginFragment extends	Fragment implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,				
        GoogleApiClient.OnConnectionFailedListener  {

    private static final String INTRO_PAGE = "intro_page";

    private View 	view;
    private ImageView imageIcon;
    private TextView textViewDesc;
    private TextView textViewDesc2;
    private View layoutIntro;
    /**
     * Request code for the Google flow; onActivityResult sends this code to Google sign-in
     * handling and every other code to the Facebook callback manager.
     */
    private static final int RC_SIGN_IN = 0;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, so the session alarm fires one day after the saved
     * login time.
     */
    private static final long SESSION_TIMEOUT_MS = 24 * 60 * 60 * 1000L;
    /**
     * Set while a connection-resolution intent is being launched, so that onConnectionFailed
     * neither replaces mConnectionResult nor starts a second resolution; it is cleared here only
     * when the launch throws.
     */
    private boolean mIntentInProgress;
    private ConnectionResult mConnectionResult;
    private CallbackManager callbackManager;
    /**
     * Static, so it is shared across instances; each press of the Google button replaces it, and
     * the reconnect paths in onConnectionSuspended and resolveSignInError use whichever client is
     * current.
     */
    public static GoogleApiClient mGoogleApiClient;
    /**
     * onConnectionFailed starts resolveSignInError only when this is true.
     */
    private boolean mSignInClicked;
    /**
     * Read and then cleared by showReminderDialog, so the verification alert appears once each
     * time the flag is set.
     */
    public static boolean showAlertEmailVerify = false;
    /**
     * Puts the page number in the fragment's arguments, which the framework restores when it
     * recreates the fragment.
     */
    public static final LoginFragment newInstance(int page) {
        LoginFragment frag = new LoginFragment();
        Bundle b = new Bundle(page);
        b.putInt(INTRO_PAGE, page);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState)
    {
        view = inflater.inflate(
                R.layout.activity_login, container,
                false);
        // Installs a process-wide default uncaught-exception handler, replacing any earlier one,
        // every time this view is created.
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(getActivity()));
        DeviceInfo.loadFont(getActivity());
        DeviceInfo.setTypefaceTitleTxtView(view.findViewById(R.id.app_title));

        View seExit = view.findViewById(R.id.arrow_exit);
        seExit.setVisibility(View.INVISIBLE);

        view.findViewById(R.id.btn_login_new).setOnClickListener(this);
        view.findViewById(R.id.btn_login).setOnClickListener(this);
        view.findViewById(R.id.btn_fpwd).setOnClickListener(this);


        // An empty or "0" stored profile leads to a location permission request; any other stored
        // value skips it.
        String userProfile = LocalData.getInstance().loadStringData("key_user_profile");

        if(userProfile.equalsIgnoreCase("") || userProfile.equalsIgnoreCase("0")){
            PermissionRequest.askForUserPermission(getActivity(), PermissionRequest.PermissionGroup.LOCATION);
        }

        View seQuestion = view.findViewById(R.id.arrow_question);
        seQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), HelpActivity.class);
                startActivity(i);
            }
        });

        // A new CallbackManager is created before each Facebook login, so that onActivityResult
        // has a manager to pass the result to.
        view.findViewById(R.id.btn_login_fb).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                initialSocialConnect();
                onClickFacebook();
            }
        });

        // The client has to be built before signIn, because signIn takes its sign-in intent from
        // mGoogleApiClient.
        view.findViewById(R.id.btn_login_google).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                initialGoogleSocialConnect();
                signIn();
            }
        });

        view.findViewById(R.id.btn_login_linkin).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                Toast.makeText(getActivity(), "Coming Soon", Toast.LENGTH_LONG).show();
            }
        });

        view.findViewById(R.id.btn_login_line).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                Toast.makeText(getActivity(), "Coming Soon", Toast.LENGTH_LONG).show();
            }
        });

        // Clears the static social profile fields, so values left from an earlier social sign-in
        // are not reused on this screen.
        UserModel.SocialAvatar = "";
        UserModel.SocialEmail = "";
        UserModel.SocialLastname = "";
        UserModel.SocialFirstname = "";

        final EditText userEmailEditText = (EditText) view.findViewById(R.id.edit_login_email);
        final EditText passwordEditText = (EditText) view.findViewById(R.id.edit_login_pwd);

        // Enter on the email field is consumed (returns true) whether or not both fields are
        // filled, so the key has no other effect there.
        userEmailEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    if(!userEmailEditText.getText().toString().equals("") && !passwordEditText.getText().toString().equals("")){
                        ((LinearLayout) view.findViewById(R.id.btn_login)).setBackgroundResource(R.drawable.btn_green_grey);
                        ((LinearLayout) view.findViewById(R.id.btn_login)).setBackgroundResource(R.color.moneybay_green);
                    }
                    return true;
                }
                return false;
            }
        });

        // Returning false leaves the editor action to its default handling after the button colour
        // is updated.
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(!userEmailEditText.getText().toString().equals("") && !passwordEditText.getText().toString().equals("")){
                    ((LinearLayout) view.findViewById(R.id.btn_login)).setBackgroundResource(R.drawable.btn_green_grey);
                    ((LinearLayout) view.findViewById(R.id.btn_login)).setBackgroundResource(R.color.moneybay_green);
                }
                return false;
            }
        });

        // Recomputes the login button background on every edit: both fields non-empty gives the
        // green style, and either field empty goes back to dark grey. The password watcher below
        // does the same, so edits to either field keep the button in step.
        userEmailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!userEmailEditText.getText().toString().equals("") && !passwordEditText.getText().toString().equals("")){
                    ((LinearLayout) view.findViewById(R.id.btn_login)).setBackgroundResource(R.drawable.btn_green_grey);
                    ((LinearLayout) view.findViewById(R.id.btn_login)).setBackgroundResource(R.color.moneybay_green);
                }else {
                    ((LinearLayout) view.findViewById(R.id.btn_login)).setBackgroundResource(R.drawable.btn_dark_grey);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!userEmailEditText.getText().toString().equals("") && !passwordEditText.getText().toString().equals("")){
                    ((LinearLayout) view.findViewById(R.id.btn_login)).setBackgroundResource(R.drawable.btn_green_grey);
                    ((LinearLayout) view.findViewById(R.id.btn_login)).setBackgroundResource(R.color.moneybay_green);
                }else {
                    ((LinearLayout) view.findViewById(R.id.btn_login)).setBackgroundResource(R.drawable.btn_dark_grey);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Unlike the text watchers, this Enter handler only applies the green drawable and never
        // resets it to grey.
        passwordEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if(!userEmailEditText.getText().toString().equals("") && !passwordEditText.getText().toString().equals("")){
                        ((LinearLayout) view.findViewById(R.id.btn_login)).setBackgroundResource(R.drawable.btn_green_grey);
                    }
                    return true;
                }
                return false;
            }
        });

        // Called after all listeners are attached, so the verification alert opens over a working
        // screen.
        showReminderDialog();

        return view;
    }

    /**
     * Shows the pending email-verification alert once and clears the static flag, so a later
     * onCreateView does not show it again.
     */
    private void showReminderDialog(){
        if(showAlertEmailVerify){
            DeviceInfo.showAlertDialog(getActivity(), "Alert", "An email verification link has been sent to your email");
            showAlertEmailVerify = false;
        }

    }

    /**
     * Each call replaces the previous manager; onActivityResult passes results to whichever one is
     * current.
     */
    public void initialSocialConnect(){
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Also creates callbackManager, so the non-Google branch of onActivityResult has a manager
     * even when only Google was used. enableAutoManage ties the client's connection to the host
     * activity's lifecycle and reports connection failures to this fragment.
     */
    public void initialGoogleSocialConnect(){

        initialSocialConnect();
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .enableAutoManage(getActivity(), this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

    }

    @Override
    public void onClick(View v) {

        // The soft keyboard is closed before any button action runs.
        DeviceInfo.exitSoftKeyboard(getActivity(), v);
        switch (v.getId()) {

            case R.id.btn_login_new:
                Intent i = new Intent(getActivity(), RegMobiActivity.class);
                startActivity(i);

                break;
            case R.id.btn_login:
                EditText userEmail = (EditText) view.findViewById(R.id.edit_login_email);
                EditText userPassword = (EditText) view.findViewById(R.id.edit_login_pwd);
                String strMessage = "";
                String strUserEmail = userEmail.getText().toString();
                String strUserPassword = userPassword.getText().toString();
                // The email is checked before the password, so only one message is chosen; any
                // non-empty message shows the alert and skips the network login.
                if(strUserEmail.equals("")){
                    strMessage = "Please insert the email.";
                } else if(userPassword.getText().toString().equals("")){
                    strMessage = "Please insert the password.";
                }

                if(!strMessage.equals("")){
                    DeviceInfo.showAlertDialog(getActivity(), "Alert", "Please enter the correct email address and password.", "OK", new DeviceInfo.DialogListItemsResponse() {
                        @Override
                        public void getPosition(int id, String value) {
                        }
                    });
                }else {

                    // Reached only when both fields are non-empty.
                    userEmailLogin(strUserEmail, strUserPassword);

                }


                break;

            case R.id.btn_fpwd:
                Intent i2 = new Intent(getActivity(), ForgotPwdActivity.class);
                startActivity(i2);

                break;

        }

    }

    /**
     * Second step after a successful email or social login. The progress dialog opened in the
     * first step stays up until this callback dismisses it, on both success and failure. The role
     * is read from LocalData, where the login callback saved it, not from the fetched profile. For
     * example, a saved role of "Seller" posts device details, starts the timer and loads branches;
     * an unlisted role clears all five saved keys and shows a toast, so the user stays on this
     * screen.
     */
    private void getUserProfileData(final String userId) {

        RequestData.getInstance().getUserProfile(userId, new RequestDataCallback() {
            @Override
            public void completedGetUserProfileSuccess(UserModel userProfileModel) {
                MainApplication.getInstance().dismissProgressDialog();

                Gson gson = new Gson();
                // The profile is saved as JSON before the role check, and the default branch
                // blanks it again.
                LocalData.getInstance().saveStringData("key_user_profile", gson.toJson(userProfileModel));

                switch(LocalData.getInstance().loadStringData("key_user_role")) {
                    case "Buyer":
                        DeviceInfo.sendAnalytic("user_action", "user_login");
                        Intent intent = new Intent(getActivity(), DashboardActivityV3.class);
                        // NEW_TASK with CLEAR_TASK removes the login screens from the back stack,
                        // so Back from the dashboard does not return here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        sendDeviceDetails(userId);
                        startSessionTimer();
                        Toast.makeText(getActivity(), "Successfully login", Toast.LENGTH_LONG).show();
                        getActivity().finish();
                        break;
                    case "Merchant":
                    case "Seller":
                    case "Branch":
                    case "Money Changer":
                        sendDeviceDetails(userId);
                        startSessionTimer();
                        getBranchList(userId);
                        break;
                    default:
                        LocalData.getInstance().saveStringData("key_user_profile", "");
                        LocalData.getInstance().saveStringData("key_id", "");
                        LocalData.getInstance().saveStringData("key_email", "");
                        LocalData.getInstance().saveStringData("key_user_role", "");
                        LocalData.getInstance().saveStringData("key_user_access_token", "");
                        Toast.makeText(getActivity(), "For other roles like Super Admin, please login through web site.", Toast.LENGTH_LONG).show();
                        break;
                }

            }

            @Override
            public void completedGetUserProfileFail(Map<String, String> error) {
                MainApplication.getInstance().dismissProgressDialog();
                Toast.makeText(getActivity(), error.get("message"), Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Opens its own progress dialog, because getUserProfileData closed the earlier one before
     * calling this. On success the list is stored both as JSON in LocalData and in the static
     * ConstantData fields, and the first branch in the list becomes the current branch.
     */
    private void getBranchList(String userId){
        MainApplication.getInstance().showProgressDialog(getActivity());
        RequestData.getInstance().getBranchListFromUser(userId, new RequestDataCallback() {
            @Override
            public void completedGetBranchListFromUserSuccess(ArrayList<BranchModel> branchListModel) {
                MainApplication.getInstance().dismissProgressDialog();
                Gson gson = new Gson();
                String strBranchList = gson.toJson(branchListModel);
                LocalData.getInstance().saveStringData("key_user_branch_list", strBranchList);
                ConstantData.UserBranchList = branchListModel;
                ConstantData.CurrentBranch = ConstantData.UserBranchList.get(0);
                DeviceInfo.sendAnalytic("user_action", "user_login");
                Intent intent = new Intent(getActivity(), McMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                Toast.makeText(getActivity(), "Successfully login", Toast.LENGTH_LONG).show();
                getActivity().finish();
            }
            @Override
            public void completedGetBranchListFromUserFail(Map<String, String> error) {
                MainApplication.getInstance().dismissProgressDialog();
                if(error.get("status").equals("4")){
                }
                // Failure clears the same five keys as the unknown-role path and undoes the stored
                // login, but the device details post and the session alarm, already started in
                // getUserProfileData, remain in place.
                LocalData.getInstance().saveStringData("key_user_profile", "");
                LocalData.getInstance().saveStringData("key_id", "");
                LocalData.getInstance().saveStringData("key_email", "");
                LocalData.getInstance().saveStringData("key_user_role", "");
                LocalData.getInstance().saveStringData("key_user_access_token", "");
                Toast.makeText(getActivity(), error.get("message"), Toast.LENGTH_LONG).show();
            }
        });
    }

    // The login time is kept, and AlarmManagerReceiver asks for a new login when the session times out.
    private void startSessionTimer(){
        // The saved login time and the alarm time share this single timestamp. For example, a
        // login at time t schedules the alarm for t + 86,400,000.
        long loginTime = System.currentTimeMillis();
        LocalData.getInstance().saveLongData(LocalData.KEY_USER_TIME_LOGIN, loginTime);
        Intent alarm = new Intent(getActivity(), AlarmManagerReceiver.class);
        // A fixed request code of 0 with FLAG_UPDATE_CURRENT makes each login reuse the same
        // PendingIntent, so AlarmManager.set replaces any earlier session alarm instead of adding
        // another. FLAG_IMMUTABLE is required for PendingIntents on recent Android releases.
        PendingIntent pendingAlarm = PendingIntent.getBroadcast(getActivity(), 0, alarm, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, loginTime + SESSION_TIMEOUT_MS, pendingAlarm);
    }

    /**
     * Posts the user id, a device UUID, the manufacturer, the model and the token stored under
     * key_firebase_reg_id_token. Both callbacks are empty, so the result has no effect on the
     * login flow.
     */
    private void sendDeviceDetails(String userId){

        DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(getActivity());
        String deviceUuid = deviceUuidFactory.getDeviceUuid();
        Map<String, String> post = new HashMap<>();
        post.put("user_id", userId);
        post.put("device_id", deviceUuid);
        post.put("brand", Build.MANUFACTURER);
        post.put("model", Build.MODEL);

        post.put("reg_token", LocalData.getInstance().loadStringData("key_firebase_reg_id_token"));


        RequestData.getInstance().postDeviceDetails(post, new RequestDataCallback() {
            @Override
            public void completedPostDeviceDetailsSuccess(String message) {
            }

            @Override
            public void completedPostDeviceDetailsFail(Map<String, String> error) {
            }
        });

    }

    /**
     * First step of the email login; the progress dialog is dismissed here only on failure, and on
     * success it stays open until getUserProfileData's callback.
     */
    private void userEmailLogin(String email, String password){

        MainApplication.getInstance().showProgressDialog(getActivity());

        Map<String, String> post = new HashMap<>();
        // Concatenating with "" turns a null into the text "null" instead of passing null into the
        // map.
        post.put("email", email + "");
        post.put("password", password + "");

        RequestData.getInstance().postUserEmailLogin(post, new RequestDataCallback() {
            @Override
            public void completedPostUserEmailLoginSuccess(Map<String, String> message) {
                LocalData.getInstance().saveStringData("key_id", message.get("id"));
                LocalData.getInstance().saveStringData("key_email", message.get("email"));
                LocalData.getInstance().saveStringData("key_user_access_token", message.get("access_token"));
                // The saved role is what getUserProfileData later switches on.
                LocalData.getInstance().saveStringData("key_user_role", message.get("user_role"));

                getUserProfileData(message.get("id"));

            }

            @Override
            public void completedPostUserEmailLoginFail(Map<String, String> error) {
                MainApplication.getInstance().dismissProgressDialog();
                Toast.makeText(getActivity(), error.get("message"), Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Only closes the progress dialog; the sign-in itself continues through the intent started in
     * signIn.
     */
    @Override
    public void onConnected(Bundle connectionHint){
        DeviceInfo.prtlg("onConnected");
        MainApplication.getInstance().dismissProgressDialog();
    }

    /**
     * Reconnects right away on the same shared client.
     */
    @Override
    public void onConnectionSuspended(int cause)
    {
        MainApplication.getInstance().dismissProgressDialog();
        mGoogleApiClient.connect();
    }

    /**
     * The result is kept only while no resolution is running, so a failure reported during a
     * resolution does not start another one.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
        DeviceInfo.prtlg("onConnectionFailed");
        MainApplication.getInstance().dismissProgressDialog();
        if (!mIntentInProgress)
        {
            mConnectionResult = result;

            if (mSignInClicked)
                resolveSignInError();
        }
    }

    /**
     * Does nothing when the failure has no resolution. The resolution is started from the host
     * activity with RC_SIGN_IN; if starting it throws, the in-progress flag is cleared and the
     * client tries to connect again.
     */
    private void resolveSignInError()
    {
        if (mConnectionResult.hasResolution())
        {
            try
            {
                mIntentInProgress = true;
                getActivity().startIntentSenderForResult(mConnectionResult
                        .getResolution().getIntentSender(), RC_SIGN_IN, null, 0, 0,
                        0);
            }
            catch (IntentSender.SendIntentException e)
            {
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        }
    }

    /**
     * RC_SIGN_IN results are parsed as Google sign-in; every other request code goes to the
     * Facebook callback manager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN)
        {
            Log.d("OnActivity","In");
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
        else
        {
            callbackManager.onActivityResult(requestCode,resultCode, data);
            // Logs out of the Facebook SDK after the result has been passed on. The Graph request
            // that onSuccess starts already holds the access token, and the next Facebook press
            // starts from a fresh login.
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Dismisses the progress dialog and ignores any error from doing so. On success it copies the
     * account's photo, email and names into the static UserModel fields and starts the server
     * login by email. On failure nothing else happens, and the user stays on this screen.
     */
    private void handleSignInResult(GoogleSignInResult result) {

        Log.d("TAG", "handleSignInResult:" + result.isSuccess());
        try{
            MainApplication.getInstance().dismissProgressDialog();
        }catch (Throwable e){}
        if (result.isSuccess()) {
            // Signed in successfully
            GoogleSignInAccount acct = result.getSignInAccount();
            String profilePic ="";
            try{
                // getPhotoUrl can be null for accounts without a photo; the exception is caught
                // and the avatar stays "".
                profilePic = acct.getPhotoUrl().toString();
            }catch (Throwable e){}

            UserModel.SocialAvatar = profilePic;
            UserModel.SocialEmail = acct.getEmail();
            UserModel.SocialFirstname = acct.getGivenName();
            UserModel.SocialLastname = acct.getFamilyName();

            try{
                Log.d("Google.email",acct.getEmail());
                Log.d("Google.name", "" + acct.getFamilyName());
                // The family name goes in as the second argument; emailSocialLogin sends only the
                // email to the server.
                emailSocialLogin(acct.getEmail(), acct.getFamilyName());
            }catch (Throwable e)
            {
            }
        }
    }

    /**
     * Requires mGoogleApiClient to be built first, which the Google button's click handler does by
     * calling initialGoogleSocialConnect before this.
     */
    private void signIn() {
        MainApplication.getInstance().showProgressDialog(getActivity());
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Starts the Facebook login and then registers the callback on the current callbackManager;
     * the callback runs when onActivityResult passes the result to that manager.
     */
    private void onClickFacebook()
    {
        MainApplication.getInstance().showProgressDialog(getActivity());
        LoginManager.getInstance().logInWithReadPermissions(this,Arrays.asList("public_profile, email"));
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(
                                            JSONObject object,
                                            GraphResponse response) {
                                        try{
                                            MainApplication.getInstance().dismissProgressDialog();
                                        }catch (Throwable e){}
                                        try
                                        {
                                            // Facebook's "name" fills both the first and last name
                                            // fields.
                                            UserModel.SocialAvatar = "https://graph.facebook.com/" + object.getString("id") + "/picture?type=large";
                                            UserModel.SocialEmail = object.getString("email");
                                            UserModel.SocialLastname = object.getString("name");
                                            UserModel.SocialFirstname = object.getString("name");

                                            try
                                            {
                                                // If the response lacks the id, email or name
                                                // fields, getString throws before this call, the
                                                // error is only printed, and no server login
                                                // happens; the progress dialog has already been
                                                // closed.
                                                emailSocialLogin(object.getString("email"), object.getString("name"));

                                            }
                                            catch (Exception e){
                                                e.printStackTrace();
                                            }

                                        }
                                        catch (Throwable e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        // Limits the profile request to the id, name and email fields that the
                        // callback reads.
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id, name, email");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        MainApplication.getInstance().dismissProgressDialog();
                        // The Cancel and Error toasts use the application context instead of
                        // getActivity().
                        Toast.makeText(MainApplication.getInstance(), "Facebook Cancel....", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        MainApplication.getInstance().dismissProgressDialog();
                        Toast.makeText(MainApplication.getInstance(), "Unable to connect to Facebook", Toast.LENGTH_LONG).show();
                    }
                });
    }


    /**
     * Starts the server social login with the email only. Success follows the same path as the
     * email login: save the four keys, then fetch the profile. A failure named "Not Found" with
     * status "404" opens member registration, and the UserModel social fields filled in before
     * this call are still set at that point.
     */
    private void emailSocialLogin(String email, String socialAuthToken){

        MainApplication.getInstance().showProgressDialog(getActivity());

        RequestData.getInstance().postSocialEmailLogin(email, new RequestDataCallback() {
            @Override
            public void completedPostSocialEmailLoginSuccess(Map<String, String> message) {


                LocalData.getInstance().saveStringData("key_id", message.get("id"));
                LocalData.getInstance().saveStringData("key_email", message.get("email"));
                LocalData.getInstance().saveStringData("key_user_access_token", message.get("access_token"));
                LocalData.getInstance().saveStringData("key_user_role", message.get("user_role"));

                getUserProfileData(message.get("id"));

            }

            @Override
            public void completedPostSocialEmailLoginFail(Map<String, String> error) {

                MainApplication.getInstance().dismissProgressDialog();

                String name = error.get("name");
                String status = error.get("status");

                if(name.equals("Not Found") && status.equals("404")){
                    Toast.makeText(getActivity(), "This account has not been registered.\nYou will be redirected to member registration.", Toast.LENGTH_LONG).show();
                    Intent i = new Intent(getActivity(), RegMobiActivity.class);
                    startActivity(i);
                }else {
                    // Any other failure shows the server's message, and the user stays on this
                    // screen.
                    Toast.makeText(getActivity(), error.get("message"), Toast.LENGTH_LONG).show();

                }

            }
        });

    }

}
