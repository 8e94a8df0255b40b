package org.app.mbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tlslaj.nativeweb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.app.mbooster.activities.MoneyChangerActivity;
import org.app.mbooster.activities.OrderSummaryActivity;
import org.app.mbooster.activities.TranxDetailsActivity;
import org.app.mbooster.activities.WebViewActivity;
import org.app.mbooster.data.ConstantData;
import org.app.mbooster.data.LocalData;
import org.app.mbooster.data.RequestData;
import org.app.mbooster.data.RequestDataCallback;
import org.app.mbooster.model.BranchModel;
import org.app.mbooster.model.CurrencyModel;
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

    /** The next screen started of this class, skipping any other started before it. */
    static Intent started(Class<?> cls) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        throw new AssertionError(cls.getSimpleName() + " was not started");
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

    // ---- J38: collection method, Billplz, the order ------------------------------------------

    /** Books 1000 MYR at branch 1 and chooses self collection; returns the payment page's intent. */
    private Intent payForSelfCollection(OrderSummaryActivity[] summary) {
        MoneyChangerActivity a = openBranch("1");
        click(a, R.id.btn_chager_booknow);
        assertTrue(TestHost.idleUntil(a::isFinishing));
        OrderSummaryActivity s = summary[0] = Robolectric.buildActivity(OrderSummaryActivity.class, started(OrderSummaryActivity.class)).setup().get();
        click(s, R.id.ppa_layout_confirm_payment);
        assertEquals("Please select the collection method.", ShadowToast.getTextOfLatestToast());
        click(s, R.id.ppa_checkbox_self_collection);
        click(s, R.id.ppa_layout_confirm_payment);
        ShadowActivity.IntentForResult[] web = {null};
        assertTrue(TestHost.idleUntil(() -> web[0] != null || (web[0] = startedForResult(s, WebViewActivity.class)) != null));
        return web[0].intent;
    }

    /** The payment page as the user leaves it (Back), its result handed to the summary screen. */
    private void leavePaymentPage(OrderSummaryActivity s, Intent web) {
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        page.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        shadowOf(s).receiveResult(web, Activity.RESULT_OK, shadowOf(page).getResultIntent());
    }

    @Test
    public void j38_anUnpaidBillEndsInThePaymentFailedMessage() {
        OrderSummaryActivity[] s = {null};
        Intent web = payForSelfCollection(s);
        leavePaymentPage(s[0], web);
        assertTrue(TestHost.idleUntil(s[0]::isFinishing));
        assertEquals("Payment made is failed, please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j38_j22_aPaidBillPlacesTheOrderAndShowsItsDetails() {
        OrderSummaryActivity[] s = {null};
        Intent web = payForSelfCollection(s);
        String url = web.getStringExtra("web_url");
        ReplacementServer.markBillPaid(url.substring(url.lastIndexOf('/') + 1));
        leavePaymentPage(s[0], web);
        assertTrue(TestHost.idleUntil(s[0]::isFinishing));
        assertEquals("The order is successfully made.", ShadowToast.getTextOfLatestToast());
        Intent details = started(TranxDetailsActivity.class);

        TranxDetailsActivity d = Robolectric.buildActivity(TranxDetailsActivity.class, details).setup().get();
        assertEquals("Pending Collection", text(d, R.id.txt_tranx_status));
        assertEquals("1,000.50 MYR", text(d, R.id.txt_tranx_tpayment));
        assertEquals("290.00 SGD", text(d, R.id.txt_tranx_treceived));
        assertTrue(text(d, R.id.txt_tranx_delivery).startsWith("12 Jalan Sample"));
    }
}
