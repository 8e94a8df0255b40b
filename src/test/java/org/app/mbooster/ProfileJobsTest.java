/*
 * Robolectric tests that drive a logged-in buyer's profile, identity check, drawer, settings, card
 * and account screens against the server TestHost starts. Each test begins from logInAsBuyer,
 * which runs the launcher, logs in and drains the started-activity queue, so later
 * getNextStartedActivity calls see only what the test itself triggers. The helpers open screens,
 * tap and type by view id, and read toasts and dialog text. serverData reaches into the server's
 * Store by reflection to seed or read data the app never shows. profile() reparses the cached user
 * profile so assertions see what the app saved. Asynchronous replies are awaited by polling a
 * condition with TestHost.idleUntil.
 */
package org.app.mbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tlslaj.nativeweb.R;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.app.mbooster.activities.AddCardDialogActivity;
import org.app.mbooster.activities.ContactUsActivity;
import org.app.mbooster.activities.HelpActivity;
import org.app.mbooster.activities.InviteActivity;
import org.app.mbooster.activities.LegalActivity;
import org.app.mbooster.activities.LoginActivity;
import org.app.mbooster.activities.MyProfilesActivityV2;
import org.app.mbooster.activities.PaymentActivity;
import org.app.mbooster.activities.PromoActivity;
import org.app.mbooster.activities.SettingsActivity;
import org.app.mbooster.activities.xendity.XendityActivity;
import org.app.mbooster.dashboard.DashboardActivityV3;
import org.app.mbooster.data.DeviceInfo;
import org.app.mbooster.data.LocalData;
import org.app.mbooster.data.RequestData;
import org.app.mbooster.data.RequestDataCallback;
import org.app.mbooster.intro.IntroActivity;
import org.app.mbooster.menu.WebViewActivity;
import org.app.mbooster.model.AddressModel;
import org.app.mbooster.model.UserModel;
import org.app.mbooster.util.dbase.CDCards;
import org.app.mbooster.util.dbase.DatabaseHandler;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J41–J65 of issue 12: a logged-in buyer's profile, identity check, drawer, settings, cards and account jobs. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /** Starts the app as its launcher does (the app token), then logs in on the login screen. */
    @Before
    public void logInAsBuyer() {
        TestHost.startServer();
        // Waits until the launcher finishes, so its startup work is done before the login screen
        // is built.
        TestHost.idleUntil(Robolectric.buildActivity(MainActivity.class).setup().get()::isFinishing);
        // Set before LoginActivity is built, so the login screen opens as it does from the intro's
        // page 4.
        IntroActivity.pageno = 4;
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.edit_login_email, "buyer@example.com");
        type(login, R.id.edit_login_pwd, "buyer123");
        click(login, R.id.btn_login);
        // The login reply arrives asynchronously; the screen finishing marks that it was handled.
        TestHost.idleUntil(login::isFinishing);
        // Each getNextStartedActivity call pops one intent, so looping until null empties the
        // queue; without this, a test's first started() could return an intent from the launcher
        // or the login.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the screens the launcher and the login open are not under test
        }
    }

    /** Taps a drawer entry on the dashboard; opens the screen it starts with the intent it starts. */
    static <T extends Activity> ActivityController<T> fromDrawer(int entry, Class<T> screen) {
        DashboardActivityV3 dashboard = open(DashboardActivityV3.class, null);
        click(dashboard, entry);
        // Pops the intent the tap started, which the next line checks names the expected screen
        // class.
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Building the screen from the started intent gives it the same extras and data the app
        // passed.
        return Robolectric.buildActivity(screen, started).setup();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // A null intent lets Robolectric build a default one for the class; setup() runs the
        // screen through create, start and resume.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        // toString turns the styled CharSequence into a plain String that assertEquals can
        // compare.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String started(Activity screen) {
        // Consumes the next started intent; with none started, getNextStartedActivity returns null
        // and this throws.
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    static String dialogMessage() {
        // AlertDialog shows its message in the platform view android.R.id.message, so this reads
        // the latest dialog's body.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static boolean toasted(String text) {
        // Waits for the latest toast to equal the text; callers assert on the boolean that
        // TestHost.idleUntil returns.
        return TestHost.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The replacement server's data, for what a test can't have from the app: an SMS, a buyer not yet verified. */
    static Object serverData(String name) throws Exception {
        // Loaded by name at run time, so this test does not compile against the server's classes.
        Class<?> store = Class.forName("stubserver.Store");
        // get is static and is invoked with a null target to return the Store instance.
        Method get = store.getDeclaredMethod("get");
        Field field = store.getDeclaredField(name);
        // setAccessible lets private members be reached; the raw field value is returned, so
        // callers cast it: a JsonObject for "db", a Map of String arrays for "tacs".
        get.setAccessible(true);
        field.setAccessible(true);
        // The live object is returned, so a caller that changes it changes what the server answers
        // later.
        return field.get(get.invoke(null));
    }

    static UserModel profile() {
        // Parsed anew on each call, so a test polling profile() sees each newer save of the
        // profile JSON.
        return new Gson().fromJson(LocalData.getInstance().loadStringData("key_user_profile"), UserModel.class);
    }

    @Test
    public void j41_theAddressEditedInMyProfileIsSavedOnLeaving() {
        ActivityController<MyProfilesActivityV2> controller = fromDrawer(R.id.btn_drawer_myprofile, MyProfilesActivityV2.class);
        MyProfilesActivityV2 screen = controller.get();
        // The full name comes from the server's seeded buyer profile, loaded as the screen opens.
        assertEquals("Aina", text(screen, R.id.txt_myprofile_fullname_value));
        type(screen, R.id.txt_myprofile_location_value, "5 Jalan Baru");
        // The exit arrow is the only save step here; no separate save button is tapped.
        click(screen, R.id.arrow_exit);
        assertTrue(screen.isFinishing());
        // Pausing, stopping and destroying mirrors leaving the screen, so any work on those
        // callbacks runs before the profile is polled.
        controller.pause().stop().destroy();
        // Polls because the update is a server round trip: the saved profile only changes once the
        // reply is stored.
        assertTrue(TestHost.idleUntil(() -> "5 Jalan Baru".equals(profile().address1)));
        assertEquals("Update successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j41_aBlankIcKeepsMyProfileOpenAndTheSetNameAsksForSupport() {
        MyProfilesActivityV2 screen = fromDrawer(R.id.btn_drawer_myprofile, MyProfilesActivityV2.class).get();
        // A single space, not an empty string, so this also shows that a whitespace-only IC is
        // refused.
        type(screen, R.id.txt_myprofile_icnum_value, " ");
        click(screen, R.id.arrow_exit);
        // The screen stays open because the check fails before leaving.
        assertFalse(screen.isFinishing());
        assertEquals("Name and IC or Password No cannot be empty!", ShadowToast.getTextOfLatestToast());
        // The name field does not open for editing; tapping it shows the support dialog read
        // below.
        click(screen, R.id.txt_myprofile_fullname_value);
        assertEquals("Please contact support@company.example to change name or IC and Passport.", dialogMessage());
    }

    @Test
    public void j42_aPictureFromTheGalleryBecomesMyAvatar() throws Exception {
        MyProfilesActivityV2 screen = fromDrawer(R.id.btn_drawer_myprofile, MyProfilesActivityV2.class).get();
        click(screen, R.id.img_camera);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real 60x60 JPEG is written to the cache so the path the cursor hands back points at a
        // decodable file.
        File photo = new File(screen.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Every column lookup returns index 0 and getString returns the file path, so any query on
        // the picked URI finds the photo's file.
        shadowOf(screen.getContentResolver()).setCursor(new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public String getString(int column) { return photo.getPath(); }
            @Override public void close() { }
        });
        // The picked content URI is only a key for the cursor above; no provider serves it.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/7")));
        // The avatar is saved as a new file named avatar-, then word characters, then .jpg, under
        // the app's files directory.
        assertTrue(TestHost.idleUntil(() -> profile().avatar.matches(".*/files/avatar-\\w+\\.jpg")));
        assertEquals("Update successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j43_aNewIdentityCheckIsSentAndShowsPendingApproval() throws Exception {
        ((JsonObject) serverData("db")).add("kycs", new JsonArray());
        ActivityController<MyProfilesActivityV2> controller = fromDrawer(R.id.btn_drawer_myprofile, MyProfilesActivityV2.class);
        MyProfilesActivityV2 screen = controller.get();
        click(screen, R.id.btn_upload_id);
        // Opens the check screen with the exact intent the upload button started.
        XendityActivity check = open(XendityActivity.class, shadowOf(screen).getNextStartedActivity());
        type(check, R.id.xa_edit_name, "Aina Rahman");
        type(check, R.id.xa_edit_number, "900412-14-5678");
        type(check, R.id.xa_edit_address, "21 Jalan Contoh");
        click(check, R.id.xa_btn_document);
        // Taking the document photo starts the camera for a result.
        Intent camera = shadowOf(check).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // With no output URI, ACTION_IMAGE_CAPTURE returns a small bitmap under the "data" extra,
        // which is what is handed back here.
        shadowOf(check).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888)));
        click(check, R.id.xa_btn_submit);
        // Submitting closes the check screen at once; the profile screen learns of the result on
        // its next resume.
        assertTrue(check.isFinishing());
        // Pause then resume makes the profile screen refresh, which is when the pending status
        // label appears.
        controller.pause().resume();
        assertTrue(TestHost.idleUntil(() -> "ID Verification Pending Approval".equals(text(screen, R.id.txt_myprofile_tranxlimit))));
        // The name typed on the check screen becomes the profile's first name once saved.
        assertTrue(TestHost.idleUntil(() -> "Aina Rahman".equals(profile().firstName)));
    }

    @Test
    public void j44_merchantSignUpTellsWhomToContact() {
        // The merchant entry opens a dialog in place instead of starting a screen.
        click(open(DashboardActivityV3.class, null), R.id.btn_drawer_merchantsignup);
        assertEquals("Please contact hello@company.example to sign up as merchant", dialogMessage());
    }

    @Test
    public void j45_theTermsOpenInTheInAppBrowser() {
        LegalActivity legal = fromDrawer(R.id.btn_drawer_legal, LegalActivity.class).get();
        click(legal, R.id.btn_legal_tnc);
        // Builds the browser screen from the intent the terms button started, carrying its title
        // and URL.
        WebViewActivity page = open(WebViewActivity.class, shadowOf(legal).getNextStartedActivity());
        assertEquals("Terms and Conditions", text(page, R.id.app_title));
        // The shadow records the last URL the WebView was asked to load.
        assertEquals("http://brightmart.example/mobile-terms-and-conditions/",
                shadowOf((WebView) page.findViewById(R.id.mwva_web_view)).getLastLoadedUrl());
    }

    @Test
    public void j46_helpLeadsToTheContactForm() {
        HelpActivity help = fromDrawer(R.id.btn_drawer_help, HelpActivity.class).get();
        click(help, R.id.ha_btn_contact_us);
        // Only the start of the contact screen is checked, not its content.
        assertEquals(ContactUsActivity.class.getName(), started(help));
    }

    @Test
    public void j47_settingsOpenFromTheDrawerWithTheServersCountries() {
        Spinner countries = fromDrawer(R.id.btn_drawer_settings, SettingsActivity.class).get().findViewById(R.id.sa_spinner_country);
        // The country list is filled from a server reply, so the test waits until the spinner
        // holds the server's 7 countries.
        assertTrue(TestHost.idleUntil(() -> countries.getCount() == 7));
    }

    @Test
    public void j62_changePassword() {
        SettingsActivity screen = open(SettingsActivity.class, null);
        // Both fields must match; the new password is 8 characters, above the 6-character minimum
        // tested elsewhere.
        type(screen, R.id.sa_edit_password, "newpass1");
        type(screen, R.id.sa_edit_password_repeat, "newpass1");
        click(screen, R.id.sa_btn_password);
        assertTrue(toasted("Your password has been updated."));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void j63_changeMobileWithTheTacSentToIt() throws Exception {
        SettingsActivity screen = open(SettingsActivity.class, null);
        type(screen, R.id.sa_edit_mobile, "+60129998888");
        click(screen, R.id.sa_btn_send_tac);
        assertTrue(toasted("TAC has been sent to +60129998888."));
        // The server keys its TACs by the number without the plus sign and holds the TAC first in
        // the array: typed "+60129998888" is stored and saved as "60129998888".
        type(screen, R.id.sa_edit_tac, ((Map<String, String[]>) serverData("tacs")).get("60129998888")[0]);
        click(screen, R.id.sa_btn_mobile);
        // The saved mobile number also has no plus sign.
        assertTrue(TestHost.idleUntil(() -> "60129998888".equals(profile().mobileNo)));
        assertEquals("Your mobile number has been updated.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j64_setMyCountryAndSettingsReopenOnIt() {
        SettingsActivity screen = fromDrawer(R.id.btn_drawer_settings, SettingsActivity.class).get();
        Spinner countries = screen.findViewById(R.id.sa_spinner_country);
        // Position 4 holds "Japan" in the server's country list.
        countries.setSelection(4);
        assertEquals("Japan", countries.getSelectedItem());
        click(screen, R.id.sa_btn_country);
        // Saving stores the country's id, "110" for Japan, not its name.
        assertTrue(TestHost.idleUntil(() -> "110".equals(profile().country)));
        // A fresh settings screen, opened from the drawer again, shows the saved country as its
        // selection.
        Spinner reopened = fromDrawer(R.id.btn_drawer_settings, SettingsActivity.class).get().findViewById(R.id.sa_spinner_country);
        assertEquals("Japan", reopened.getSelectedItem());
    }

    @Test
    public void j62_j63_aShortPasswordOrAWrongTacIsRefused() {
        SettingsActivity screen = open(SettingsActivity.class, null);
        // Three characters, under the six the toast asks for.
        type(screen, R.id.sa_edit_password, "abc");
        type(screen, R.id.sa_edit_password_repeat, "abc");
        click(screen, R.id.sa_btn_password);
        assertTrue(toasted("Password should contain at least 6 characters."));
        type(screen, R.id.sa_edit_mobile, "60129998888");
        // A TAC the server never sent for this number.
        type(screen, R.id.sa_edit_tac, "000000");
        click(screen, R.id.sa_btn_mobile);
        // A wrong TAC gets the generic server error text, not a TAC-specific message.
        assertTrue(toasted("Data error occurred in getting to the server."));
        // The seeded mobile number is unchanged after the refusal.
        assertEquals("60123456789", profile().mobileNo);
    }

    @Test
    public void j48_paymentMethodsOpenFromTheDrawerAndAddACard() {
        PaymentActivity screen = fromDrawer(R.id.btn_drawer_payment, PaymentActivity.class).get();
        click(screen, R.id.btn_addcard);
        // Adding a card opens a separate dialog screen.
        assertEquals(AddCardDialogActivity.class.getName(), started(screen));
    }

    @Test
    public void j53_aSavedCardIsListedAndDeleted() {
        // The card is written straight to the local database before the screen opens, so the list
        // is built with it.
        CDCards card = new CDCards();
        card.KEY_CARDNO = "4111111111111111";
        card.KEY_TYPE = "VISA";
        DatabaseHandler cards = new DatabaseHandler(RuntimeEnvironment.getApplication());
        cards.addCard(card);
        PaymentActivity screen = open(PaymentActivity.class, null);
        LinearLayout list = screen.findViewById(R.id.cards_list);
        // Only the last four digits are shown: 4111111111111111 gives "1111".
        assertEquals("1111", text(screen, R.id.txt_add_cardbackno));
        // The cancel button in the first row deletes the card from both the list view and the
        // database.
        list.getChildAt(0).findViewById(R.id.btn_cancel).performClick();
        assertEquals(0, list.getChildCount());
        assertTrue(cards.getAllCards().isEmpty());
    }

    @Test
    public void j54_aScannedCardIsSaved() {
        AddCardDialogActivity screen = open(AddCardDialogActivity.class, null);
        // Tapping next with no number is refused before any scan.
        click(screen, R.id.btn_cdialog_next);
        assertEquals("Card Number Cannot be Empty...", ShadowToast.getTextOfLatestToast());
        click(screen, R.id.btn_camera);
        Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(CardIOActivity.class.getName(), scan.getComponent().getClassName());
        // The scan result is a card.io CreditCard with number 5500000000000004, expiry month 12
        // and year 2030, under the library's result extra.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT,
                new CreditCard("5500000000000004", 12, 2030, null, null, null)));
        type(screen, R.id.edit_cvv, "123");
        // Country is picked from a custom dialog whose body holds one row per country; row 4 is
        // Malaysia.
        click(screen, R.id.select_country);
        ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_body)).getChildAt(4)
                .findViewById(R.id.dialog_items).performClick();
        click(screen, R.id.btn_cdialog_next);
        assertTrue(screen.isFinishing());
        assertEquals("Added Success...", ShadowToast.getTextOfLatestToast());
        CDCards saved = new DatabaseHandler(screen).getAllCards().get(0);
        // The number is stored masked to its last four digits behind twelve asterisks, the expiry
        // as month/year, and the CVV field reads null although "123" was typed.
        assertEquals("************0004 12/2030 Malaysia null", saved.KEY_CARDNO + " " + saved.KEY_EXP_DATE + " " + saved.KEY_COUNTRY + " " + saved.KEY_CVV);
        // A newly opened payment screen lists the saved card by its last four digits.
        assertEquals("0004", text(open(PaymentActivity.class, null), R.id.txt_add_cardbackno));
    }

    @Test
    public void j49_rewardsOpenFromTheDrawer() {
        // The rewards screen is checked only for a visible title.
        assertTrue(fromDrawer(R.id.btn_drawer_rewards, PromoActivity.class).get().findViewById(R.id.app_title).isShown());
    }

    @Test
    public void j51_inviteFriendsThroughTheShareChooserOrFacebook() {
        InviteActivity screen = open(InviteActivity.class, null);
        click(screen, R.id.btn_invite_more);
        // The share button starts a chooser whose EXTRA_INTENT wraps the send intent carrying the
        // invite text.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Come & join brightmart", send.getStringExtra(Intent.EXTRA_TEXT));
        click(screen, R.id.btn_invite_wapps);
        // Only the toast's start is checked, as the rest of its text is not fixed here.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Whatsapp "));
        // a normal permission of the manifest, which the install grants
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        click(screen, R.id.btn_invite_fb);
        // Facebook's login screen is started for a result.
        assertEquals("com.facebook.FacebookActivity", shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void j52_contactUsSendsTheMessage() {
        ContactUsActivity screen = open(ContactUsActivity.class, null);
        type(screen, R.id.edit_contact_name, "Aina");
        // "aina@example" has no dot in its domain and is refused by the email check.
        type(screen, R.id.edit_contact_email, "aina@example");
        type(screen, R.id.edit_contact_subject, "Rates");
        type(screen, R.id.edit_contact_msg, "Do you sell JPY?");
        click(screen, R.id.btn_contact_send);
        assertEquals("Please insert the correct email address.", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.edit_contact_email, "aina@example.com");
        click(screen, R.id.btn_contact_send);
        // The send is a server round trip, so the success toast is awaited.
        assertTrue(toasted("The message is sent successfully!."));
        assertTrue(screen.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void j65_aSavedAddressIsAddedUpdatedAndListed() throws Exception {
        // The logged-in user's id, saved at login, ties the new address to this buyer.
        String id = LocalData.getInstance().loadStringData("key_id");
        Map<String, String> address = new HashMap<>();
        // The form fields are built from name and value pairs to fill the map.
        for (String[] pair : new String[][]{{"user_id", id}, {"name", "Office"}, {"type_id", "2"}, {"address_1", "8 Jalan Kerja"},
                {"city", "Kuala Lumpur"}, {"postcode", "50450"}, {"country_id", "132"}}) {
            address.put(pair[0], pair[1]);
        }
        // Each reply is appended in arrival order, so the list size tells how many calls have
        // answered.
        List<Object> answers = new ArrayList<>();
        // Only the three success callbacks are overridden, so a failure reply adds nothing and the
        // waits below time out.
        RequestDataCallback answer = new RequestDataCallback() {
            @Override public void completedPostCreateNewAddressSuccess(String message) { answers.add(message); }
            @Override public void completedPostUpdateAddressSuccess(String message) { answers.add(message); }
            @Override public void completedGetAddressListSuccess(ArrayList<AddressModel> list) { answers.add(list); }
        };
        RequestData.getInstance().postCreateNewAddress(address, answer);
        // Each call waits for its reply, so the update runs only after the address exists on the
        // server.
        assertTrue(TestHost.idleUntil(() -> answers.size() == 1));
        JsonArray stored = ((JsonObject) serverData("db")).getAsJsonArray("addresses");
        // The new address is the last entry in the server's addresses array; its id is what marks
        // the update as an edit of it.
        address.put("id", stored.get(stored.size() - 1).getAsJsonObject().get("id").getAsString());
        address.put("address_1", "9 Jalan Kerja");
        RequestData.getInstance().postUpdateAddress(address, answer);
        assertTrue(TestHost.idleUntil(() -> answers.size() == 2));
        RequestData.getInstance().getAddressList(id, answer);
        assertTrue(TestHost.idleUntil(() -> answers.size() == 3));
        // The updated address is at index 1 of the reply, so the list holds another address before
        // it.
        assertEquals("9 Jalan Kerja", ((List<AddressModel>) answers.get(2)).get(1).address1);
    }

    @Test
    public void j42_aPictureFromAProviderWithoutAFilePathBecomesMyAvatar() {
        MyProfilesActivityV2 screen = fromDrawer(R.id.btn_drawer_myprofile, MyProfilesActivityV2.class).get();
        click(screen, R.id.img_camera);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://cloud.photos/images/7");
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        // The registered stream serves the JPEG bytes for the picked URI.
        shadowOf(screen.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo.toByteArray()));
        // the provider has no file behind the picture: its DATA column is null
        shadowOf(screen.getContentResolver()).setCursor(new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return 0; }
            // A null path leaves the registered stream as the only source of the picture.
            @Override public String getString(int column) { return null; }
            @Override public void close() { }
        });
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The avatar is still saved under the files directory, so a picture with no file behind it
        // works too.
        assertTrue(TestHost.idleUntil(() -> profile().avatar.matches(".*/files/avatar-\\w+\\.jpg")));
    }

    /** What an eKYC reader hands back: the fields XendityActivity fills, and country, gender and date of birth. */
    private static void ocrReads(String country, String dateOfBirth) {
        // These are static fields on UserModel, so they must be set before the screen that reads
        // them is opened.
        UserModel.ocrFullName = "Aina Rahman";
        UserModel.ocrIC = "900412-14-5678";
        UserModel.ocrAddress = "21 Jalan Contoh";
        UserModel.ocrType = "IC";
        UserModel.ocrCountry = country;
        UserModel.ocrGender = "F";
        UserModel.ocrDOB = dateOfBirth;
        // The status flags mark all three read fields as present.
        UserModel.sts_ocrFullName = UserModel.sts_ocrIC = UserModel.sts_ocrAddress = true;
    }

    @Test
    public void j43_theCountryGenderAndBirthDateTheOcrReadAreSaved() {
        // Japan maps to country id "110", and gender "F" is saved as "f".
        ocrReads("Japan", "1990-04-13");
        MyProfilesActivityV2 screen = fromDrawer(R.id.btn_drawer_myprofile, MyProfilesActivityV2.class).get();
        // The push is a server round trip started when the profile screen opens.
        assertTrue(TestHost.idleUntil(() -> "110".equals(profile().country)));
        assertEquals("f 1990-04-13", profile().gender + " " + profile().dob);

        // the same push from a booking screen's resume
        ocrReads("Singapore", "1990-04-14");
        // onResumeKYC pushes the newly read values again; Singapore maps to country id "201".
        DeviceInfo.onResumeKYC(screen);
        assertTrue(TestHost.idleUntil(() -> "201".equals(profile().country)));
        assertEquals("f 1990-04-14", profile().gender + " " + profile().dob);
    }

    @Test
    public void j43_anIdPhotoIsScaledToFitInsideItsBox() {
        // Scaled to fit inside the box with its aspect kept: 100x1000 in 300x300 scales by
        // 300/1000 = 0.3 to 30x300; 1000x100 in 400x300 scales by 400/1000 = 0.4 to 400x40.
        Bitmap tall = DeviceInfo.resize(Bitmap.createBitmap(100, 1000, Bitmap.Config.ARGB_8888), 300, 300);
        Bitmap wide = DeviceInfo.resize(Bitmap.createBitmap(1000, 100, Bitmap.Config.ARGB_8888), 400, 300);
        assertEquals("30x300 400x40", tall.getWidth() + "x" + tall.getHeight() + " " + wide.getWidth() + "x" + wide.getHeight());
    }
}
