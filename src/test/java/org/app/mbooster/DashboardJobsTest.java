/*
 * Drives the app end to end under Robolectric as a guest in Kuala Lumpur. setUp starts the test
 * server, grants fine location, sets the last GPS fix to Bukit Bintang and registers a scanner app
 * for the SCAN intent. It then runs the launcher until it finishes and opens the dashboard once
 * its nearby search has toasted. Each test moves between screens with open, which takes the next
 * started intent, checks its class and builds that activity, so clicks and opens must stay in
 * order. Static app state, toasts, Places.offline and the default time zone carry between steps,
 * and tearDown puts the zone back.
 */
package org.app.mbooster;

import static org.app.mbooster.BookingJobsTest.afternoon;
import static org.app.mbooster.BookingJobsTest.hoursAgo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tlslaj.nativeweb.R;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.app.mbooster.activities.*;
import org.app.mbooster.dashboard.DashboardActivityV3;
import org.app.mbooster.data.ConstantData;
import org.app.mbooster.data.RequestData;
import org.app.mbooster.model.UserModel;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J14-J28, J50: a guest on a device in Kuala Lumpur (location allowed, a scanner app installed) starts the app; the
 * dashboard's map, rate, pickers, scanner and guides; the agent list; the buyer's services hub.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DashboardJobsTest.Places.class)
public class DashboardJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /** The device's time zone; the afternoon tests move it. */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * The screen the tests act on; hub() replaces it with the dashboard reopened after the buyer
     * logs in.
     */
    private DashboardActivityV3 dash;

    @Before
    public void setUp() {
        TestHost.startServer();
        RequestData.searchType = 2;
        // Granted here so the dashboard can read the position; the no-permission tests deny it
        // later, after the screens they need are open.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // These coordinates equal the first Places.KNOWN entry, so reverse geocoding finds Bukit
        // Bintang, Kuala Lumpur at distance 0, which the welcome card shows as "Welcome to Kuala
        // Lumpur".
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(3.1466);
        here.setLongitude(101.7115);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Registers an activity for the SCAN action with the default category, so a lookup of the
        // scan button's intent finds a handler.
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);

        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The launcher fetches the app token before finishing; waiting for that keeps later calls
        // from running without it.
        TestHost.idleUntil(launcher::isFinishing);
        // Discards the launcher's first started intent, so the open that follows takes the next
        // one, which must be the dashboard.
        shadowOf(app).getNextStartedActivity();
        dash = searched(open(DashboardActivityV3.class));
    }

    @After
    public void tearDown() {
        // TimeZone.setDefault is JVM-wide, so an afternoon zone would otherwise leak into the
        // tests that run after this one.
        TimeZone.setDefault(zone);
    }

    /** The dashboard once its search has answered with the toast about the nearby area. */
    private static <T extends DashboardActivityV3> T searched(T dashboard) {
        // The "" + turns a missing toast into "null", so the check cannot throw before any toast
        // exists; assertTrue fails if the wait gives up.
        assertTrue(TestHost.idleUntil(() -> ("" + ShadowToast.getTextOfLatestToast()).contains("nearby area")));
        return dashboard;
    }

    /** Opens the activity started last, which must be of the given class. */
    private <T extends Activity> T open(Class<T> type) {
        // Pops the application's queue of started intents, so every open consumes exactly one
        // intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the same intent hands its extras to the new activity, as a real start
        // would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** From the guest's dashboard the home button's login, as the buyer, then home again: the services hub. */
    private MerchantActivity hub() {
        // As a guest, the home button leads to login rather than the hub.
        dash.findViewById(R.id.homeBtn).performClick();
        Activity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.edit_login_email)).setText("buyer@example.com");
        ((EditText) login.findViewById(R.id.edit_login_pwd)).setText("buyer123");
        // Cleared so that searched waits for the toast of the search after login, not the one from
        // setUp.
        ShadowToast.reset();
        login.findViewById(R.id.btn_login).performClick();
        TestHost.idleUntil(login::isFinishing);
        dash = searched(open(DashboardActivityV3.class));
        // Now logged in as the buyer, the same button opens the services hub.
        dash.findViewById(R.id.homeBtn).performClick();
        return open(MerchantActivity.class);
    }

    private static GoogleMap map(Activity activity) {
        // A one-slot array lets the callback lambda store the map while the local stays
        // effectively final; idleUntil waits for the asynchronous callback.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.my_map)).getMapAsync(m -> map[0] = m);
        TestHost.idleUntil(() -> map[0] != null);
        return map[0];
    }

    private static RecyclerView rows(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // Waits until the adapter has rows, then measures and lays out at a fixed 1080x1920 so the
        // RecyclerView creates child views; getChildAt returns nothing before layout.
        TestHost.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String text(Object in, int id) {
        // Accepts either an activity or a row view, so the same helper reads screen fields and
        // list or info-window rows.
        View view = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return "" + ((TextView) view).getText();
    }

    private String welcomeRate() {
        // Joins the four welcome fields into one string, for example "1 SGD = 3.42 MYR".
        return text(dash, R.id.txt_welcome_unit_value) + " " + text(dash, R.id.txt_welcome_unit) + " = "
                + text(dash, R.id.txt_welcome_amount_value) + " " + text(dash, R.id.txt_welcome_amount);
    }

    private static Intent scan(Activity activity) {
        // The hub and the dashboard use different ids for their scan buttons.
        activity.findViewById(activity instanceof MerchantActivity ? R.id.btn_scan : R.id.btn_dash_scan_qrcode).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The result request also sits in the activity's plain started queue; consuming it here
        // and checking it is the same intent keeps later reads from seeing it.
        assertEquals(scan, shadowOf(activity).getNextStartedActivity());
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        return scan;
    }

    @Test
    public void j14_findAgentsNearMeOnTheMapAndBookFromOne() {
        assertEquals("There are 1 agents in nearby area.", ShadowToast.getTextOfLatestToast());
        GoogleMap map = map(dash);
        assertEquals("SwiftNote Singapore", map.getMarkers().get(0).getTitle());
        map.clickMarker(map.getMarkers().get(0));
        // The info window shows the agent's rate in the same form as the welcome card.
        assertEquals("1 SGD = 3.42 MYR", text(map.getInfoWindowView(), R.id.txt_changer_ratex2));
        // Waits for the spinner's data before the info-window click that leads to booking.
        assertTrue(TestHost.idleUntil(() -> ((Spinner) dash.findViewById(R.id.spinner)).getAdapter() != null));
        map.clickInfoWindow(map.getMarkers().get(0));
        open(PremiumDeliveryActivityV2.class);
    }

    @Test
    public void j15_theWelcomeCardShowsTheBestRateForThePair() {
        assertEquals("Welcome to Kuala Lumpur", text(dash, R.id.txt_welcome));
        assertEquals("1 SGD = 3.42 MYR", welcomeRate());
    }

    @Test
    public void j16_changeTheExchangeLocation() {
        dash.findViewById(R.id.edit_dash_search2).performClick();
        SearchLocationActivity picker = open(SearchLocationActivity.class);
        ((EditText) picker.findViewById(R.id.sla_edit_search)).setText("petaling");
        picker.findViewById(R.id.sla_btn_search).performClick();
        // Reset after the search so that searched waits for the toast of the new location's
        // search.
        ShadowToast.reset();
        shadowOf((ListView) picker.findViewById(R.id.sla_list)).performItemClick(0);
        searched(dash);
        assertEquals("Seksyen 14", text(dash, R.id.edit_dash_search2));
        assertEquals("Welcome to Petaling Jaya", text(dash, R.id.txt_welcome));
    }

    @Test
    public void j17_changeTheTargetCurrency() {
        dash.findViewById(R.id.btn_dash_to).performClick();
        SearchCurrencyActivity picker = open(SearchCurrencyActivity.class);
        ((EditText) picker.findViewById(R.id.sca_edit_search)).setText("baht");
        shadowOf((ListView) picker.findViewById(R.id.sca_list)).performItemClick(0);
        // The rate reloads asynchronously after the pick; the wait ends once the card names THB.
        TestHost.idleUntil(() -> welcomeRate().contains("THB"));
        assertEquals("THB", text(dash, R.id.txt_dash_currency_to));
        assertEquals("100 THB = 13.0 MYR", welcomeRate());
    }

    @Test
    public void j19_scanAnOrderQrCodeOpensTheOrder() {
        // receiveResult calls the dashboard's result handler with the scanner's text, as if the
        // scan had returned.
        shadowOf(dash).receiveResult(scan(dash), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "1,MB2401150001"));
        assertEquals("Scanned: 1,MB2401150001", ShadowToast.getTextOfLatestToast());
        // The order loads over the network before its details screen starts.
        TestHost.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        open(TranxDetailsActivity.class);
        assertEquals("MB2401150001", TranxDetailsActivity.transactionModel.refId);
    }

    @Test
    public void j19_aCancelledScanOrAnUnknownOrderSaysSo() {
        shadowOf(dash).receiveResult(scan(dash), Activity.RESULT_CANCELED, null);
        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
        shadowOf(dash).receiveResult(scan(dash), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "99,MB0"));
        // Waits for the lookup's answer to replace the "Scanned" toast.
        TestHost.idleUntil(() -> !ShadowToast.getTextOfLatestToast().startsWith("Scanned"));
        assertEquals("Data error occurred in getting access token.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j23_cityGuidesForTheLocationOpenInTabs() {
        dash.findViewById(R.id.btn_get_around).performClick();
        OffersActivity guide = open(OffersActivity.class);
        TabLayout tabs = guide.findViewById(R.id.oa_tabs);
        assertEquals(5, tabs.getTabCount());
        assertEquals("On Arrival", "" + tabs.getTabAt(0).getText());
        // The pager's first child is the first tab's page.
        WebView page = (WebView) ((ViewGroup) guide.findViewById(R.id.oa_pager)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://guide.example/"));
    }

    @Test
    public void j24_thingsToDoNearby() throws Exception {
        // A cafe 16 km south (the Places type is "cafe").
        String cafe = "{'place_id': 'local-place-9', 'name': 'Sample Kopi Cafe', 'vicinity': 'Seri Kembangan, Selangor', 'lat': 3.0,"
                + " 'lng': 101.7, 'rating': 4.2, 'types': ['cafe', 'food', 'point_of_interest', 'establishment'], 'photo': 'place-4.png'}";
        ((JsonObject) ProfileJobsTest.serverData("db")).getAsJsonArray("places").add(new Gson().fromJson(cafe, JsonObject.class));
        // The intent is kept so the trips screen can be built while the server is held.
        dash.findViewById(R.id.btn_things).performClick();
        Intent start = shadowOf(app).getNextStartedActivity();
        // The screen turns while the places load, and the first screen's answer comes in first. Holding the
        // replacement server's lock keeps a request waiting.
        Method store = Class.forName("stubserver.Store").getDeclaredMethod("get");
        store.setAccessible(true);
        ActivityController<GTripsActivity> trips;
        synchronized (store.invoke(null)) {
            trips = Robolectric.buildActivity(GTripsActivity.class, start).setup();
        }
        // Polls for up to 10 seconds until the main looper has queued work, meaning the first
        // screen's answer has been posted.
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        synchronized (store.invoke(null)) {
            // Recreating while the lock is still held keeps the turned screen's own request
            // waiting until after the first answer is handled.
            trips.recreate();
            RecyclerView turned = trips.get().findViewById(R.id.things_recyclerView);
            turned.measure(0, 0);
            turned.layout(0, 0, 1080, 1920);
        }
        // rows waits, after the lock is released, for the list to fill and lays it out again.
        RecyclerView list = rows(trips.get(), R.id.things_recyclerView);
        View row = list.getChildAt(0);
        assertEquals("Sample Caves Park", text(row, R.id.item_title));
        // The caves park sorts ahead of the added cafe, which comes second.
        assertEquals("Sample Kopi Cafe", text(list.getChildAt(1), R.id.item_title));
        row.findViewById(R.id.thing_row).performClick();
        assertEquals("Batu, Selangor", text(open(ThingsTodoInfo.class), R.id.tti_text_address));
    }

    @Test
    public void j25_nearbyAtmsAndBanks() {
        hub().findViewById(R.id.btn_atm).performClick();
        // The ATM screen searches on its own; the toast names the count it found.
        ATMActivity atms = open(ATMActivity.class);
        TestHost.idleUntil(() -> ("" + ShadowToast.getTextOfLatestToast()).contains("ATM"));
        assertEquals("There are 1 ATM in nearby area.", ShadowToast.getTextOfLatestToast());
        GoogleMap map = map(atms);
        map.clickInfoWindow(map.getMarkers().get(0));
        assertEquals("Bank Sample ATM Bukit Bintang", text(open(ThingsTodoInfo.class), R.id.tti_text_name));
    }

    @Test
    public void j26_browseAgentsAsAListFilterAndPickOne() {
        dash.findViewById(R.id.btn_dash_listview).performClick();
        ListViewActivity list = open(ListViewActivity.class);
        RecyclerView rows = rows(list, R.id.list_view_all);
        // The list's rate text has two spaces after the equals sign, unlike the welcome card.
        assertEquals("1 SGD =  3.42 MYR", text(rows.getChildAt(0), R.id.tli_text_from_currency));
        ((EditText) list.findViewById(R.id.lva_edit_search)).setText("bangkok");
        // The filter applies at once: no agent matches "bangkok".
        assertEquals(0, rows.getAdapter().getItemCount());
        ((EditText) list.findViewById(R.id.lva_edit_search)).setText("swift");
        // Laid out again so child 0 is the row the "swift" filter left.
        rows.layout(0, 0, 1080, 1920);
        ShadowToast.reset();
        rows.getChildAt(0).findViewById(R.id.btn_history_item).performClick();
        // Picking an agent finishes the list, sets the selected location's country code and
        // returns to the dashboard, which searches again.
        assertTrue(list.isFinishing());
        assertEquals("SG", ConstantData.SelectedLocationModel.ccode);
        assertEquals("SwiftNote Singapore", text(searched(dash), R.id.edit_dash_search2));

        // Picked again while the geocoder has no network: the agent is still the location, with its city.
        ShadowToast.reset();
        // While this is set, the Places shadow throws on reverse lookups; finally clears it even
        // if the click throws, so other tests keep their geocoder.
        Places.offline = true;
        try {
            rows.getChildAt(0).findViewById(R.id.btn_history_item).performClick();
        } finally {
            Places.offline = false;
        }
        // Without a geocoder answer the country code stays empty, yet the welcome card still names
        // the agent's city.
        assertEquals("", ConstantData.SelectedLocationModel.ccode);
        assertEquals("Welcome to Singapore", text(searched(dash), R.id.txt_welcome));
    }

    @Test
    public void j27_servicesHubOpensPartnerPagesAndPromoCodes() {
        MerchantActivity hub = hub();
        hub.findViewById(R.id.btn_klook).performClick();
        Activity page = open(org.app.mbooster.menu.WebViewActivity.class);
        assertEquals("https://www.klook.com/?aid=2381", shadowOf((WebView) page.findViewById(R.id.mwva_web_view)).getLastLoadedUrl());
        hub.findViewById(R.id.btn_wiyo).performClick();
        // The promo dialog's content view has its first child as the layout: child 1 holds the
        // code text and child 3 a button row whose second button opens the partner's site.
        ViewGroup promo = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Promo Code: WIYOMB15", "" + ((TextView) promo.getChildAt(1)).getText());
        ((ViewGroup) promo.getChildAt(3)).getChildAt(1).performClick();
        // The site's address travels as the "url" extra of the started intent.
        assertEquals("http://www.wiyo.my/", shadowOf(app).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void j50_scanOnTheServicesHub() {
        MerchantActivity hub = hub();
        shadowOf(hub).receiveResult(scan(hub), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "1,MB2401150001"));
        // On the hub an order code is refused, unlike on the dashboard.
        assertEquals("Invalid code", ShadowToast.getTextOfLatestToast());
        shadowOf(hub).receiveResult(scan(hub), Activity.RESULT_CANCELED, null);
        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j28_findMoneyChangersNearALocationListThenMap() throws Exception {
        // In the afternoon (a 12-hour clock reads twelve hours early), George Town's rates are 40 hours old.
        TimeZone.setDefault(afternoon());
        // Rewrites updated_at on every rate row of branch 3 so its rates count as 40 hours old.
        String fortyHoursAgo = hoursAgo(40);
        for (JsonElement rate : ((JsonObject) ProfileJobsTest.serverData("db")).getAsJsonArray("exchange_rates")) {
            if (rate.getAsJsonObject().get("branch_id").getAsInt() == 3) {
                rate.getAsJsonObject().addProperty("updated_at", fortyHoursAgo);
            }
        }
        hub().findViewById(R.id.btn_money).performClick();
        MoneyChangerMainActivity search = open(MoneyChangerMainActivity.class);
        RecyclerView changers = rows(search, R.id.list_view_all);
        // Row 0 is the Bukit Bintang branch and row 2 George Town, whose stale rate reads as none.
        assertEquals("Jalan Emas - Bukit Bintang", text(changers.getChildAt(0), R.id.tli_text_branch_name));
        assertEquals("Pantai Exchange - George Town", text(changers.getChildAt(2), R.id.tli_text_branch_name));
        assertEquals("No exchange rate available", text(changers.getChildAt(2), R.id.tli_text_from_currency));
        ShadowToast.reset();
        search.findViewById(R.id.btn_map).performClick();
        // Waits for any toast, since the reset above left none.
        TestHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("There are 2 money changers in nearby area.", ShadowToast.getTextOfLatestToast());
        GoogleMap map = map(search);
        // The second marker's info window opens branch number 1 and stores the Petaling Jaya
        // branch and the default amount of "50" in UserModel.
        map.clickInfoWindow(map.getMarkers().get(1));
        Intent branch = shadowOf(app).getNextStartedActivity();
        assertEquals(MoneyChangerActivity.class.getName(), branch.getComponent().getClassName());
        assertEquals(1, branch.getIntExtra("branch_number", -1));
        assertEquals("Jalan Emas - Petaling Jaya", UserModel.bMmodel.name);
        assertEquals("50", UserModel.Amount);
        ((EditText) search.findViewById(R.id.edit_dash_amount)).setText("25000");
        search.findViewById(R.id.btn_go).performClick();
        assertEquals("Transaction amount cannot exceed 20,000", ShadowToast.getTextOfLatestToast());
    }

    /** Moves the device to this position. */
    private void moveTo(double lat, double lng) {
        // Changes only the last known GPS fix; screens see it the next time they read the
        // location.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @Test
    public void j25_atmsInPetalingJayaWithoutTheLocationPermission() {
        // Petaling Jaya's coordinates equal the second Places.KNOWN entry.
        moveTo(3.1073, 101.6067);
        MerchantActivity hub = hub();
        // Denied after hub(), so the login and dashboard still had location and only the ATM
        // screen runs without it.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        hub.findViewById(R.id.btn_atm).performClick();
        ATMActivity atms = open(ATMActivity.class);
        TestHost.idleUntil(() -> ("" + ShadowToast.getTextOfLatestToast()).contains("ATM"));
        assertEquals("There are 1 ATM in nearby area.", ShadowToast.getTextOfLatestToast());
        GoogleMap map = map(atms);
        map.clickInfoWindow(map.getMarkers().get(0));
        assertEquals("Example Bank Petaling Jaya", text(open(ThingsTodoInfo.class), R.id.tti_text_name));
    }

    @Test
    public void j28_withoutTheLocationPermissionTheMapStillOpensABranchAndLeavesNoLoadingDialog() {
        hub().findViewById(R.id.btn_money).performClick();
        MoneyChangerMainActivity search = open(MoneyChangerMainActivity.class);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowToast.reset();
        search.findViewById(R.id.btn_map).performClick();
        TestHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        GoogleMap map = map(search);
        map.clickInfoWindow(map.getMarkers().get(0));
        assertEquals(MoneyChangerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Without the permission the current-location button shows the GPS alert; the loop then
        // checks that no progress dialog is left showing.
        search.findViewById(R.id.btn_current_location).performClick();
        TestHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("GPS is not enabled", "" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
        }
    }

    @Test
    public void j28_inTheAfternoonAMoneyChangersRateOlderThan36HoursShowsAsNoRate() {
        TimeZone.setDefault(afternoon());
        ShadowToast.reset();
        // Runs setUp again after the zone change so the server and screens start in the afternoon
        // zone.
        setUp(); // the server's times in the same zone
        hub().findViewById(R.id.btn_money).performClick();
        MoneyChangerMainActivity search = open(MoneyChangerMainActivity.class);
        // No Places.KNOWN entry lies within 0.05 degrees of George Town, so reverse geocoding here
        // finds nothing.
        moveTo(5.4141, 100.3288);
        ShadowToast.reset();
        search.findViewById(R.id.btn_map).performClick();
        TestHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("There are 1 money changers in nearby area.", ShadowToast.getTextOfLatestToast());
        GoogleMap map = map(search);
        map.clickMarker(map.getMarkers().get(0));
        assertEquals("Pantai Exchange - George Town", text(map.getInfoWindowView(), R.id.txt_changer_titlex2));
        // The stale rate leaves the rate line empty.
        assertEquals("", text(map.getInfoWindowView(), R.id.txt_changer_ratex2));
    }

    @Test
    public void j14_inTheAfternoonAnAgentsRate40HoursOldShowsNoBooking() {
        TimeZone.setDefault(afternoon());
        // Ages the first agent's rate to 40 hours after the first search has loaded it.
        ConstantData.branchResultList.get(0).updatedAt = hoursAgo(40);
        GoogleMap map = map(dash);
        map.clickMarker(map.getMarkers().get(0));
        assertEquals(View.GONE, map.getInfoWindowView().findViewById(R.id.btn_chager_booknowx2).getVisibility());
    }

    @Test
    public void j14_goBeforeALocationIsFoundOpensNothing() {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off the dashboard never gets a position.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        DashboardActivityV3 noLocation = Robolectric.buildActivity(DashboardActivityV3.class).setup().get();
        // Waits for the map so the screen has finished starting.
        map(noLocation);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drops what the screens started before
        }
        // Neither the search button nor Go starts an activity until a location is known.
        noLocation.findViewById(R.id.btn_dashboardsearch).performClick();
        noLocation.findViewById(R.id.btn_go).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The device's geocoder service: places of the seed's cities, found by the city's name or near a position. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Each entry is sublocality, city, country code, latitude and longitude, split on commas.
         */
        private static final String[] KNOWN = {"Bukit Bintang,Kuala Lumpur,MY,3.1466,101.7115",
                "Seksyen 14,Petaling Jaya,MY,3.1073,101.6067", "Marina Bay,Singapore,SG,1.2834,103.8607"};

        /**
         * Builds a fresh Address for each entry per call, so callers may change what they get
         * back.
         */
        private static List<Address> find(String name, double lat, double lng) {
            List<Address> found = new ArrayList<>();
            for (String known : KNOWN) {
                String[] place = known.split(",");
                Address address = new Address(java.util.Locale.getDefault());
                address.setFeatureName(place[0]);
                address.setSubLocality(place[0]);
                address.setLocality(place[1]);
                address.setCountryCode(place[2]);
                address.setLatitude(Double.parseDouble(place[3]));
                address.setLongitude(Double.parseDouble(place[4]));
                // A null name means a reverse lookup: entries within 0.05 degrees by straight-line
                // distance match, e.g. from Bukit Bintang, Seksyen 14 is hypot(0.0393, 0.1048) ≈
                // 0.112 away and is left out. Otherwise the name must be a prefix of the
                // lowercased city, so a capitalised name finds nothing.
                if (name == null ? Math.hypot(address.getLatitude() - lat, address.getLongitude() - lng) < 0.05
                        : place[1].toLowerCase().startsWith(name)) {
                    found.add(address);
                }
            }
            return found;
        }

        /** While set, the device has no network: getFromLocation throws, as the platform's does. */
        static boolean offline;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) throws IOException {
            if (offline) {
                throw new IOException("Service not Available");
            }
            return find(null, lat, lng);
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // A name lookup passes 0, 0, which are unused because name is not null.
            return find(name, 0, 0);
        }
    }
}
