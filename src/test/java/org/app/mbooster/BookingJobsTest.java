/*
 * Robolectric tests that drive the app's booking, payment and order flows against a local stub
 * server, the way real screens open one another. Each test logs in fresh in setUp, which also
 * fixes a Kuala Lumpur location and the MYR/SGD pair in shared static state. Helpers build screens
 * from the intents the app last started, wait with TestHost.idleUntil for network callbacks, and
 * pass results between activities by hand. Several tests mutate static fields
 * (RequestData.searchType, DashboardActivityV3.p2pRate, ConstantData.mainPremium) before building
 * a screen, so the order of those assignments matters. The afternoon tests move the default time
 * zone, and an @After hook restores it.
 */
package org.app.mbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.gson.Gson;
import com.tlslaj.nativeweb.R;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.app.mbooster.activities.AddressActivity;
import org.app.mbooster.activities.DeliveryAddressActivity;
import org.app.mbooster.activities.DeliveryHourActivity;
import org.app.mbooster.activities.HowItWork;
import org.app.mbooster.activities.MerchantActivity;
import org.app.mbooster.activities.MoneyChangerActivity;
import org.app.mbooster.activities.OpeningHourActivity;
import org.app.mbooster.activities.OrderSummaryActivity;
import org.app.mbooster.activities.PaymentMethodListView;
import org.app.mbooster.activities.PremiumDeliveryActivity;
import org.app.mbooster.activities.PremiumDeliveryActivityV2;
import org.app.mbooster.activities.PremiumDeliveryNew;
import org.app.mbooster.activities.TranxDetailsActivity;
import org.app.mbooster.activities.ViewAllRateActivity;
import org.app.mbooster.activities.WebViewActivity;
import org.app.mbooster.dashboard.DashboardActivityV3;
import org.app.mbooster.data.ConstantData;
import org.app.mbooster.data.LocalData;
import org.app.mbooster.data.RequestData;
import org.app.mbooster.data.RequestDataCallback;
import org.app.mbooster.model.BranchModel;
import org.app.mbooster.model.CurrencyModel;
import org.app.mbooster.model.TransactionModel;
import org.app.mbooster.model.UserModel;
import org.app.mbooster.util.ConstantFunction;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

/** Issue 10: branches, booking and payment, from where the app opens each screen. */
@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest {

    /** The device's time zone; the afternoon tests move it. */
    private final TimeZone zone = TimeZone.getDefault();

    /**
     * JUnit builds a new instance for every test, so zone holds the default from before that test
     * changed it.
     */
    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Logging in again for each test keeps saved keys and the profile from leaking between tests.
     */
    @Before
    public void setUp() {
        TestHost.startServer();
        startAppAndLogIn("buyer@example.com", "buyer123");
        // The dashboard's location step and currency pair for a Malaysian user.
        ConstantData.SelectedLocationModel.currentLatitude = 3.1466;
        ConstantData.SelectedLocationModel.currentLongitude = 101.7115;
        ConstantData.SelectedLocationModel.currentLocation = "Bukit Bintang";
        ConstantData.SelectedLocationModel.ccode = "MY";
        // If the list lacks MYR or SGD, the matching static keeps whatever value it held before.
        for (CurrencyModel c : ConstantFunction.getCurrencyList()) {
            if (c.code.equals("MYR")) ConstantData.Currency1 = c;
            if (c.code.equals("SGD")) ConstantData.Currency2 = c;
        }
    }

    /** The launcher (app token, lists), then the login calls and saved keys of LoginFragment. */
    static void startAppAndLogIn(String email, String password) {
        // Starting the launcher is what triggers the fetch of the currency, country and postcode
        // lists; the wait below needs all three loaded before login.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(TestHost.idleUntil(() -> !ConstantFunction.getCurrencyList().isEmpty()
                && !ConstantFunction.getCountryList().isEmpty() && !ConstantFunction.getPostcodeList().isEmpty()));
        // One-element arrays let the anonymous callbacks set a flag that the waiting lambda can
        // read.
        final boolean[] done = {false};
        RequestData.getInstance().postUserEmailLogin(map("email", email, "password", password), new RequestDataCallback() {
            @Override
            public void completedPostUserEmailLoginSuccess(Map<String, String> m) {
                // access_token is stored as key_user_access_token; the other fields get a key_
                // prefix, e.g. id becomes key_id, which placeVoucherOrder later reads.
                for (String k : new String[]{"id", "email", "access_token", "user_role"}) {
                    LocalData.getInstance().saveStringData(k.equals("access_token") ? "key_user_access_token" : "key_" + k, m.get(k));
                }
                // The profile call is made only after login succeeds, because it needs the
                // returned id, so done flips only when both calls have finished.
                RequestData.getInstance().getUserProfile(m.get("id"), new RequestDataCallback() {
                    @Override
                    public void completedGetUserProfileSuccess(UserModel profile) {
                        LocalData.getInstance().saveStringData("key_user_profile", new Gson().toJson(profile));
                        done[0] = true;
                    }
                });
            }
        });
        assertTrue(TestHost.idleUntil(() -> done[0]));
    }

    /**
     * Takes alternating keys and values, e.g. ("a","1","b","2") gives {a=1, b=2}; a repeated key
     * keeps its last value, and an odd count throws on kv[i + 1].
     */
    static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Sending IME_ACTION_DONE after setText runs the field's editor-action listener, which is
     * where the screens recalculate; setText alone would not.
     */
    static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
        ((EditText) a.findViewById(id)).onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** The last intent started for this class name or action, dropping others started since. */
    static Intent started(String classOrAction) {
        // Reading the queue consumes it, so any non-matching intents started before the match are
        // lost to later calls.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // A string matches either an intent action (e.g. ACTION_DIAL) or a component class
            // name, so one helper covers both implicit and explicit starts.
            if (classOrAction.equals(i.getAction()) || (i.getComponent() != null && i.getComponent().getClassName().equals(classOrAction))) {
                return i;
            }
        }
        throw new AssertionError(classOrAction + " was not started");
    }

    /** The screen of this class as the app last started it. */
    static <T extends Activity> T open(Class<T> cls) {
        // Building from the started intent passes its extras to the new screen, as the app would.
        return Robolectric.buildActivity(cls, started(cls.getName())).setup().get();
    }

    /** Taps the row with this label in the list dialog on screen (DeviceInfo's list dialogs). */
    static void pick(String label) {
        // Rows are matched on their title text, and the click goes to the row's dialog_items view,
        // since that view carries the listener.
        ViewGroup body = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_body);
        for (int i = 0; i < body.getChildCount(); i++) {
            if (((TextView) body.getChildAt(i).findViewById(R.id.dialog_items_title)).getText().toString().equals(label)) {
                body.getChildAt(i).findViewById(R.id.dialog_items).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    // ---- J29 to J34: a money-changer branch ----------------------------------------------------

    /** The dashboard's money-changer search, then an info-window tap on branch 1 with 1000 MYR. */
    private MoneyChangerActivity openBranch() {
        // The default position finds branch 1 first, which has two reviews.
        return openBranch("3.1466", "101.7115", "2 Reviews");
    }

    /** The same at another position, with the nearest branch and its count of reviews. */
    private MoneyChangerActivity openBranch(String lat, String lng, String reviews) {
        // searchType 1 selects the money-changer search; the screens read this static when they
        // build their requests.
        RequestData.searchType = 1;
        final ArrayList<BranchModel> found = new ArrayList<>();
        RequestData.getInstance().getSearchResult(map("latitude", lat, "longitude", lng, "currency_1", "MYR",
                "currency_2", "SGD", "amount", "1000"), new RequestDataCallback() {
            @Override
            public void completedGetSearchResultSuccess(ArrayList<BranchModel> list) {
                found.addAll(list);
            }
        });
        assertTrue(TestHost.idleUntil(() -> !found.isEmpty()));
        // The screen reads the chosen branch and amount from these statics, and branch_number 0
        // points it at the first search result.
        UserModel.bMmodel = found.get(0);
        UserModel.Amount = "1000";
        MoneyChangerActivity a = Robolectric.buildActivity(MoneyChangerActivity.class,
                new Intent().putExtra("branch_number", 0)).setup().get();
        // The wait ends only when the review count and payable amount have both been filled,
        // meaning the branch's data has loaded.
        assertTrue(TestHost.idleUntil(() -> text(a, R.id.txt_changer_review).equals(reviews)
                && !text(a, R.id.txt_changer_payable_amount).isEmpty()));
        return a;
    }

    @Test
    public void j29_j34_aBranchShowsItsRateAndBooksForSelfCollection() {
        MoneyChangerActivity a = openBranch();
        assertEquals("Jalan Emas - Bukit Bintang", text(a, R.id.txt_changer_company));
        assertEquals("1 SGD =  3.45 MYR", text(a, R.id.txt_changer_rate));
        // 100 is below the 300 MYR minimum, so Book Now shows a toast and the screen stays open.
        type(a, R.id.txt_changer_amuont_value, "100");
        assertEquals("103.50 MYR", text(a, R.id.txt_changer_payable_amount));
        click(a, R.id.btn_chager_booknow);
        TestHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Amount cannot be lower than MYR 300...", ShadowToast.getTextOfLatestToast());

        // 1000 passes the minimum, so booking finishes this screen and starts the order summary.
        type(a, R.id.txt_changer_amuont_value, "1000");
        assertEquals("1,000.50 MYR", text(a, R.id.txt_changer_payable_amount));
        click(a, R.id.btn_chager_booknow);
        assertTrue(TestHost.idleUntil(a::isFinishing));
        started(OrderSummaryActivity.class.getName());
    }

    @Test
    public void j30_j31_j32_j33_aBranchsRatesPhoneMapAndHours() {
        MoneyChangerActivity a = openBranch();
        // The all-rates screen is built from the intent this click starts.
        click(a, R.id.btn_changer_viewrate);
        ViewGroup rows = open(ViewAllRateActivity.class).findViewById(R.id.vara_layout_list);
        assertEquals(4, rows.getChildCount());
        assertEquals("Thai Baht (THB)", ((TextView) rows.getChildAt(1).findViewById(R.id.vari_text_currency)).getText().toString());
        assertEquals("We sell: 13.10", ((TextView) rows.getChildAt(1).findViewById(R.id.vari_text_sell)).getText().toString());

        click(a, R.id.btn_changer_contactus);
        // Without CALL_PHONE the button only opens the dialer; once the permission is granted, the
        // same click places the call directly.
        assertEquals("tel:0321110001", started(Intent.ACTION_DIAL).getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(a, R.id.btn_changer_contactus);
        assertEquals("tel:0321110001", started(Intent.ACTION_CALL).getDataString());

        click(a, R.id.btn_changer_address);
        AddressActivity m = open(AddressActivity.class);
        assertEquals("12 Jalan Sample Bukit Bintang 55100 Kuala Lumpur Kuala Lumpur", text(m, R.id.aa_text_address));
        // getMapAsync delivers the map later, so the test waits for it before reading the marker.
        final GoogleMap[] map = {null};
        ((MapView) m.findViewById(R.id.aa_map)).getMapAsync(g -> map[0] = g);
        TestHost.idleUntil(() -> map[0] != null);
        // The marker's latitude should equal the branch position used in the search, to within
        // 1e-6.
        assertEquals(3.1466, map[0].getMarkers().get(0).getPosition().latitude, 1e-6);

        click(a, R.id.btn_changer_openhours);
        assertEquals("Opening Hours", text(open(OpeningHourActivity.class), R.id.app_title));
    }

    // ---- J33, J35, J36, J37: premium delivery -------------------------------------------------

    /** The premium-delivery quote as MerchantActivity opens it (money-changer search). */
    private PremiumDeliveryNew premiumQuote() {
        // premiumQuote also serves the afternoon test, which reads ConstantData.mainPremium once
        // this screen has loaded it.
        RequestData.searchType = 1;
        PremiumDeliveryNew p = Robolectric.buildActivity(PremiumDeliveryNew.class).setup().get();
        // The payable text ends in MYR only after the quote has arrived, so this marks the end of
        // loading.
        assertTrue(TestHost.idleUntil(() -> text(p, R.id.amount_pay).endsWith("MYR")));
        return p;
    }

    @Test
    public void j36_j37_j33_aPremiumDeliveryQuoteHowItWorksAndDeliveryHours() {
        PremiumDeliveryNew p = premiumQuote();
        assertEquals(" 1 SGD = 3.47 MYR", text(p, R.id.txt_rate));
        assertEquals("312.30 MYR", text(p, R.id.amount_pay));
        assertEquals("90.00 SGD", text(p, R.id.amount_receive));
        assertEquals(View.VISIBLE, p.findViewById(R.id.btn_book_now).getVisibility());
        // Typing 200 is under the minimum, so the toast appears at once and no booking is
        // attempted.
        type(p, R.id.edit_dash_amount, "200");
        assertEquals("Minimum amount is 300 MYR", ShadowToast.getTextOfLatestToast());

        click(p, R.id.btn_prm_howItWork);
        HowItWork how = open(HowItWork.class);
        assertEquals("How It Works", text(how, R.id.app_title));
        click(how, R.id.arrow_exit);
        assertTrue(how.isFinishing());

        // The delivery-hours button is expected to start OpeningHourActivity, which finishes on
        // its own and then starts DeliveryHourActivity.
        click(p, R.id.btn_prm_deliveryHours);
        assertTrue(open(OpeningHourActivity.class).isFinishing());
        assertEquals("Delivery Hours", text(open(DeliveryHourActivity.class), R.id.app_title));
    }

    @Test
    public void j35_bookNowOnTheQuoteBooksAndPaysAtThePremiumBranch() {
        // Clearing both statics makes MerchantActivity's premium path load its branch afresh
        // instead of reusing one from an earlier test.
        UserModel.bMmodel = null;
        ConstantData.mainPremium = null;
        click(Robolectric.buildActivity(MerchantActivity.class).setup().get(), R.id.btn_premium_delivery);
        PremiumDeliveryNew p = open(PremiumDeliveryNew.class);
        assertTrue(TestHost.idleUntil(() -> text(p, R.id.amount_pay).endsWith("MYR")));
        ((EditText) p.findViewById(R.id.edit_dash_amount)).setText("2000");
        // setText here skips the editor action, so the Go button is what applies the 2000 amount.
        click(p, R.id.prm_btn_go);
        click(p, R.id.btn_book_now);

        PremiumDeliveryActivity a = open(PremiumDeliveryActivity.class);
        assertTrue(TestHost.idleUntil(() -> text(a, R.id.txt_changer_payable_amount).endsWith("MYR")));
        assertEquals("2,012.60 MYR", text(a, R.id.txt_changer_payable_amount));
        click(a, R.id.btn_chager_booknow);
        assertTrue(TestHost.idleUntil(a::isFinishing));
        OrderSummaryActivity s = open(OrderSummaryActivity.class);
        click(s, R.id.ppa_checkbox_delivery);
        click(s, R.id.ppa_layout_confirm_payment);
        deliverTo(open(DeliveryAddressActivity.class));

        // The delivery address must be filled before payment, so deliverTo runs first.
        payOnThePaymentPage(s, true);
        open(TranxDetailsActivity.class);
        TransactionModel order = TranxDetailsActivity.transactionModel;
        // The placed order must belong to the premium branch the quote loaded, not to the search's
        // branch.
        assertEquals(ConstantData.mainPremium.id, order.branch.id);
        assertEquals("Jalan Emas - Petaling Jaya", order.branch.name);
        assertEquals("3.47", order.lockRate);
        // Both amounts are joined into one string so a single assertion checks pay and receive
        // together.
        assertEquals("2012.6 580.0", order.payAmount + " " + order.receiveAmount);
    }

    // ---- J18, J40: a cash voucher with an agent ------------------------------------------------

    /** The cash-voucher screen as the dashboard opens it in agent mode, with 300 SGD picked. */
    private PremiumDeliveryActivityV2 voucherFor300() {
        // searchType 2 is agent mode; the voucher screen reads the agent rate from
        // DashboardActivityV3.p2pRate, so that rate is fetched and stored first.
        RequestData.searchType = 2;
        RequestData.getInstance().getP2PRate(map("currency_1", "MYR", "currency_2", "SGD"), new RequestDataCallback() {
            @Override
            public void completedPostBestRateSuccess(Map<String, String> rate) {
                DashboardActivityV3.p2pRate = rate;
            }
        });
        assertTrue(TestHost.idleUntil(() -> DashboardActivityV3.p2pRate != null));
        // The starting amount of 50 is replaced when 300 is picked from the list dialog.
        UserModel.Amount = "50";
        PremiumDeliveryActivityV2 v = Robolectric.buildActivity(PremiumDeliveryActivityV2.class).setup().get();
        click(v, R.id.moneychanger_amount);
        pick("300");
        // 300 SGD at the agent's 3.42 rate gives 300 × 3.42 = 1026.00 MYR.
        assertEquals("1,026.00 MYR", text(v, R.id.txt_changer_payable_amount));
        return v;
    }

    @Test
    public void j18_bookACashVoucher() {
        PremiumDeliveryActivityV2 v = voucherFor300();
        click(v, R.id.btn_chager_booknow);
        assertTrue(TestHost.idleUntil(v::isFinishing));
        // Booking is expected to save the user's country key before the payment-method list opens.
        assertEquals("1", LocalData.getInstance().loadStringData("key_user_country"));
        ((ListView) open(PaymentMethodListView.class).findViewById(R.id.pml_list)).performItemClick(null, 0, 0);
        OrderSummaryActivity s = open(OrderSummaryActivity.class);
        click(s, R.id.ppa_checkbox_self_collection);
        click(s, R.id.ppa_layout_confirm_payment);
        payOnThePaymentPage(s, true);
        TranxDetailsActivity d = open(TranxDetailsActivity.class);
        assertEquals("1,026.00 MYR", text(d, R.id.txt_tranx_tpayment));
        assertEquals("SwiftNote Singapore", TranxDetailsActivity.transactionModel.branch.name);
    }

    /** Registers a buyer with the app's calls; the TAC and activation link are the server's log lines. */
    private void newBuyer(String email, String mobile) throws Exception {
        // The stub server writes the TAC and the activation link to standard output, so output is
        // captured to read them back.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        final String[] answer = {null, null};
        try {
            RequestData.getInstance().postSendSmsTac(mobile, new RequestDataCallback() {
                @Override
                public void completedPostSendSmsTacSuccess(String message) {
                    answer[0] = message;
                }
            });
            assertTrue(TestHost.idleUntil(() -> answer[0] != null));
            // The first capture group is the digit-only code the server printed for this mobile
            // number.
            Matcher tac = Pattern.compile("TAC for \\+" + mobile + ": (\\d+)").matcher(log.toString());
            assertTrue(tac.find());
            RequestData.getInstance().postUserReg(map("email", email, "password", "secret123", "password_repeat", "secret123"),
                    map("mobile", mobile, "tac", tac.group(1)), new RequestDataCallback() {
                        @Override
                        public void completedPostUserRegSuccess(Map<String, String> message) {
                            answer[1] = message.get("message");
                        }
                    });
            assertTrue(TestHost.idleUntil(() -> answer[1] != null));
        } finally {
            // Output is restored in finally, so a failed assertion does not leave System.out
            // redirected for later tests.
            System.setOut(out);
        }
        Matcher link = Pattern.compile("activation mail to " + email + ": (\\S+)").matcher(log.toString());
        assertTrue(link.find());
        // Opening the activation link makes the account usable; the login just after it depends on
        // that.
        assertEquals(200, ((HttpURLConnection) new URL(link.group(1)).openConnection()).getResponseCode());
        startAppAndLogIn(email, "secret123");
    }

    @Test
    public void j40_aNewUsersFirstBookingAsksOnceForNameAndIc() throws Exception {
        newBuyer("new.buyer@example.com", "60129998877");
        PremiumDeliveryActivityV2 v = voucherFor300();
        click(v, R.id.btn_chager_booknow);
        // A first dialog with an OK button comes before the form asking for name and IC.
        assertTrue(TestHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        // The form is told apart from the first dialog by its IC field.
        assertTrue(TestHost.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.edit_dialog_ic) != null));
        Dialog check = ShadowDialog.getLatestDialog();
        // Close checks the fields one at a time: the full name first, then the IC, and only closes
        // when both are filled.
        check.findViewById(R.id.btn_dialog_close).performClick();
        assertEquals("Fullname cannot be empty...", ShadowToast.getTextOfLatestToast());
        ((EditText) check.findViewById(R.id.edit_dialog_fname)).setText("Nur New");
        check.findViewById(R.id.btn_dialog_close).performClick();
        assertEquals("IC cannot be empty...", ShadowToast.getTextOfLatestToast());
        ((EditText) check.findViewById(R.id.edit_dialog_ic)).setText("900101-14-5555");
        check.findViewById(R.id.btn_dialog_close).performClick();

        assertTrue(v.isFinishing());
        started(PaymentMethodListView.class.getName());
        // The IC is typed with dashes and expected in the saved profile without them, once the
        // profile update has come back.
        assertTrue(TestHost.idleUntil(() -> LocalData.getInstance().loadStringData("key_user_profile").contains("900101145555")));
        assertEquals("Nur New", new Gson().fromJson(LocalData.getInstance().loadStringData("key_user_profile"), UserModel.class).firstName);
    }

    // ---- J38, J39: collection method, delivery address, Billplz, the order ---------------------

    /** Books 1000 MYR at branch 1 and opens the summary screen the booking starts. */
    private OrderSummaryActivity summaryAfterBooking() {
        // openBranch leaves 1000 MYR as the amount, which passes the minimum, so booking goes
        // straight to the summary.
        MoneyChangerActivity a = openBranch();
        click(a, R.id.btn_chager_booknow);
        assertTrue(TestHost.idleUntil(a::isFinishing));
        return open(OrderSummaryActivity.class);
    }

    /** Waits for the payment page of the bill, leaves it (Back) and hands its result to the summary. */
    private void payOnThePaymentPage(OrderSummaryActivity s, boolean paid) {
        ShadowActivity.IntentForResult[] web = {null};
        assertTrue(TestHost.idleUntil(() -> {
            // Other activities started for result are skipped until the WebViewActivity one shows
            // up; the loop stops as soon as that is found.
            for (ShadowActivity.IntentForResult i; web[0] == null && (i = shadowOf(s).getNextStartedActivityForResult()) != null; ) {
                if (i.intent.getComponent().getClassName().equals(WebViewActivity.class.getName())) web[0] = i;
            }
            return web[0] != null;
        }));
        String url = web[0].intent.getStringExtra("web_url");
        // The bill id is the last path segment of the page URL; the stub marks that bill paid, and
        // when paid is false the bill stays unpaid.
        if (paid) ReplacementServer.markBillPaid(url.substring(url.lastIndexOf('/') + 1));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web[0].intent).setup().get();
        // Back from the payment page always reports RESULT_OK; whether the bill was paid is
        // decided later by the summary screen.
        page.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // Robolectric does not deliver results between activities by itself, so the page's result
        // is handed to the summary here.
        shadowOf(s).receiveResult(web[0].intent, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        assertTrue(TestHost.idleUntil(s::isFinishing));
    }

    @Test
    public void j38_anUnpaidBillEndsInThePaymentFailedMessage() {
        OrderSummaryActivity s = summaryAfterBooking();
        // Confirming before a collection method is chosen only shows a toast and starts no
        // payment.
        click(s, R.id.ppa_layout_confirm_payment);
        assertEquals("Please select the collection method.", ShadowToast.getTextOfLatestToast());
        click(s, R.id.ppa_checkbox_self_collection);
        click(s, R.id.ppa_layout_confirm_payment);
        // The bill is left unpaid, so the summary ends in the failure toast instead of placing an
        // order.
        payOnThePaymentPage(s, false);
        assertEquals("Payment made is failed, please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j38_j22_aPaidBillPlacesTheOrderAndShowsItsDetails() {
        OrderSummaryActivity s = summaryAfterBooking();
        click(s, R.id.ppa_checkbox_self_collection);
        click(s, R.id.ppa_layout_confirm_payment);
        payOnThePaymentPage(s, true);
        assertEquals("The order is successfully made.", ShadowToast.getTextOfLatestToast());
        TranxDetailsActivity d = open(TranxDetailsActivity.class);
        assertEquals("Pending Collection", text(d, R.id.txt_tranx_status));
        assertEquals("1,000.50 MYR", text(d, R.id.txt_tranx_tpayment));
        // The summary's default booking of 1000 MYR at branch 1 is expected to come out as 290.00
        // SGD received.
        assertEquals("290.00 SGD", text(d, R.id.txt_tranx_treceived));
        assertEquals("Collection At", text(d, R.id.txt_tranx_delivery_title));
    }

    /** Fills the delivery address screen with an address in Petaling Jaya and goes on. */
    private static void deliverTo(DeliveryAddressActivity d) {
        ((EditText) d.findViewById(R.id.edit_delivery_address1)).setText("5 Jalan Baru");
        // State, city and postcode come from list dialogs, each chosen in turn through pick.
        click(d, R.id.edit_delivery_address2);
        pick("Selangor");
        click(d, R.id.edit_delivery_city);
        pick("Petaling Jaya");
        click(d, R.id.edit_delivery_postcode);
        pick("46100");
        click(d, R.id.btn_cdialog_next);
    }

    @Test
    public void j39_aDeliveryAddressGoesWithThePaidOrder() {
        OrderSummaryActivity s = summaryAfterBooking();
        click(s, R.id.ppa_checkbox_delivery);
        click(s, R.id.ppa_layout_confirm_payment);
        DeliveryAddressActivity d = open(DeliveryAddressActivity.class);
        // The country field is expected to start filled with Malaysia; only the fields below it
        // are empty, so the first Next is refused.
        assertEquals("Malaysia", text(d, R.id.edit_delivery_country));
        click(d, R.id.btn_cdialog_next);
        assertEquals("All Address Field cannot be empty...", ShadowToast.getTextOfLatestToast());
        deliverTo(d);
        assertTrue(d.isFinishing());

        payOnThePaymentPage(s, true);
        TranxDetailsActivity t = open(TranxDetailsActivity.class);
        assertEquals("Delivery Address", text(t, R.id.txt_tranx_delivery_title));
        assertEquals("5 Jalan Baru\n46100 Petaling Jaya\nSelangor", text(t, R.id.txt_tranx_delivery));
    }

    // ---- J67, J68, J69: order calls no screen makes, as public calls ---------------------------

    @Test
    public void j67_checkAPromoCode() {
        final Map<String, String> ok = new HashMap<>(), refused = new HashMap<>();
        // One code should be accepted and the other refused; each callback fills its own map, and
        // the wait needs both.
        for (String code : new String[]{"SGD5", "OLDPROMO"}) {
            RequestData.getInstance().postVerifyPromoCode(map("coupon_code", code, "entity_id", "1", "curr_from", "MYR",
                    "curr_to", "SGD", "pay_amount", "1000.5"), new RequestDataCallback() {
                @Override
                public void completedPostVerifyPromoCodeSuccess(Map<String, String> data) {
                    ok.putAll(data);
                }

                @Override
                public void completedPostVerifyPromoCodeFail(Map<String, String> data) {
                    refused.putAll(data);
                }
            });
        }
        assertTrue(TestHost.idleUntil(() -> !ok.isEmpty() && !refused.isEmpty()));
        assertEquals("5", ok.get("value"));
        assertEquals("The coupon has expired.", refused.get("message"));
    }

    /** An agent (cash voucher) order for 300 SGD through the app's postOrder call. */
    static TransactionModel placeVoucherOrder() {
        // The order is placed as an agent order, so searchType must be 2 when postOrder builds its
        // request.
        RequestData.searchType = 2;
        final TransactionModel[] placed = {null};
        // The user id comes from the key saved at login; pay_amount 1026.0 equals receive_amount
        // 300.0 times lock_rate 3.42.
        RequestData.getInstance().postOrder(map("payment_type", "1", "country_iso2", "MY", "kyc_id", "1",
                "user_id", LocalData.getInstance().loadStringData("key_id"), "curr_from", "MYR", "curr_to", "SGD",
                "pay_amount", "1026.0", "receive_amount", "300.0", "total_amount", "1026.0", "lock_rate", "3.42",
                "id_no", "900412145678", "id_type", "1", "courier_id", "1", "fee", "0"), new RequestDataCallback() {
            @Override
            public void completedPostMakeOrderSuccess(TransactionModel t, String message) {
                placed[0] = t;
            }
        });
        assertTrue(TestHost.idleUntil(() -> placed[0] != null));
        return placed[0];
    }

    @Test
    public void j68_placeAVoucherOrderWithPaymentTypeAndKycId() {
        TransactionModel placed = placeVoucherOrder();
        // A new order is expected to get an MB reference, branch type 2 and status 0.
        assertTrue(placed.refId.startsWith("MB"));
        assertEquals("2", placed.branchType);
        assertEquals("0", placed.status);
    }

    @Test
    public void j69_cancelAPendingOrderOnce() {
        final String[] answers = {null, null};
        final Map<String, String> cancel = map("order_id", "2", "status", "2");
        RequestData.getInstance().postUpdateOrder(cancel, new RequestDataCallback() {
            @Override
            public void completedPostUpdateOrderSuccess(String message) {
                answers[0] = message;
                // The second request is sent from inside the first one's success callback, so it
                // reaches the server only after the first change is applied, and it must fail.
                RequestData.getInstance().postUpdateOrder(cancel, new RequestDataCallback() {
                    @Override
                    public void completedPostUpdateOrderFail(Map<String, String> error) {
                        answers[1] = error.get("message");
                    }
                });
            }
        });
        assertTrue(TestHost.idleUntil(() -> answers[1] != null));
        assertEquals("Success", answers[0]);
        assertEquals("Data error occurred in updating order status.", answers[1]);
    }

    // ---- Issue 24: rate age and the agent's rate on the booking screens -------------------------

    /** A zone where it is now mid-afternoon, whatever the hour the test runs. */
    static TimeZone afternoon() {
        // The current UTC hour, 0 to 23, from the epoch milliseconds.
        long utcHour = System.currentTimeMillis() / 3600000L % 24;
        // Returns an offset between -12 and +11 hours that makes local time 15:00. UTC hour 3: (15
        // - 3 + 36) % 24 - 12 = -12, and 3 - 12 gives 15:00 the day before. UTC hour 20: 31 % 24 -
        // 12 = -5, giving 15:00. The +36 keeps the left side of % non-negative.
        return new SimpleTimeZone((int) ((15 - utcHour + 36) % 24 - 12) * 3600000, "Afternoon");
    }

    /** A rate's updated_at as the server writes it, hours before now. */
    static String hoursAgo(int hours) {
        // SimpleDateFormat takes the default time zone when it is created, so timestamps follow
        // any zone the test has just set.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - hours * 3600000L));
    }

    /** The agents' MYR to SGD rate, as the dashboard keeps it for the cash-voucher screen. */
    private static Map<String, String> agentRate() {
        RequestData.searchType = 2;
        // Clearing the static first makes the wait below see the new rate, not one left by an
        // earlier test.
        DashboardActivityV3.p2pRate = null;
        RequestData.getInstance().getP2PRate(map("currency_1", "MYR", "currency_2", "SGD"), new RequestDataCallback() {
            @Override
            public void completedPostBestRateSuccess(Map<String, String> rate) {
                DashboardActivityV3.p2pRate = rate;
            }
        });
        assertTrue(TestHost.idleUntil(() -> DashboardActivityV3.p2pRate != null));
        // The live map is returned, so changes made by the caller reach the screen built after it.
        return DashboardActivityV3.p2pRate;
    }

    @Test
    public void j18_j35_inTheAfternoonARate40HoursOldCannotBeBooked() {
        TimeZone.setDefault(afternoon());
        // At 15:00, a rate updated 40 hours earlier is expected to make the voucher screen disable
        // Book Now.
        agentRate().put("updated_at", hoursAgo(40));
        PremiumDeliveryActivityV2 v = Robolectric.buildActivity(PremiumDeliveryActivityV2.class).setup().get();
        assertFalse(v.findViewById(R.id.btn_chager_booknow).isEnabled());

        premiumQuote();
        // The quote must be loaded before its premium branch can be aged and the booking screen
        // rebuilt from it.
        ConstantData.mainPremium.updatedAt = hoursAgo(40);
        PremiumDeliveryActivity a = Robolectric.buildActivity(PremiumDeliveryActivity.class).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.btn_mode_moneychangerbooknow).getVisibility());
    }

    @Test
    public void j29_j32_inTheAfternoonABranchsRateOlderThan36HoursShowsAsNoRate() {
        TimeZone.setDefault(afternoon());
        setUp(); // the server's times in the same zone
        // This position finds a branch with one review whose rate is expected to be too old to
        // show.
        MoneyChangerActivity a = openBranch("5.4141", "100.3288", "1 Reviews");
        assertEquals("Pantai Exchange - George Town", text(a, R.id.txt_changer_company));
        assertEquals(View.GONE, a.findViewById(R.id.board_display_rate).getVisibility());
        click(a, R.id.btn_changer_address);
        // The address screen is expected to show the branch with the no-rate pin.
        assertEquals(R.drawable.pin_norate, AddressActivity.iconid);
    }

    @Test
    public void j18_anAgentWithNoBuyRateStillQuotesTheVoucher() {
        // Blanking buy_rate checks that the voucher quote still comes out at 1,026.00 MYR without
        // it.
        agentRate().put("buy_rate", "");
        PremiumDeliveryActivityV2 v = Robolectric.buildActivity(PremiumDeliveryActivityV2.class).setup().get();
        click(v, R.id.moneychanger_amount);
        pick("300");
        assertEquals("1,026.00 MYR", text(v, R.id.txt_changer_payable_amount));
    }
}
