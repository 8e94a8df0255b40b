/*
 * Robolectric tests of sign-in, registration, password reset, session timeout, the account
 * overview and push messages, run against the server TestHost starts. setUp copies System.out into
 * the mail buffer, so text the server prints (TACs, mailed passwords, activation links) can be
 * read back with last(); tearDown restores System.out. Navigation is followed through the
 * application's started-activity queue: started() pops intents up to the wanted class and open()
 * builds that screen from its intent. loginScreen and logIn drive the login form and wait for the
 * screen to finish; serverData reads a server collection as JSON text through reflection.
 */
package org.app.mbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookInitProvider;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tlslaj.nativeweb.R;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.app.mbooster.Tutorial.TutorialActivity;
import org.app.mbooster.activities.AlertDialogActivity;
import org.app.mbooster.activities.ForgotPwdActivity;
import org.app.mbooster.activities.LoginActivity;
import org.app.mbooster.activities.RegMobiActivity;
import org.app.mbooster.activities.RegOTPActivity;
import org.app.mbooster.activities.RegistrationActivity;
import org.app.mbooster.activities.WelcomeActivity;
import org.app.mbooster.dashboard.DashboardActivityV3;
import org.app.mbooster.data.ConstantData;
import org.app.mbooster.data.LocalData;
import org.app.mbooster.data.PermissionRequest;
import org.app.mbooster.data.RequestData;
import org.app.mbooster.data.RequestDataCallback;
import org.app.mbooster.fragment.UserOverviewFragment;
import org.app.mbooster.intro.IntroActivity;
import org.app.mbooster.intro.LoginFragment;
import org.app.mbooster.menu.WebViewActivity;
import org.app.mbooster.merchants.McMainActivity;
import org.app.mbooster.services.MyAndroidFirebaseInstanceIdService;
import org.app.mbooster.services.MyAndroidFirebaseMsgService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 8, sign-in and the session: J2-J13, J61, J66 (J1 is SplashTest). */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

    /** The server's log: what the user gets by SMS or e-mail. */
    private final ByteArrayOutputStream mail = new ByteArrayOutputStream();
    /**
     * Kept so tearDown can put the original output back, and so each printed byte still reaches
     * the console.
     */
    private final PrintStream console = System.out;

    @Before
    public void setUp() {
        // Every byte goes both to the console and to the mail buffer; the true argument makes
        // println flush at once.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                mail.write(b);
            }
        }, true));
        // The server runs before the launcher, whose startup calls need it.
        TestHost.startServer();
        // Started with the app's process, as its manifest entry has the platform do.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.tlslaj.nativeweb.FacebookInitProvider");
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the launcher to finish so its startup work is done before each test.
        TestHost.idleUntil(launcher::isFinishing);
    }

    @After
    public void tearDown() {
        System.setOut(console);
    }

    @Test
    public void j2_theWelcomeScreenShowsItsHistoryButton() {
        // Nothing in the app opens WelcomeActivity: it is opened directly.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // History shows as the cards button; the extra-menu button is hidden.
        assertTrue(welcome.findViewById(R.id.btn_mywallet_cards).isShown());
        assertEquals(View.GONE, welcome.findViewById(R.id.btn_wallet_exmenu).getVisibility());
    }

    @Test
    public void j3_aFirstDashboardOffersTheTutorialAndTheDrawerOpensItsPage() {
        logIn("buyer@example.com", "buyer123");
        DashboardActivityV3 dashboard = open(DashboardActivityV3.class);
        // The tutorial offer is posted after the dashboard opens, so the test waits for an
        // AlertDialog to become the latest dialog.
        TestHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Check out our tutorial before proceeding this page?", text(offer.findViewById(android.R.id.message)));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An always-true condition, given so queued main-thread work gets a chance to run.
        TestHost.idleUntil(() -> true);
        // Accepting the offer clears the first-run flag, so the offer is not repeated.
        assertFalse(dashboard.getSharedPreferences("FIRSTRUN", Context.MODE_PRIVATE).getBoolean("firstRun", true));

        TutorialActivity tutorial = open(TutorialActivity.class);
        // Page 5 is the last page; there the page indicator is hidden.
        tutorial.pager.setCurrentItem(5);
        assertEquals(View.GONE, tutorial.findViewById(R.id.indicator_tutorial).getVisibility());
        ((TutorialActivity.TutorialPageAdapter) tutorial.pager.getAdapter()).getItem(5).getView().findViewById(R.id.startBtn).performClick();
        assertTrue(tutorial.isFinishing());

        // Closes an overlay first so the tutorial button beneath can be tapped.
        dashboard.findViewById(R.id.arrow_exit5).performClick();
        dashboard.findViewById(R.id.btn_tutorial).performClick();
        WebViewActivity page = open(WebViewActivity.class);
        assertEquals("https://company.example/app-tutorial/", shadowOf((android.webkit.WebView) page.findViewById(R.id.mwva_web_view)).getLastLoadedUrl());
    }

    @Test
    public void j4_j12_aBuyerLogsInToTheDashboardAndTheDeviceIsSentWithItsPushToken() {
        // startCommand runs the token service once, which saves the push token locally.
        Robolectric.buildService(MyAndroidFirebaseInstanceIdService.class).create().startCommand(0, 1);
        String token = saved("key_firebase_reg_id_token");
        assertEquals(FirebaseInstanceId.getInstance().getToken(), token);

        logIn("buyer@example.com", "buyer123");

        assertBuyerHome();
        // Polls because the device is posted after login; the devices collection, read as JSON
        // text, must hold the user id "1" and the saved token.
        assertTrue(TestHost.idleUntil(() -> serverData("devices").contains("\"user_id\":\"1\"")));
        assertTrue(serverData("devices").contains("\"reg_token\":\"" + token + "\""));
    }

    @Test
    public void j4_j11_aMerchantLogsInToTheBranchesHomeAndLogsOut() {
        logIn("merchant@example.com", "merchant123");
        McMainActivity home = open(McMainActivity.class);
        // Login loads the merchant's two branches and picks the current one.
        assertEquals(2, ConstantData.UserBranchList.size());
        assertEquals("Jalan Emas - Bukit Bintang", ConstantData.CurrentBranch.name);

        home.findViewById(R.id.mcovf_layout_logout).performClick();

        // Concatenation checks both values at once: the sum is "" only if each saved value is "".
        assertEquals("", saved("key_user_access_token") + saved("key_user_branch_list"));
        // Logout returns to the intro flagged as an intro start, and the home screen closes.
        assertTrue(started(IntroActivity.class).getBooleanExtra("is_intro", false));
        assertTrue(home.isFinishing());
    }

    @Test
    public void j5_logInWithFacebookGoesOnWithTheEmailFacebookGives() throws Exception {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.btn_login_fb).performClick();
        // Only checks that Facebook's screen was started; its result is not delivered.
        started(FacebookActivity.class);

        // Facebook's answer for the signed-in user hands LoginFragment the email and name.
        Method graphAnswer = LoginFragment.class.getDeclaredMethod("emailSocialLogin", String.class, String.class);
        graphAnswer.setAccessible(true);
        graphAnswer.invoke(login.getSupportFragmentManager().findFragmentById(R.id.intro_content), "buyer@example.com", "Aina Rahman");
        TestHost.idleUntil(login::isFinishing);

        assertBuyerHome();
    }

    @Test
    public void j6_logInWithGoogleGoesOnFromTheSignInScreensAccount() throws Exception {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.btn_login_google).performClick();

        // started() yields the sign-in intent, and the result carries the account built by
        // googleAccount.
        shadowOf(login).receiveResult(started(SignInHubActivity.class), Activity.RESULT_OK, googleAccount("buyer@example.com"));
        TestHost.idleUntil(login::isFinishing);

        assertBuyerHome();
    }

    @Test
    public void j4_j5_j6_loginMistakesGetTheAnswersTheCodeGives() throws Exception {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.btn_login).performClick();
        // An empty form shows a dialog rather than a toast.
        assertEquals("Please enter the correct email address and password.", text(ShadowDialog.getLatestDialog().findViewById(R.id.txt_dialog_body)));

        type(login, R.id.edit_login_email, "buyer@example.com");
        type(login, R.id.edit_login_pwd, "wrong");
        login.findViewById(R.id.btn_login).performClick();
        // Wrong credentials come back from the server, so the toast is awaited.
        assertEquals("Wrong email or password.", toast());

        login.findViewById(R.id.btn_login_fb).performClick();
        shadowOf(login).receiveResult(started(FacebookActivity.class), Activity.RESULT_CANCELED, null);
        // A canceled Facebook result gives an immediate toast.
        assertEquals("Facebook Cancel....", ShadowToast.getTextOfLatestToast());

        // Clears the last toast so toast() below waits for the new one instead of reading the
        // Facebook one.
        ShadowToast.reset();
        login.findViewById(R.id.btn_login_google).performClick();
        shadowOf(login).receiveResult(started(SignInHubActivity.class), Activity.RESULT_OK, googleAccount("new@example.com"));
        assertEquals("This account has not been registered.\nYou will be redirected to member registration.", toast());
        // An unknown Google email leads to mobile registration.
        started(RegMobiActivity.class);
    }

    @Test
    public void j7_j61_j66_registerWithMobileAndTacThenActivateByTheResentMailAndLogIn() throws Exception {
        RegOTPActivity otp = requestTac();
        assertEquals("+60123456789", text(otp.findViewById(R.id.txt_otp_phone)));
        // The server prints the TAC it sends; last() takes the most recent one for this number.
        type(otp, R.id.edit_otp_code, last("TAC for \\+60123456789: (\\d{6})"));
        otp.findViewById(R.id.btn_otp_next).performClick();

        RegistrationActivity form = open(RegistrationActivity.class);
        type(form, R.id.edit_reg_fname, "Nur");
        type(form, R.id.edit_reg_email, "nur@example.com");
        type(form, R.id.edit_reg_pwd, "nur12345");
        type(form, R.id.edit_reg_pwd_repeat, "nur12345");
        form.findViewById(R.id.btn_reg_submit).performClick();
        TestHost.idleUntil(form::isFinishing);

        LoginActivity login = open(LoginActivity.class);
        // After registering, the login screen tells the user about the verification email.
        assertEquals("An email verification link has been sent to your email", text(ShadowDialog.getLatestDialog().findViewById(R.id.txt_dialog_body)));
        type(login, R.id.edit_login_email, "nur@example.com");
        type(login, R.id.edit_login_pwd, "nur12345");
        login.findViewById(R.id.btn_login).performClick();
        // Logging in before activation is refused.
        assertEquals("The account is not activated yet, please check your email.", toast());

        // A one-slot array, since the anonymous callback can only write into an effectively final
        // variable.
        String[] answer = {null};
        RequestData.getInstance().postResendActivation("nur@example.com", new RequestDataCallback() {
            @Override
            public void completedPostResendActivationSuccess(String message) {
                answer[0] = message;
            }
        });
        TestHost.idleUntil(() -> answer[0] != null);
        assertEquals("The activation email has been sent again.", answer[0]);
        // Opening the printed activation link activates the account on the server.
        new URL(last("activation mail to nur@example.com: (\\S+)")).openStream().close();

        logIn("nur@example.com", "nur12345");
        started(DashboardActivityV3.class);
    }

    @Test
    public void j8_theTacOfAnIncomingSmsGoesOnToTheAccountForm() {
        RegOTPActivity otp = requestTac();
        String tac = last("TAC for \\+60123456789: (\\d{6})");
        byte[] head = {0x00, 0x04, 0x0B, (byte) 0x91, 0x06, 0x21, 0x03, 0x10, 0x11, (byte) 0xF1, 0x00, 0x08, 0x42, 0x10, 0x21, 0x21, 0x43, 0x00, 0x23};
        // The SMS text is encoded as UTF-16 big-endian, two bytes per character.
        byte[] body = ("MONEYBAY: Your TAC Code: " + tac + ". Valid for 10 minutes.").getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream(); // SMS-DELIVER from +60123000111, UCS-2 text
        pdu.write(head, 0, head.length);
        // write(int) keeps only the low eight bits, so this one byte holds the body length: 54
        // characters give 108 bytes, which fits.
        pdu.write(body.length);
        pdu.write(body, 0, body.length);

        // The broadcast carries the raw PDUs and the "3gpp" format as the platform's SMS broadcast
        // does.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp"));
        TestHost.idleUntil(otp::isFinishing);

        // The TAC read from the SMS is stored in RegOTPActivity's static code, and the
        // registration form opens next.
        assertEquals(tac, RegOTPActivity.otpCode);
        open(RegistrationActivity.class);
    }

    @Test
    public void j9_resetAForgottenPasswordAndLogInWithTheMailedOne() {
        loginScreen().findViewById(R.id.btn_fpwd).performClick();
        ForgotPwdActivity forgot = open(ForgotPwdActivity.class);
        type(forgot, R.id.edit_forgotpwd_email, "buyer@example.com");
        forgot.findViewById(R.id.btn_forgotpwd_submit).performClick();
        TestHost.idleUntil(forgot::isFinishing);
        assertEquals("The email is sent! You can reset your password through the email.", ShadowToast.getTextOfLatestToast());

        // The new password is read from the server's printed mail.
        logIn("buyer@example.com", last("your new password is (\\S+)"));
        started(DashboardActivityV3.class);
    }

    @Test
    public void j7_j9_j66_mistakesGetTheAnswersTheCodeGives() {
        // Each of the three screens gets an empty form and answers with its own toast.
        Robolectric.buildActivity(RegMobiActivity.class).setup().get().findViewById(R.id.btn_reg_verifynum).performClick();
        assertEquals("Please enter correct phone number", ShadowToast.getTextOfLatestToast());
        Robolectric.buildActivity(RegOTPActivity.class).setup().get().findViewById(R.id.btn_otp_next).performClick();
        assertEquals("Please fill in the correct TAC Code", ShadowToast.getTextOfLatestToast());
        Robolectric.buildActivity(ForgotPwdActivity.class).setup().get().findViewById(R.id.btn_forgotpwd_submit).performClick();
        assertEquals("Please enter the email address", ShadowToast.getTextOfLatestToast());

        String[] answer = {null};
        // Only the fail callback is overridden, since an already active account is answered
        // through it.
        RequestData.getInstance().postResendActivation("buyer@example.com", new RequestDataCallback() {
            @Override
            public void completedPostResendActivationFail(String message) {
                answer[0] = message;
            }
        });
        TestHost.idleUntil(() -> answer[0] != null);
        assertEquals("Your account is already active.", answer[0]);
    }

    @Test
    public void j10_theSessionTimesOutAndAsksForANewLogin() {
        logIn("buyer@example.com", "buyer123");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        // Login schedules the timeout alarm; 24 * 3600000 ms is 24 hours after the saved login
        // time.
        ShadowAlarmManager.ScheduledAlarm timeout = alarms.peekNextScheduledAlarm();
        assertEquals(LocalData.getInstance().loadLongData(LocalData.KEY_USER_TIME_LOGIN) + 24 * 3600000L, timeout.getTriggerAtMs());

        // Firing the alarm starts the session-expired alert screen.
        alarms.fireAlarm(timeout);
        TestHost.idleUntil(() -> true);
        AlertDialogActivity alert = open(AlertDialogActivity.class);
        assertEquals("The session is timed out, please login again.", text(ShadowDialog.getLatestDialog().findViewById(R.id.rd_text_reminder)));
        // Confirming the alert clears the session and restarts at the intro as a new task.
        ShadowDialog.getLatestDialog().findViewById(R.id.rd_text_ok).performClick();

        // Both saved values must be empty for the sum to be "".
        assertEquals("", saved("key_user_access_token") + saved("key_id"));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started(IntroActivity.class).getFlags());
        assertTrue(alert.isFinishing());
    }

    @Test
    public void j11_theAccountOverviewShowsTheRowsOfTheSavedState() {
        // Nothing in the app shows this fragment: it is shown in a plain screen.
        View guest = accountOverview();
        assertEquals(View.VISIBLE, guest.findViewById(R.id.uof_layout_login).getVisibility());
        assertEquals(View.GONE, guest.findViewById(R.id.uof_layout_logout).getVisibility());

        logIn("buyer@example.com", "buyer123");
        View buyer = accountOverview();
        assertEquals(View.GONE, buyer.findViewById(R.id.uof_layout_login).getVisibility());
        assertEquals(View.VISIBLE, buyer.findViewById(R.id.uof_layout_logout).getVisibility());

        // The guest's overview goes only now; the buyer's, made after it, still hears of a logout.
        FragmentActivity guestScreen = (FragmentActivity) guest.getContext();
        guestScreen.getSupportFragmentManager().beginTransaction()
                .remove(guestScreen.getSupportFragmentManager().findFragmentById(android.R.id.content)).commitNow();
        // The static instance is the overview made last, so this logout reaches the buyer's
        // overview.
        UserOverviewFragment.userOverviewFragmentInstance.updateAfterLogout();
        // After the logout update, the buyer's overview shows the login row again.
        assertEquals(View.VISIBLE, buyer.findViewById(R.id.uof_layout_login).getVisibility());
    }

    @Test
    public void j13_aPushMessageShowsANotificationThatOpensTheApp() {
        // A message with a notification body and a type of "order" in its data.
        Robolectric.buildService(MyAndroidFirebaseMsgService.class).create().get().onMessageReceived(
                new RemoteMessage("sender", Collections.singletonMap("type", "order"), null, "Your order MB2401150001 is ready."));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification; its title and text are CharSequences, so "" + turns them
        // into Strings.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Moneybay", "" + shadowOf(shown).getContentTitle());
        assertEquals("Your order MB2401150001 is ready.", "" + shadowOf(shown).getContentText());
        assertEquals("order", ConstantData.NotificationType);
        // The saved intent of the notification's PendingIntent opens MainActivity with place_from
        // "1".
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("1", tap.getStringExtra("place_from"));

        // A data-only message (no notification part) is shown as well, and its data kept.
        manager.cancelAll();
        Robolectric.buildService(MyAndroidFirebaseMsgService.class).create().get().onMessageReceived(
                new RemoteMessage("sender", Collections.singletonMap("parameter", "2")));
        assertEquals("Moneybay", "" + shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle());
        assertEquals("2", ConstantData.NotificationParameter);
    }

    private static String saved(String key) {
        return LocalData.getInstance().loadStringData(key);
    }

    private static String text(View view) {
        // "" + turns the CharSequence into a String for assertEquals.
        return "" + ((TextView) view).getText();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String toast() {
        // Waits for any toast to appear, then returns its text.
        TestHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private String last(String regex) {
        String found = null;
        // Scans the whole log and keeps group(1) of the last match, so the newest message wins
        // when the server printed several; null when none matches.
        for (Matcher m = Pattern.compile(regex).matcher(mail.toString()); m.find(); ) {
            found = m.group(1);
        }
        return found;
    }

    /** The login screen as a guest's tap opens it (pageno 4 first). */
    private static LoginActivity loginScreen() {
        IntroActivity.pageno = 4;
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void logIn(String email, String password) {
        LoginActivity login = loginScreen();
        type(login, R.id.edit_login_email, email);
        type(login, R.id.edit_login_pwd, password);
        login.findViewById(R.id.btn_login).performClick();
        // The login finishing marks that the server's reply was handled.
        TestHost.idleUntil(login::isFinishing);
    }

    private static void assertBuyerHome() {
        // The dashboard must start as a new, cleared task; this also consumes its intent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started(DashboardActivityV3.class).getFlags());
        assertEquals("Successfully login", ShadowToast.getTextOfLatestToast());
        assertEquals("Buyer", saved("key_user_role"));
        assertTrue(saved("key_user_profile").contains("\"firstName\":\"Aina\""));
    }

    /** What Google's sign-in screen hands back for the account. */
    private static Intent googleAccount(String email) throws Exception {
        // The account comes from GoogleSignInAccount.zaa fed a JSON text holding the email under
        // test, fixed names, a zero expiry and an empty scope list.
        return new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa("{\"email\":\"" + email
                + "\",\"obfuscatedIdentifier\":\"1\",\"givenName\":\"Aina\",\"familyName\":\"Rahman\",\"expirationTime\":\"0\",\"grantedScopes\":[]}"));
    }

    /** From the login screen's New button: +60 123456789 typed, its TAC sent; ends on the TAC screen. */
    private static RegOTPActivity requestTac() {
        // Waits until the registration country list has been saved before the mobile screen opens.
        TestHost.idleUntil(() -> !saved(LocalData.KEY_COUNTRY_REGISTER_LIST).isEmpty());
        loginScreen().findViewById(R.id.btn_login_new).performClick();
        RegMobiActivity mobile = open(RegMobiActivity.class);
        assertEquals("+60", text(mobile.findViewById(R.id.txt_reg_prefix)));
        type(mobile, R.id.edit_reg_mobino, "123456789");
        mobile.findViewById(R.id.btn_reg_verifynum).performClick();
        // The mobile screen finishes once the server has sent the TAC.
        TestHost.idleUntil(mobile::isFinishing);
        return open(RegOTPActivity.class);
    }

    private static View accountOverview() {
        // A plain FragmentActivity hosts the overview; commitNow attaches it at once, so its view
        // exists when returned.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserOverviewFragment fragment = UserOverviewFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    /** The last started activity of that class; the ones started after it are dropped. */
    private static Intent started(Class<?> type) {
        // Pops intents in start order and returns the first of the given class; intents popped
        // before it are lost, any after it stay queued, and intents without a component are
        // skipped.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        // Throws once the queue is empty with no intent of that class.
        throw new AssertionError(type + " was not started");
    }

    private static <T extends Activity> T open(Class<T> type) {
        // Builds the screen from the started intent, so it gets the app's extras.
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }

    /** One collection of the replacement server's data, as JSON text. */
    private static String serverData(String name) {
        try {
            Method get = Class.forName("stubserver.Store").getDeclaredMethod("get");
            get.setAccessible(true);
            Object store = get.invoke(null);
            Field db = store.getClass().getDeclaredField("db");
            db.setAccessible(true);
            // "" + turns an absent collection into the text "null" rather than throwing.
            return "" + ((com.google.gson.JsonObject) db.get(store)).get(name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void j4_aMerchantWithoutBranchesIsToldSoAndNotLeftLoggedIn() throws Exception {
        // Setting every branch's owner to 0 leaves the merchant with no branches at login.
        for (JsonElement branch : ((JsonObject) ProfileJobsTest.serverData("db")).getAsJsonArray("branches")) {
            branch.getAsJsonObject().addProperty("user_id", 0);
        }
        LoginActivity login = loginScreen();
        type(login, R.id.edit_login_email, "merchant@example.com");
        type(login, R.id.edit_login_pwd, "merchant123");
        login.findViewById(R.id.btn_login).performClick();

        assertEquals("No merchant in the list.", toast());
        // All four saved values are empty, so the refused merchant is not left logged in.
        assertEquals("", saved("key_id") + saved("key_user_access_token") + saved("key_user_role") + saved("key_user_profile"));
    }

    @Test
    public void j8_theSmsPermissionGroupAsksForWhatItChecks() {
        Activity otp = Robolectric.buildActivity(RegOTPActivity.class).setup().get();
        byte group = PermissionRequest.PermissionGroup.PHONE_STORAGE_SMS_LOCATION;
        // checkUserPermission returns true while a permission in the group is missing, and
        // askForUserPermission returns true when it raises a prompt.
        assertTrue(PermissionRequest.checkUserPermission(otp, group));
        assertTrue(PermissionRequest.askForUserPermission(otp, group));

        // the user allows all that the prompt asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(shadowOf(otp).getLastRequestedPermission().requestedPermissions);
        // After granting all that the prompt asked for, both calls return false: nothing is
        // missing and nothing is asked.
        assertFalse(PermissionRequest.askForUserPermission(otp, group));
        assertFalse(PermissionRequest.checkUserPermission(otp, group));
    }
}
