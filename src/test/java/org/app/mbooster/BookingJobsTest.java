package org.app.mbooster;

import static org.junit.Assert.assertEquals;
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

import com.google.gson.Gson;
import com.tlslaj.nativeweb.R;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.app.mbooster.activities.AddressActivity;
import org.app.mbooster.activities.DeliveryAddressActivity;
import org.app.mbooster.activities.DeliveryHourActivity;
import org.app.mbooster.activities.HowItWork;
import org.app.mbooster.activities.MoneyChangerActivity;
import org.app.mbooster.activities.OpeningHourActivity;
import org.app.mbooster.activities.PaymentMethodListView;
import org.app.mbooster.activities.PremiumDeliveryActivity;
import org.app.mbooster.activities.PremiumDeliveryActivityV2;
import org.app.mbooster.activities.PremiumDeliveryNew;
import org.app.mbooster.activities.ViewAllRateActivity;
import org.app.mbooster.dashboard.DashboardActivityV3;
import org.app.mbooster.activities.OrderSummaryActivity;
import org.app.mbooster.activities.TranxDetailsActivity;
import org.app.mbooster.activities.WebViewActivity;
import org.app.mbooster.data.ConstantData;
import org.app.mbooster.data.LocalData;
import org.app.mbooster.data.RequestData;
import org.app.mbooster.data.RequestDataCallback;
import org.app.mbooster.model.BranchModel;
import org.app.mbooster.model.CurrencyModel;
import org.app.mbooster.model.TransactionModel;
import org.app.mbooster.model.UserModel;
import org.app.mbooster.util.ConstantFunction;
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

/** Issue 10: branches, booking and payment, run from where the app reaches each screen. */
@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest {

    @Before
    public void setUp() {
        TestHost.startServer();
        startAppAndLogIn("buyer@example.com", "buyer123");
        inKualaLumpur();
    }

    // ---- shared with OrderJobsTest ----------------------------------------------------------

    /**
     * Starts the app as its launcher does (app token, reference lists), then logs in with the calls
     * and saved keys of LoginFragment.
     */
    static void startAppAndLogIn(String email, String password) {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(TestHost.idleUntil(() -> !ConstantFunction.getCurrencyList().isEmpty()
                && !ConstantFunction.getCountryList().isEmpty() && !ConstantFunction.getPostcodeList().isEmpty()));
        Map<String, String> post = new HashMap<>();
        post.put("email", email);
        post.put("password", password);
        final boolean[] done = {false};
        RequestData.getInstance().postUserEmailLogin(post, new RequestDataCallback() {
            @Override
            public void completedPostUserEmailLoginSuccess(Map<String, String> m) {
                LocalData.getInstance().saveStringData("key_id", m.get("id"));
                LocalData.getInstance().saveStringData("key_email", m.get("email"));
                LocalData.getInstance().saveStringData("key_user_access_token", m.get("access_token"));
                LocalData.getInstance().saveStringData("key_user_role", m.get("user_role"));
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

    /** The dashboard's location step and its currency pair for a Malaysian user (MYR to SGD). */
    static void inKualaLumpur() {
        ConstantData.SelectedLocationModel.latitude = ConstantData.SelectedLocationModel.currentLatitude = 3.1466;
        ConstantData.SelectedLocationModel.longitude = ConstantData.SelectedLocationModel.currentLongitude = 101.7115;
        ConstantData.SelectedLocationModel.ccode = "MY";
        ConstantData.SelectedLocationModel.currentLocation = ConstantData.SelectedLocationModel.placeName = "Bukit Bintang";
        for (CurrencyModel c : ConstantFunction.getCurrencyList()) {
            if (c.code.equals("MYR")) ConstantData.Currency1 = c;
            if (c.code.equals("SGD")) ConstantData.Currency2 = c;
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** The last screen started of this class, dropping any other started since. */
    static Intent started(Class<?> cls) {
        return started(cls.getName());
    }

    /** The last intent started whose class name or action is this, dropping any other started since. */
    static Intent started(String classOrAction) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (classOrAction.equals(i.getAction()) || (i.getComponent() != null && i.getComponent().getClassName().equals(classOrAction))) {
                return i;
            }
        }
        throw new AssertionError(classOrAction + " was not started");
    }

    /** The request of the next screen started for a result of this class, skipping others. */
    static ShadowActivity.IntentForResult startedForResult(Activity a, Class<?> cls) {
        for (ShadowActivity.IntentForResult i; (i = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
            if (i.intent.getComponent() != null && i.intent.getComponent().getClassName().equals(cls.getName())) return i;
        }
        return null;
    }

    static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
        ((EditText) a.findViewById(id)).onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Taps the row with this label in the list dialog on screen (DeviceInfo.showListDialog). */
    static void pick(String label) {
        ViewGroup body = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_body);
        for (int i = 0; i < body.getChildCount(); i++) {
            View row = body.getChildAt(i);
            if (((TextView) row.findViewById(R.id.dialog_items_title)).getText().toString().equals(label)) {
                row.findViewById(R.id.dialog_items).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    // ---- J29 to J34: a money-changer branch ----------------------------------------------------

    /** The dashboard's money-changer search and an info-window tap on the branch with this id. */
    private MoneyChangerActivity openBranch(String id) {
        RequestData.searchType = 1;
        Map<String, String> params = new HashMap<>();
        params.put("latitude", "3.1466");
        params.put("longitude", "101.7115");
        params.put("currency_1", "MYR");
        params.put("currency_2", "SGD");
        params.put("amount", "1000");
        final ArrayList<BranchModel> found = new ArrayList<>();
        RequestData.getInstance().getSearchResult(params, new RequestDataCallback() {
            @Override
            public void completedGetSearchResultSuccess(ArrayList<BranchModel> list) {
                found.addAll(list);
            }
        });
        assertTrue(TestHost.idleUntil(() -> !found.isEmpty()));
        for (BranchModel b : found) {
            if (b.id.equals(id)) UserModel.bMmodel = b;
        }
        UserModel.Amount = "1000";
        MoneyChangerActivity a = Robolectric.buildActivity(MoneyChangerActivity.class,
                new Intent().putExtra("branch_number", 0)).setup().get();
        assertTrue(TestHost.idleUntil(() -> text(a, R.id.txt_changer_review).equals("2 Reviews")
                && !text(a, R.id.txt_changer_payable_amount).isEmpty()));
        return a;
    }

    @Test
    public void j29_j34_branchShowsItsRateAndBooksForSelfCollection() {
        MoneyChangerActivity a = openBranch("1");
        assertEquals("Jalan Emas - Bukit Bintang", text(a, R.id.txt_changer_company));
        assertEquals("1 SGD =  3.45 MYR", text(a, R.id.txt_changer_rate));

        type(a, R.id.txt_changer_amuont_value, "100");
        assertEquals("103.50 MYR", text(a, R.id.txt_changer_payable_amount));
        click(a, R.id.btn_chager_booknow);
        TestHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Amount cannot be lower than MYR 300...", ShadowToast.getTextOfLatestToast());

        type(a, R.id.txt_changer_amuont_value, "1000");
        assertEquals("1,000.50 MYR", text(a, R.id.txt_changer_payable_amount));
        click(a, R.id.btn_chager_booknow);
        assertTrue(TestHost.idleUntil(a::isFinishing));
        started(OrderSummaryActivity.class);
    }

    @Test
    public void j30_allTheBranchRates() {
        click(openBranch("1"), R.id.btn_changer_viewrate);
        ViewAllRateActivity v = Robolectric.buildActivity(ViewAllRateActivity.class, started(ViewAllRateActivity.class)).setup().get();
        ViewGroup rows = v.findViewById(R.id.vara_layout_list);
        assertEquals(4, rows.getChildCount());
        View thb = rows.getChildAt(1);
        assertEquals("Thai Baht (THB)", ((TextView) thb.findViewById(R.id.vari_text_currency)).getText().toString());
        assertEquals("We sell: 13.10", ((TextView) thb.findViewById(R.id.vari_text_sell)).getText().toString());
    }

    @Test
    public void j31_callTheBranch() {
        MoneyChangerActivity a = openBranch("1");
        click(a, R.id.btn_changer_contactus);
        Intent dial = started(Intent.ACTION_DIAL);
        assertEquals("tel:0321110001", dial.getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(a, R.id.btn_changer_contactus);
        assertEquals("tel:0321110001", started(Intent.ACTION_CALL).getDataString());
    }

    @Test
    public void j32_theBranchOnAMap() {
        click(openBranch("1"), R.id.btn_changer_address);
        AddressActivity m = Robolectric.buildActivity(AddressActivity.class, started(AddressActivity.class)).setup().get();
        assertEquals("12 Jalan Sample Bukit Bintang 55100 Kuala Lumpur Kuala Lumpur", text(m, R.id.aa_text_address));
        final GoogleMap[] map = {null};
        ((MapView) m.findViewById(R.id.aa_map)).getMapAsync(g -> map[0] = g);
        TestHost.idleUntil(() -> map[0] != null);
        assertEquals(1, map[0].getMarkers().size());
        assertEquals(3.1466, map[0].getMarkers().get(0).getPosition().latitude, 1e-6);
    }

    @Test
    public void j33_openingAndDeliveryHours() {
        click(openBranch("1"), R.id.btn_changer_openhours);
        Activity hours = Robolectric.buildActivity(OpeningHourActivity.class, started(OpeningHourActivity.class)).setup().get();
        assertEquals("Opening Hours", text(hours, R.id.app_title));

        PremiumDeliveryNew p = premiumQuote();
        click(p, R.id.btn_prm_deliveryHours);
        Activity opening = Robolectric.buildActivity(OpeningHourActivity.class, started(OpeningHourActivity.class)).setup().get();
        assertTrue(opening.isFinishing());
        Activity delivery = Robolectric.buildActivity(DeliveryHourActivity.class, started(DeliveryHourActivity.class)).setup().get();
        assertEquals("Delivery Hours", text(delivery, R.id.app_title));
    }

    // ---- J35, J36, J37: premium delivery -------------------------------------------------------

    /** The premium-delivery quote screen as MerchantActivity opens it (money-changer search). */
    private PremiumDeliveryNew premiumQuote() {
        RequestData.searchType = 1;
        PremiumDeliveryNew p = Robolectric.buildActivity(PremiumDeliveryNew.class).setup().get();
        assertTrue(TestHost.idleUntil(() -> text(p, R.id.amount_pay).endsWith("MYR")));
        return p;
    }

    @Test
    public void j36_j37_aPremiumDeliveryQuoteAndHowItWorks() {
        PremiumDeliveryNew p = premiumQuote();
        assertEquals(" 1 SGD = 3.47 MYR", text(p, R.id.txt_rate));
        assertEquals("312.30 MYR", text(p, R.id.amount_pay));
        assertEquals("90.00 SGD", text(p, R.id.amount_receive));
        assertEquals(View.VISIBLE, p.findViewById(R.id.btn_book_now).getVisibility());
        type(p, R.id.edit_dash_amount, "200");
        assertEquals("Minimum amount is 300 MYR", ShadowToast.getTextOfLatestToast());
        type(p, R.id.edit_dash_amount, "1000");
        assertEquals("1,006.30 MYR", text(p, R.id.amount_pay));

        click(p, R.id.btn_prm_howItWork);
        Activity how = Robolectric.buildActivity(HowItWork.class, started(HowItWork.class)).setup().get();
        assertEquals("How It Works", text(how, R.id.app_title));
        click(how, R.id.arrow_exit);
        assertTrue(how.isFinishing());
    }

    @Test
    public void j35_bookPremiumDelivery() {
        premiumQuote();
        UserModel.Amount = "1000";
        PremiumDeliveryActivity a = Robolectric.buildActivity(PremiumDeliveryActivity.class).setup().get();
        assertTrue(TestHost.idleUntil(() -> text(a, R.id.txt_changer_payable_amount).endsWith("MYR")));
        assertEquals("1,006.30 MYR", text(a, R.id.txt_changer_payable_amount));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_mode_moneychangerbooknow).getVisibility());
        click(a, R.id.btn_chager_booknow);
        assertTrue(TestHost.idleUntil(a::isFinishing));
        started(OrderSummaryActivity.class);
        assertEquals(1, OrderSummaryActivity.orderType);
        assertEquals("2", OrderSummaryActivity.PaymentCarriourId);
    }

    // ---- J18: a cash voucher with an agent -----------------------------------------------------

    /** The cash-voucher screen as the dashboard opens it in agent mode, with 300 SGD picked. */
    private PremiumDeliveryActivityV2 voucherFor300() {
        RequestData.searchType = 2;
        Map<String, String> params = new HashMap<>();
        params.put("currency_1", "MYR");
        params.put("currency_2", "SGD");
        RequestData.getInstance().getP2PRate(params, new RequestDataCallback() {
            @Override
            public void completedPostBestRateSuccess(Map<String, String> rate) {
                DashboardActivityV3.p2pRate = rate;
            }
        });
        assertTrue(TestHost.idleUntil(() -> DashboardActivityV3.p2pRate != null));
        UserModel.Amount = "50";
        PremiumDeliveryActivityV2 v = Robolectric.buildActivity(PremiumDeliveryActivityV2.class).setup().get();
        click(v, R.id.moneychanger_amount);
        pick("300");
        assertEquals("1,026.00 MYR", text(v, R.id.txt_changer_payable_amount));
        return v;
    }

    @Test
    public void j18_bookACashVoucher() {
        PremiumDeliveryActivityV2 v = voucherFor300();
        click(v, R.id.btn_chager_booknow);
        assertTrue(TestHost.idleUntil(v::isFinishing));
        assertEquals("1", LocalData.getInstance().loadStringData("key_user_country"));

        PaymentMethodListView methods = Robolectric.buildActivity(PaymentMethodListView.class,
                started(PaymentMethodListView.class)).setup().get();
        ListView list = methods.findViewById(R.id.pml_list);
        list.performItemClick(null, 0, 0);
        Intent summary = started(OrderSummaryActivity.class);
        assertEquals("1026.0", summary.getStringExtra("total_pay_amount"));
        assertEquals("300.0", summary.getStringExtra("receive_amount"));
    }

    // ---- J40: the one-time identity check of a new user ----------------------------------------

    /**
     * Registers a buyer with the app's calls, taking the TAC and the activation link from the
     * server's log (what the SMS and the e-mail would carry), opens the link and logs in.
     */
    private void newBuyer(String email, String mobile) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        final String[] answer = {null};
        try {
            RequestData.getInstance().postSendSmsTac(mobile, new RequestDataCallback() {
                @Override
                public void completedPostSendSmsTacSuccess(String message) {
                    answer[0] = message;
                }
            });
            assertTrue(TestHost.idleUntil(() -> answer[0] != null));
            Matcher tac = Pattern.compile("TAC for \\+" + mobile + ": (\\d+)").matcher(log.toString());
            assertTrue(tac.find());
            Map<String, String> user = new HashMap<>();
            user.put("email", email);
            user.put("password", "secret123");
            user.put("password_repeat", "secret123");
            Map<String, String> profile = new HashMap<>();
            profile.put("mobile", mobile);
            profile.put("tac", tac.group(1));
            answer[0] = null;
            RequestData.getInstance().postUserReg(user, profile, new RequestDataCallback() {
                @Override
                public void completedPostUserRegSuccess(Map<String, String> message) {
                    answer[0] = message.get("message");
                }
            });
            assertTrue(TestHost.idleUntil(() -> answer[0] != null));
        } finally {
            System.setOut(out);
        }
        Matcher link = Pattern.compile("activation mail to " + email + ": (\\S+)").matcher(log.toString());
        assertTrue(link.find());
        assertEquals(200, ((HttpURLConnection) new URL(link.group(1)).openConnection()).getResponseCode());
        startAppAndLogIn(email, "secret123");
    }

    @Test
    public void j40_aNewUsersFirstBookingAsksForNameAndIcOnce() throws Exception {
        newBuyer("new.buyer@example.com", "60129998877");
        PremiumDeliveryActivityV2 v = voucherFor300();
        click(v, R.id.btn_chager_booknow);
        assertTrue(TestHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        assertTrue(TestHost.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.edit_dialog_ic) != null));
        Dialog check = ShadowDialog.getLatestDialog();
        check.findViewById(R.id.btn_dialog_close).performClick();
        assertEquals("Fullname cannot be empty...", ShadowToast.getTextOfLatestToast());
        ((EditText) check.findViewById(R.id.edit_dialog_fname)).setText("Nur New");
        check.findViewById(R.id.btn_dialog_close).performClick();
        assertEquals("IC cannot be empty...", ShadowToast.getTextOfLatestToast());
        ((EditText) check.findViewById(R.id.edit_dialog_ic)).setText("900101-14-5555");
        check.findViewById(R.id.btn_dialog_close).performClick();

        assertTrue(v.isFinishing());
        started(PaymentMethodListView.class);
        assertTrue(TestHost.idleUntil(() -> LocalData.getInstance().loadStringData("key_user_profile").contains("900101145555")));
        UserModel profile = new Gson().fromJson(LocalData.getInstance().loadStringData("key_user_profile"), UserModel.class);
        assertEquals("Nur New", profile.firstName);
    }

    // ---- J38, J39: collection method, delivery address, Billplz, the order ---------------------

    /** Books 1000 MYR at branch 1 and opens the summary screen the booking starts. */
    private OrderSummaryActivity summaryAfterBooking() {
        MoneyChangerActivity a = openBranch("1");
        click(a, R.id.btn_chager_booknow);
        assertTrue(TestHost.idleUntil(a::isFinishing));
        return Robolectric.buildActivity(OrderSummaryActivity.class, started(OrderSummaryActivity.class)).setup().get();
    }

    /** The payment page the summary opens for its bill, once the bill is made. */
    private Intent paymentPage(OrderSummaryActivity s) {
        ShadowActivity.IntentForResult[] web = {null};
        assertTrue(TestHost.idleUntil(() -> web[0] != null || (web[0] = startedForResult(s, WebViewActivity.class)) != null));
        return web[0].intent;
    }

    /** The payment page as the user leaves it (Back), its result handed to the summary screen. */
    private void leavePaymentPage(OrderSummaryActivity s, Intent web, boolean paid) {
        String url = web.getStringExtra("web_url");
        if (paid) ReplacementServer.markBillPaid(url.substring(url.lastIndexOf('/') + 1));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        page.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        shadowOf(s).receiveResult(web, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        assertTrue(TestHost.idleUntil(s::isFinishing));
    }

    @Test
    public void j38_anUnpaidBillEndsInThePaymentFailedMessage() {
        OrderSummaryActivity s = summaryAfterBooking();
        click(s, R.id.ppa_layout_confirm_payment);
        assertEquals("Please select the collection method.", ShadowToast.getTextOfLatestToast());
        click(s, R.id.ppa_checkbox_self_collection);
        click(s, R.id.ppa_layout_confirm_payment);
        leavePaymentPage(s, paymentPage(s), false);
        assertEquals("Payment made is failed, please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j38_j22_aPaidBillPlacesTheOrderAndShowsItsDetails() {
        OrderSummaryActivity s = summaryAfterBooking();
        click(s, R.id.ppa_checkbox_self_collection);
        click(s, R.id.ppa_layout_confirm_payment);
        leavePaymentPage(s, paymentPage(s), true);
        assertEquals("The order is successfully made.", ShadowToast.getTextOfLatestToast());

        TranxDetailsActivity d = Robolectric.buildActivity(TranxDetailsActivity.class, started(TranxDetailsActivity.class)).setup().get();
        assertEquals("Pending Collection", text(d, R.id.txt_tranx_status));
        assertEquals("1,000.50 MYR", text(d, R.id.txt_tranx_tpayment));
        assertEquals("290.00 SGD", text(d, R.id.txt_tranx_treceived));
        assertEquals("Collection At", text(d, R.id.txt_tranx_delivery_title));
        assertTrue(text(d, R.id.txt_tranx_delivery).startsWith("12 Jalan Sample"));
    }

    @Test
    public void j39_aDeliveryAddressGoesWithThePaidOrder() {
        OrderSummaryActivity s = summaryAfterBooking();
        click(s, R.id.ppa_checkbox_delivery);
        click(s, R.id.ppa_layout_confirm_payment);
        DeliveryAddressActivity d = Robolectric.buildActivity(DeliveryAddressActivity.class,
                started(DeliveryAddressActivity.class)).setup().get();
        assertEquals("Malaysia", text(d, R.id.edit_delivery_country));
        click(d, R.id.btn_cdialog_next);
        assertEquals("All Address Field cannot be empty...", ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.edit_delivery_address1)).setText("5 Jalan Baru");
        click(d, R.id.edit_delivery_address2);
        pick("Selangor");
        click(d, R.id.edit_delivery_city);
        pick("Petaling Jaya");
        click(d, R.id.edit_delivery_postcode);
        pick("46100");
        click(d, R.id.btn_cdialog_next);
        assertTrue(d.isFinishing());

        leavePaymentPage(s, paymentPage(s), true);
        TranxDetailsActivity t = Robolectric.buildActivity(TranxDetailsActivity.class, started(TranxDetailsActivity.class)).setup().get();
        assertEquals("Delivery Address", text(t, R.id.txt_tranx_delivery_title));
        assertEquals("5 Jalan Baru\n46100 Petaling Jaya\nSelangor", text(t, R.id.txt_tranx_delivery));
    }

    // ---- J67, J68, J69: the order calls no screen makes, as public calls -----------------------

    @Test
    public void j67_checkAPromoCode() {
        final Map<String, String> ok = new HashMap<>(), refused = new HashMap<>();
        RequestData.getInstance().postVerifyPromoCode(coupon("SGD5"), new RequestDataCallback() {
            @Override
            public void completedPostVerifyPromoCodeSuccess(Map<String, String> data) {
                ok.putAll(data);
            }
        });
        RequestData.getInstance().postVerifyPromoCode(coupon("OLDPROMO"), new RequestDataCallback() {
            @Override
            public void completedPostVerifyPromoCodeFail(Map<String, String> data) {
                refused.putAll(data);
            }
        });
        assertTrue(TestHost.idleUntil(() -> !ok.isEmpty() && !refused.isEmpty()));
        assertEquals("2", ok.get("id"));
        assertEquals("5", ok.get("value"));
        assertEquals("The coupon has expired.", refused.get("message"));
    }

    private static Map<String, String> coupon(String code) {
        Map<String, String> params = new HashMap<>();
        params.put("coupon_code", code);
        params.put("entity_id", "1");
        params.put("curr_from", "MYR");
        params.put("curr_to", "SGD");
        params.put("pay_amount", "1000.5");
        return params;
    }

    @Test
    public void j68_placeAVoucherOrderWithPaymentTypeAndKycId() {
        RequestData.searchType = 2;
        Map<String, String> order = new HashMap<>();
        order.put("payment_type", "1");
        order.put("country_iso2", "MY");
        order.put("user_id", LocalData.getInstance().loadStringData("key_id"));
        order.put("kyc_id", "1");
        order.put("curr_from", "MYR");
        order.put("curr_to", "SGD");
        order.put("pay_amount", "1026.0");
        order.put("receive_amount", "300.0");
        order.put("total_amount", "1026.0");
        order.put("id_no", "900412145678");
        order.put("id_type", "1");
        final TransactionModel[] placed = {null};
        RequestData.getInstance().postOrder(order, new RequestDataCallback() {
            @Override
            public void completedPostMakeOrderSuccess(TransactionModel t, String message) {
                placed[0] = t;
            }
        });
        assertTrue(TestHost.idleUntil(() -> placed[0] != null));
        assertTrue(placed[0].refId.startsWith("MB"));
        assertEquals("2", placed[0].branchType);
        assertEquals("0", placed[0].status);
    }

    @Test
    public void j69_cancelAPendingOrderOnce() {
        final String[] answers = {null, null};
        Map<String, String> cancel = new HashMap<>();
        cancel.put("order_id", "2");
        cancel.put("status", "2");
        RequestData.getInstance().postUpdateOrder(cancel, new RequestDataCallback() {
            @Override
            public void completedPostUpdateOrderSuccess(String message) {
                answers[0] = message;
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
}
