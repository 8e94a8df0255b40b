/*
 * Shows the signed-in user's profile and sends edits, OCR results, an ID photo and a new avatar to
 * the server through RequestData. The profile is kept as Gson JSON in LocalData under
 * "key_user_profile". Most methods read it into a UserModel for the user id and saved fields, and
 * each successful profile update fetches the profile again and writes it back there. OCR values
 * arrive in static UserModel fields. When all three OCR flags are set, onResume copies them into
 * the form, posts them, uploads the front IC image and resets the flags. Leaving by back or the
 * exit arrow needs a non-empty name and IC, and onDestroy posts the current form without a prompt.
 */
package org.app.mbooster.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.tlslaj.nativeweb.R;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.app.mbooster.MainApplication;
import org.app.mbooster.activities.xendity.XendityActivity;
import org.app.mbooster.data.DeviceInfo;
import org.app.mbooster.data.LocalData;
import org.app.mbooster.data.PermissionRequest;
import org.app.mbooster.data.RequestData;
import org.app.mbooster.data.RequestDataCallback;
import org.app.mbooster.fragment.NavigationDrawerFragment;
import org.app.mbooster.model.CountryModel;
import org.app.mbooster.model.UserModel;
import org.app.mbooster.util.ConstantFunction;

/**
 * Profile screen with a collapsing header, editable profile fields, a KYC status area and an
 * avatar picker fed by camera or gallery results.
 */
public class MyProfilesActivityV2 extends AppCompatActivity {
    /**
     * Set to the current instance in onCreate and not cleared in onDestroy, so it keeps pointing
     * at the last created screen.
     */
    public static MyProfilesActivityV2 myProfilesActivityV2;

    private CollapsingToolbarLayout collapsingToolbar;
    /**
     * Filled in onCreate from ConstantFunction.getCountryList(). updateAllUserProfile scans it to
     * turn a country name into an id, so it must be set before any profile update runs.
     */
    private ArrayList<CountryModel> countryArray;
    Toolbar toolbar;

    private ImageView profileImg;
    /**
     * Request codes passed to startActivityForResult in selectImage and matched in
     * onActivityResult to tell a camera result from a gallery result.
     */
    private static int RESULT_LOAD_CAMERA_IMG = 1;
    private static int RESULT_LOAD_GALLERY_IMG = 2;
    /**
     * Replaced by encodeAndCompressImage with a JPEG data URI. updateProfileImage sends whatever
     * is here as "avatar", so the encode step has to run first.
     */
    private String profileAvatarImgString = "<avatar>";

    private EditText nameET, idET;
    private LinearLayout btnUploadImg;

    /**
     * isDoneKyc becomes true when the KYC status request succeeds and false when it fails. While
     * showAlert is true, tapping the upload button shows the contact dialog instead of opening
     * XendityActivity.
     */
    public boolean isDoneKyc=false;
    public boolean showAlert =false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; window features can't be requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_myprofilev2);

        // Published before init and the listeners are wired, so code holding the static reference
        // sees this screen from creation onward.
        myProfilesActivityV2 = this;

        // Sets up the toolbar and collapsing header before the fields below are looked up.
        init();

        EditText icNumET = (EditText)findViewById(R.id.txt_myprofile_icnum_value);

        nameET = (EditText)findViewById(R.id.txt_myprofile_fullname_value);
        idET = (EditText)findViewById(R.id.txt_myprofile_icnum_value);
        // The IC field upper-cases typed letters. nameET and idET both point at views looked up
        // here.
        icNumET.setFilters(new InputFilter[]{new InputFilter.AllCaps()});


        btnUploadImg = (LinearLayout)findViewById(R.id.btn_upload_id);

        findViewById(R.id.txt_myprofile_rating).setVisibility(View.GONE);
        findViewById(R.id.btn_myprofile_rating).setVisibility(View.GONE);


        // local data - load profile data
        try {
            Gson gson = new Gson();
            // An empty string means no saved profile, and then the fields stay as the layout left
            // them. Any exception from parsing or a missing field is caught below.
            String userModelString = LocalData.getInstance().loadStringData("key_user_profile");
            if (!userModelString.equals("")) {
                UserModel userModel = gson.fromJson(userModelString, UserModel.class);

                // Name and IC stay editable only while the saved value is empty. Any non-empty
                // value locks the field against focus, but it still takes clicks, and the click
                // listeners show the contact alert.
                nameET.setFocusable(userModel.firstName.equals(""));
                nameET.setClickable(true);
                idET.setFocusable(userModel.ic.equals(""));
                idET.setClickable(true);


                nameET.setText(userModel.firstName);
                idET.setText(userModel.ic);
                ((EditText) findViewById(R.id.txt_myprofile_location_value)).setText( userModel.address1 != null ?userModel.address1 : "");
                ((EditText) findViewById(R.id.txt_myprofile_email_value)).setText(userModel.email);
                ((EditText) findViewById(R.id.txt_myprofile_contact_value)).setText(userModel.mobileNo);

            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        // Reads the saved profile again on each click instead of the field text, so the alert
        // follows the stored firstName, not what is on screen.
        nameET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String userModelString = LocalData.getInstance().loadStringData("key_user_profile");
                if (!userModelString.equals("")) {
                    Gson gson = new Gson();
                    UserModel userModel = gson.fromJson(userModelString, UserModel.class);
                    if(!userModel.firstName.equalsIgnoreCase("")) showAlertMsg();

                }
            }
        });

        // Same check as the name field, but keyed on the stored IC value.
        idET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String userModelString = LocalData.getInstance().loadStringData("key_user_profile");
                if (!userModelString.equals("")) {
                    Gson gson = new Gson();
                    UserModel userModel = gson.fromJson(userModelString, UserModel.class);
                    if(!userModel.ic.equalsIgnoreCase("")) showAlertMsg();
                }
            }
        });

        // Clears the booking-page flag before opening the upload dialog. Only position 1 opens
        // XendityActivity; any other selection does nothing here.
        findViewById(R.id.btn_img_warning).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceInfo.fromBookingPage=false;
                DeviceInfo.showUploadIDDialog(MyProfilesActivityV2.this,new DeviceInfo.DialogListItemsResponse() {
                    @Override
                    public void getPosition(int positionSelected, String callback) {
                        if (positionSelected==1){
                            Intent intent = new Intent(MyProfilesActivityV2.this,XendityActivity.class);
                            startActivity(intent);
                        }

                    }
                });
            }
        });

        btnUploadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When showAlert is set, the user gets the contact dialog and is not taken to the
                // ID upload screen.
                if (showAlert) showAlert();
                else {
                    Intent intent = new Intent(MyProfilesActivityV2.this,XendityActivity.class);
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.arrow_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = ((EditText) findViewById(R.id.txt_myprofile_fullname_value)).getText().toString();
                String ic = ((EditText) findViewById(R.id.txt_myprofile_icnum_value)).getText().toString();

                // Same rule as onBackPressed. Trimming means a field that holds only spaces counts
                // as empty, and the screen stays open.
                if(name.trim().equals("") || ic.trim().equals("")) {
                    Toast.makeText(MyProfilesActivityV2.this, "Name and IC or Password No cannot be empty!", Toast.LENGTH_LONG).show();
                    return;
                }
                MyProfilesActivityV2.this.finish();
            }
        });

        // load country list
        countryArray = ConstantFunction.getCountryList();

        // upload img
        profileImg = (ImageView)findViewById(R.id.im_header2);

        findViewById(R.id.img_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });

        // The social avatar is loaded only when it starts with "http". Any exception, for example
        // a null value, is swallowed and the layout's image stays.
        try {

            if (UserModel.SocialAvatar.startsWith("http")) {
                Picasso.with(this).load(UserModel.SocialAvatar).into((ImageView)findViewById(R.id.im_header2));
            }
        } catch (Throwable throwable) { }

        // Fetches KYC status behind a progress dialog, then asks for storage permission. The
        // gallery branch of onActivityResult reads a file path.
        getUserKycStatus(true);
        PermissionRequest.askForUserPermission(this, PermissionRequest.PermissionGroup.STORAGE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the soft keyboard each time the screen comes back, for example on return from the
        // camera, gallery or ID screens.
        try{
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getRootView().getWindowToken(), 0);
        }catch (Throwable tx){}

        try{

            // Fills the form from OCR values when all three flags are set. updateUserData repeats
            // the same check, and it is the step that sends the values and resets the flags.
            if (UserModel.sts_ocrFullName && UserModel.sts_ocrIC && UserModel.sts_ocrAddress) {
                setMyProfile();
            }
        }catch (Throwable t){}

        // push OCR results to the server when available
        updateUserData();
    }

    /**
     * Neutral-button dialog shown when a locked name or IC field is tapped. It only dismisses.
     */
    private void showAlertMsg(){
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Alert");
        String strMsg = "Please contact support@company.example to change name or IC and Passport.";
        alertDialog.setMessage(strMsg);
        alertDialog.setButton(android.app.AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Runs only when name, IC and address OCR all succeeded. The full name goes out as both fname
     * and lname. Dashes are stripped from the IC, for example "12-34" becomes "1234", and newlines
     * are stripped from the postcode.
     */
    public void updateUserData() {
        try {
            if (UserModel.sts_ocrFullName && UserModel.sts_ocrIC && UserModel.sts_ocrAddress) {

                setMyProfile();

                try {
                    // update all profile
                    updateAllUserProfile(UserModel.ocrCountry, UserModel.ocrGender, UserModel.ocrDOB, UserModel.ocrFullName, UserModel.ocrFullName, UserModel.ocrAddress, UserModel.ocrIC.replaceAll("-", ""),
                            UserModel.ocrType, UserModel.ocrPostcode.replaceAll("\n", ""), UserModel.ocrState, UserModel.ocrCity);

                    // The front IC bitmap is compressed, encoded and uploaded with no progress
                    // dialog. When it is null, only the profile fields are sent.
                    if (UserModel.ocrFrontIc!=null){
                        // upload front ic photo
                        String frontImgStr = DeviceInfo.encodeCompressImage(UserModel.ocrFrontIc);
                        uploadIcImg(frontImgStr,false);
                    }

                } catch (Throwable t) {

                }
                // Sits outside the inner try, so the OCR flags are reset even if the update or
                // upload threw. The same OCR data is not sent again on the next resume.
                UserModel.resetCheckingOCR();
            }
        } catch (Throwable t) {

        }
    }


    /**
     * Shown from the upload button while showAlert is set. It only dismisses.
     */
    private void showAlert(){
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Alert");
        String strMsg = "Please contact support@company.example to change eKYC.";
        alertDialog.setMessage(strMsg);
        alertDialog.setButton(android.app.AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }
    /**
     * Asks the server for the KYC status of the stored "key_id". When show_dialog is false, as
     * after an IC upload, no progress dialog opens, but the callbacks still dismiss one.
     */
    private void getUserKycStatus(boolean show_dialog){
        if (show_dialog) MainApplication.getInstance().showProgressDialog(MyProfilesActivityV2.this);

        String id = LocalData.getInstance().loadStringData("key_id");
        RequestData.getInstance().getMcViewUserKyc(id, new RequestDataCallback() {
            @Override
            public void completedGetMcViewUserKycSuccess(Map<String, String> map) {
                MainApplication.getInstance().dismissProgressDialog();
                isDoneKyc =true;
                // Turns upload off for status "0". Status "1" turns it off again below, so upload
                // stays enabled only for other status values.
                btnUploadImg.setEnabled(!map.get("status").equalsIgnoreCase("0"));

                // "1" means KYC is complete. Labels and icons switch to the verified state and the
                // warning button is hidden.
                if (map.get("status").equalsIgnoreCase("1")){
                    ((TextView)findViewById(R.id.txt_myprofile_uploadid)).setText("KYC Completed\nID Uploaded");
                    ((TextView)findViewById(R.id.txt_myprofile_uploadid)).setTextColor(getResources().getColor(R.color.moneybay_green));
                    ((TextView)findViewById(R.id.txt_myprofile_tranxlimit)).setTextColor(getResources().getColor(R.color.moneybay_green));
                    ((TextView)findViewById(R.id.txt_myprofile_tranxlimit)).setText("ID Verified");
                    findViewById(R.id.btn_img_warning).setVisibility(View.GONE);
                    ((ImageView)findViewById(R.id.img_profile_kyc)).setImageResource(R.drawable.badge);
                    ((ImageView)findViewById(R.id.img_profile_limit)).setImageResource(R.drawable.notes_green);
                    btnUploadImg.setEnabled(false);
                }

                else if (map.get("status").equalsIgnoreCase("0")){
                    findViewById(R.id.btn_img_warning).setVisibility(View.GONE);

                    ((TextView)findViewById(R.id.txt_myprofile_tranxlimit)).setText("ID Verification Pending Approval");
                    Toast.makeText(MyProfilesActivityV2.this, "Pending for approval to unlock the transaction limit", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void completedGetMcViewUserKycFail(Map<String, String> map) {
                // On failure the labels and button keep their layout defaults.
                isDoneKyc =false;
                MainApplication.getInstance().dismissProgressDialog();
            }
        });
    }

    /**
     * Posts the encoded IC image with branch_id "0" and the stored user id. Nothing is sent when
     * no profile is saved. On success the KYC status is fetched again without a dialog, so the
     * labels show the new state.
     */
    private void uploadIcImg(String encodedIcImg,boolean showDialog) {
        try{
            Gson gson = new Gson();
            String userModelString = LocalData.getInstance().loadStringData("key_user_profile");
            if (!userModelString.equals("")) {
                UserModel userModel = gson.fromJson(userModelString, UserModel.class);
                Map<String,String> param = new HashMap<>();
                param.put("branch_id","0");
                param.put("user_id",userModel.id);
                param.put("file",encodedIcImg);
                if (showDialog) MainApplication.getInstance().showProgressDialog(MyProfilesActivityV2.this);
                RequestData.getInstance().postMcIcImg(param, new RequestDataCallback() {
                    @Override
                    public void completedPostMcImgSuccess(Map<String, String> map) {
                        MainApplication.getInstance().dismissProgressDialog();
                        Toast.makeText(MyProfilesActivityV2.this, "Successfully upload the images.", Toast.LENGTH_LONG).show();
                        getUserKycStatus(false);
                    }

                    @Override
                    public void completedPostMcImgFail(Map<String, String> map) {
                        MainApplication.getInstance().dismissProgressDialog();
                        Toast.makeText(MyProfilesActivityV2.this, map.get("message"), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }catch (Throwable t){}
    }

    /**
     * Back does nothing until both name and IC are non-empty after trimming.
     */
    @Override
    public void onBackPressed() {
        String name = ((EditText) findViewById(R.id.txt_myprofile_fullname_value)).getText().toString();
        String ic = ((EditText) findViewById(R.id.txt_myprofile_icnum_value)).getText().toString();

        if(name.trim().equals("") || ic.trim().equals("")) {
            Toast.makeText(MyProfilesActivityV2.this, "Name and IC or Password No cannot be empty!", Toast.LENGTH_LONG).show();
            return;
        }
        super.onBackPressed();
    }

    /**
     * super.onDestroy runs first. Then the current form is posted and the drawer header gets the
     * name. Any exception from the drawer update, such as a missing drawer instance, is ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        silentlyUpdateUserProfile();

        try {
            NavigationDrawerFragment.navigationDrawerFragmentInstance.updateProfileName(((EditText) findViewById(R.id.txt_myprofile_fullname_value)).getText() + "");
        } catch (Throwable tx) {}

    }

    /**
     * Passes empty country, gender, date of birth, ID type and postcode, so updateAllUserProfile
     * leaves country_id, gender and dob out and takes its manual IC branch. State and city are
     * looked up from the address text through UserModel.checkStateList and checkCityList.
     */
    private void silentlyUpdateUserProfile() {
        try {
            // SILENTLY UPDATE USER PROFILE
            updateAllUserProfile("", "", "", ((EditText) findViewById(R.id.txt_myprofile_fullname_value)).getText() + "",

                    ((EditText) findViewById(R.id.txt_myprofile_fullname_value)).getText() + "",

                    ((EditText) findViewById(R.id.txt_myprofile_location_value)).getText() + "",

                    (((EditText) findViewById(R.id.txt_myprofile_icnum_value)).getText() + "").replaceAll("-", ""),
                    "",
                    "",
                    UserModel.checkStateList(((EditText) findViewById(R.id.txt_myprofile_location_value)).getText() + ""),
                    UserModel.checkCityList(((EditText) findViewById(R.id.txt_myprofile_location_value)).getText() + ""));
        } catch (Throwable t) {}
    }

    /**
     * Fetches the profile from the server and overwrites "key_user_profile". Later reads by
     * setMyProfile, the click listeners and the next update then see server values. On failure the
     * local copy stays and the name and message are shown.
     */
    private void getUserProfileData(String uID, boolean isWillShowSuccessMsg) {
        MainApplication.getInstance().showProgressDialog(MyProfilesActivityV2.this);
        RequestData.getInstance().getUserProfile(uID, new RequestDataCallback() {
            @Override
            public void completedGetUserProfileSuccess(UserModel responseJsonModel) {
                MainApplication.getInstance().dismissProgressDialog();

                Gson gson = new Gson();
                LocalData.getInstance().saveStringData("key_user_profile", gson.toJson(responseJsonModel));
            }

            @Override
            public void completedGetUserProfileFail(Map<String, String> responseMsg) {
                MainApplication.getInstance().dismissProgressDialog();
                Toast.makeText(MyProfilesActivityV2.this, responseMsg.get("name") + "\n" + responseMsg.get("message"), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds the profile update map from the stored id and the arguments and posts it. Nothing is
     * sent when no profile is saved. On success the profile is fetched again so local storage
     * matches the server.
     */
    public void updateAllUserProfile(String paramcountry, String paramgender, String dob, String name, String paramdisplayname, String address, String IC,
                                     String idType, String postcode, String state, String city) {
        try{
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getRootView().getWindowToken(), 0);
        }catch (Throwable tx){}

        try {
            Gson gson = new Gson();
            String userModelString = LocalData.getInstance().loadStringData("key_user_profile");
            if (!userModelString.equals("")) {
                final UserModel userModel = gson.fromJson(userModelString, UserModel.class);
                Map<String, String> paramString = new HashMap<>();
                // get country id from name
                String countryId = null;
                // Matches without regard to case and keeps the first match. An empty or unknown
                // name leaves countryId null, so country_id is not sent.
                for (CountryModel countryModel : countryArray) {
                    if (countryModel.name.equalsIgnoreCase(paramcountry)) {
                        countryId = countryModel.id;
                        break;
                    }
                }

                // Gender is sent lowercased. An empty value is left out below.
                String paramgenderSend = paramgender.toLowerCase();


                paramString.put("id", userModel.id);
                paramString.put("fname", name);
                paramString.put("lname", paramdisplayname);
                // Country, gender and date of birth are sent only when the OCR read them.
                if (countryId != null) {
                    paramString.put("country_id", countryId);
                }
                if (!paramgenderSend.equalsIgnoreCase("")) {
                    paramString.put("gender", paramgenderSend);
                }
                if (!dob.equalsIgnoreCase("")) {
                    paramString.put("dob", dob);
                }


                paramString.put("address_1", address);

                // With a city, address_2 is built from the parts. The silent update passes an
                // empty postcode and country, which gives " City State " with outer spaces.
                // Without a city, the stored address_2 and city are sent back unchanged.
                if (!city.equalsIgnoreCase("")) {
                    paramString.put("address_2", postcode + " " + city + " " + state + " " + paramcountry);
                    paramString.put("city", city);

                } else {
                    paramString.put("address_2", userModel.address2);
                    paramString.put("city", userModel.city);

                }


                // An OCR type of "PASSPORT", in any letter case, sends the number as passport. Any
                // other non-empty type sends it as ic, with dashes removed.
                if (!idType.equalsIgnoreCase("")){

                    if (idType.toUpperCase().equalsIgnoreCase("PASSPORT")) {
                        paramString.put("passport", IC.replaceAll("-", ""));
                    } else {
                        paramString.put("ic", IC.replaceAll("-", ""));
                    }
                }
                else {// update manually
                    // A typed IC is sent as given; both callers already strip dashes. An empty IC
                    // sends back the stored passport and IC, each only if non-empty.
                    if (!IC.equalsIgnoreCase("")){
                        paramString.put("ic", IC );
                    }else {
                        if (!userModel.passport.equalsIgnoreCase("")){
                            paramString.put("passport", userModel.passport);
                        }

                        if (!userModel.ic.equalsIgnoreCase("")) {
                            paramString.put("ic", userModel.ic);
                        }
                    }

                }


                // The dialog is dismissed in both callbacks. On success, getUserProfileData opens
                // a second dialog for the refresh.
                MainApplication.getInstance().showProgressDialog(this);
                ConstantFunction.shlg("paramstring === " + paramString.toString());
                RequestData.getInstance().postUserProfileUpdate(paramString, new RequestDataCallback() {
                    @Override
                    public void completedPostUserProfileUpdateSuccess(Map<String, String> responseMsg) {
                        MainApplication.getInstance().dismissProgressDialog();
                        Toast.makeText(MyProfilesActivityV2.this, "Update successfully.", Toast.LENGTH_LONG).show();

                        // update user profile data
                        getUserProfileData(userModel.id, true);
                    }

                    @Override
                    public void completedPostUserProfileUpdateFail(Map<String, String> responseMsg) {
                        MainApplication.getInstance().dismissProgressDialog();
                        Toast.makeText(MyProfilesActivityV2.this, responseMsg.get("message"), Toast.LENGTH_LONG).show();
                    }
                });
            }
        } catch (Throwable throwable) {}
    }

    /**
     * Name, IC and address come from the static OCR fields. Email and contact come from the saved
     * profile, and nothing is set when no profile is saved.
     */
    public void setMyProfile(){
        try {
            Gson gson = new Gson();
            String userModelString = LocalData.getInstance().loadStringData("key_user_profile");
            if (!userModelString.equals("")) {
                UserModel userModel = gson.fromJson(userModelString, UserModel.class);

                ((EditText) findViewById(R.id.txt_myprofile_fullname_value)).setText(UserModel.ocrFullName);
                ((EditText) findViewById(R.id.txt_myprofile_icnum_value)).setText(UserModel.ocrIC);
                ((EditText) findViewById(R.id.txt_myprofile_location_value)).setText(UserModel.ocrAddress);
                ((EditText) findViewById(R.id.txt_myprofile_email_value)).setText(userModel.email);
                ((EditText) findViewById(R.id.txt_myprofile_contact_value)).setText(userModel.mobileNo);
            }

        }catch (Throwable t){}
    }
    /**
     * Colors the collapsed toolbar scrim and sets its title style. The offset listener keeps the
     * title empty in both states.
     */
    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.moneybay_green));
        collapsingToolbar.setCollapsedTitleTextAppearance(R.style.collapsedappbar);

        final CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle("");

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        appBarLayout.setExpanded(true);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = true;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // The total scroll range is measured once, on the first callback, and reused after
                // that. Fully collapsed means range plus offset is zero: with a range of 300, an
                // offset of -300 gives 0.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                DeviceInfo.prtlg("range " + scrollRange + " vs " + verticalOffset + " (" + (scrollRange + verticalOffset) + ")");
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbarLayout.setTitle("");
                    isShow = true;
                } else {
                    collapsingToolbarLayout.setTitle("");
                    isShow = false;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DeviceInfo.prtlg("Result Code " + resultCode + " Request " + requestCode);


        // Only successful results are handled; a cancelled picker or camera changes nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_LOAD_CAMERA_IMG) {
                try {
                    // The camera intent has no output URI, so the result holds only a small
                    // thumbnail bitmap in the "data" extra. It is shown in the header and drawer,
                    // encoded, and posted.
                    Bitmap photo = (Bitmap) data.getExtras().get("data");

                    profileImg.setImageBitmap(photo);

                    ((ImageView)findViewById(R.id.imageview_drawer_profile2)).setImageBitmap(photo);

                    encodeAndCompressImage(photo);
                    updateProfileImage();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            } else if (requestCode == RESULT_LOAD_GALLERY_IMG) {
                // process image

                Uri selectedImage = data.getData();
                // Resolves a file path through the MediaStore DATA column, then re-encodes it as
                // JPEG at quality 100 via Compressor before decoding. A provider that gives no path
                // (a cloud or document provider, or a null DATA column) is decoded from its stream.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);

                String picturePath = null;
                if (cursor != null) {
                    // Only the first row is read. Its DATA column gives the file path, or null
                    // when the provider has none.
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    picturePath = cursor.getString(columnIndex);
                    cursor.close();
                }

                Bitmap bitmap;
                if (picturePath != null) {
                    File imageFile = new File(picturePath);
                    // Quality 100 means this step re-encodes the file as JPEG. The size reduction
                    // comes later, at quality 50, in encodeAndCompressImage.
                    File compressedImageFile = new Compressor.Builder(this)
                            .setQuality(100)
                            .setCompressFormat(Bitmap.CompressFormat.JPEG)
                            .build()
                            .compressToFile(imageFile);

                    bitmap = BitmapFactory.decodeFile(compressedImageFile.getPath());
                } else {
                    // The stream is closed automatically. On an IOException the image is dropped
                    // and neither the views nor the server are updated.
                    try (InputStream imageStream = getContentResolver().openInputStream(selectedImage)) {
                        bitmap = BitmapFactory.decodeStream(imageStream);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                }

                profileImg.setImageBitmap(bitmap);

                ((ImageView)findViewById(R.id.imageview_drawer_profile2)).setImageBitmap(bitmap);


                // Encode first so updateProfileImage sends the new avatar and not the previous
                // one.
                encodeAndCompressImage(bitmap);
                updateProfileImage();
            }
            else if (requestCode==DeviceInfo.RESULT_UPLOAD_ID){
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                photo =DeviceInfo.resize(photo,300,300);
                DeviceInfo.prtlg("image width "+photo.getWidth()+" "+photo.getHeight());

            }
        }
    }

    /**
     * Each choice is matched by its label text, so a changed label must also be changed in the
     * comparisons. The result comes back through onActivityResult.
     */
    private void selectImage() {
        final CharSequence[] options = { "Take Photo", "Gallery"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Upload the profile picture using...");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo")) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(takePictureIntent, RESULT_LOAD_CAMERA_IMG);
                } else if (options[item].equals("Gallery")) {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(photoPickerIntent, RESULT_LOAD_GALLERY_IMG);
                }
            }
        });
        builder.show();
    }

    /**
     * Compresses to JPEG at quality 50 and Base64-encodes with DEFAULT flags, which wrap the
     * output with line breaks. The result gets a data URI prefix and is stored in
     * profileAvatarImgString.
     */
    private void encodeAndCompressImage(Bitmap bMap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bMap.compress(Bitmap.CompressFormat.JPEG, 50, bos);//compress the original bitmap
        byte[] bb = bos.toByteArray();
        String encodeFileString = Base64.encodeToString(bb, Base64.DEFAULT);

        profileAvatarImgString = "data:image/jpeg;base64," + encodeFileString;
    }

    /**
     * Same encoding as encodeAndCompressImage, but the data URI is returned instead of stored.
     */
    private String encodeCompressImage(Bitmap bMap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bMap.compress(Bitmap.CompressFormat.JPEG, 50, bos);//compress the original bitmap
        byte[] bb = bos.toByteArray();
        String encodeFileString = Base64.encodeToString(bb, Base64.DEFAULT);

        return "data:image/jpeg;base64," + encodeFileString;
    }

    /**
     * Like encodeAndCompressImage but at JPEG quality 100, which gives a larger string in
     * profileAvatarImgString.
     */
    private void encodeImage(Bitmap bMap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bMap.compress(Bitmap.CompressFormat.JPEG, 100, bos);//compress the original bitmap
        byte[] bb = bos.toByteArray();
        String encodeFileString = Base64.encodeToString(bb, Base64.DEFAULT);

        profileAvatarImgString = "data:image/jpeg;base64," + encodeFileString;
    }

    /**
     * Sends only the id and avatar fields. On success the profile is fetched again and a toast
     * shows. On failure the dialog is only dismissed and no message appears.
     */
    private void updateProfileImage() {
        try {
            Gson gson = new Gson();
            String userModelString = LocalData.getInstance().loadStringData("key_user_profile");
            if (!userModelString.equals("")) {
                final UserModel userModel = gson.fromJson(userModelString, UserModel.class);
                Map<String, String> paramString = new HashMap<>();
                paramString.put("id", userModel.id);
                paramString.put("avatar", profileAvatarImgString);
                MainApplication.getInstance().showProgressDialog(this);
                RequestData.getInstance().postUserProfileUpdate(paramString, new RequestDataCallback() {
                    @Override
                    public void completedPostUserProfileUpdateSuccess(Map<String, String> responseMsg) {
                        MainApplication.getInstance().dismissProgressDialog();
                        getUserProfileData(userModel.id, false);
                        Toast.makeText(MyProfilesActivityV2.this, "Update successfully.", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void completedPostUserProfileUpdateFail(Map<String, String> responseMsg) {
                        MainApplication.getInstance().dismissProgressDialog();
                    }
                });
            }
        } catch (Throwable throwable) {}
    }
}
