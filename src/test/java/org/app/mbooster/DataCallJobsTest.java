/*
 * Calls the data layer's public methods directly against the test server, after running the
 * launcher to its finish in setUp so the app token exists. Tests start RequestData or Data calls
 * and wait with idleUntil until static lists such as ConstantData fill, or until callbacks append
 * lines to heard. The call helper builds the request map from alternating key and value arguments
 * and waits for heard to grow before returning, so each call completes before the next and heard
 * keeps call order. The last test also listens on Data.queue to record the path and user_id of
 * each request to the shop host.
 */
package org.app.mbooster;

import static org.app.mbooster.TestHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.tlslaj.nativeweb.R;

import org.app.mbooster.dashboard.DashboardActivityV3;
import org.app.mbooster.data.CompletedDataCallback;
import org.app.mbooster.data.ConstantData;
import org.app.mbooster.data.Data;
import org.app.mbooster.data.DeviceInfo;
import org.app.mbooster.data.RequestData;
import org.app.mbooster.data.RequestDataCallback;
import org.app.mbooster.intro.IntroActivity;
import org.app.mbooster.model.BannerModel;
import org.app.mbooster.model.CatMenuModel;
import org.app.mbooster.model.CountryModel;
import org.app.mbooster.model.CurrencyModel;
import org.app.mbooster.model.FeaturedModel;
import org.app.mbooster.model.OptionalModel;
import org.app.mbooster.model.P2PCurrencyModel;
import org.app.mbooster.util.ConstantFunction;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** J70, J72-J74: the data layer's public calls, with the app token the launcher obtains, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class DataCallJobsTest {

    /** What the callbacks heard, one line each. */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        TestHost.startServer();
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(launcher::isFinishing);
    }

    @Test
    public void j70_loadThePurposeOfTransactionAndSourceOfFundsLists() {
        RequestData.getInstance().getPurposeTranx(new RequestDataCallback());
        RequestData.getInstance().getSourceFund(new RequestDataCallback());
        // Both calls answer asynchronously; the wait ends once both lists reach their seeded
        // sizes.
        idleUntil(() -> ConstantData.purpose_tranx.size() == 4 && ConstantData.source_Of_fund.size() == 3);
        assertEquals(List.of("Travel", "Education", "Business trip", "Family support"), ConstantData.purpose_tranx);
        assertEquals(List.of("1", "2", "3", "4"), ConstantData.purpose_tranx_id);
        assertEquals(List.of("Salary", "Savings", "Business income"), ConstantData.source_Of_fund);
    }

    @Test
    public void j72_loadTheReferenceListsAndWhatTheySave() {
        RequestDataCallback lists = new RequestDataCallback() {
            @Override
            public void completedGetCountryRegisterSuccess(ArrayList<CountryModel> countries) {
                heard.add("countries " + countries.size() + " " + countries.get(0).name);
            }

            @Override
            public void completedGetCurrencySuccess(ArrayList<CurrencyModel> currencies) {
                heard.add("currencies " + currencies.size() + " " + currencies.get(5).code + " " + currencies.get(5).name);
            }

            @Override
            public void completedGetSupportedCurrencySuccess(ArrayList<P2PCurrencyModel> supported) {
                heard.add("supported " + supported.size());
            }
        };
        RequestData.getInstance().getCountryRegister(lists);
        RequestData.getInstance().getCurrency(lists);
        RequestData.getInstance().getSupportedCurrency(lists);
        RequestData.getInstance().getState(lists);
        RequestData.getInstance().getCities(lists);
        RequestData.getInstance().getPostcode(lists);
        // Waits for all three callbacks and for the state, city and postcode lists, which fill
        // without a callback.
        idleUntil(() -> heard.size() == 3 && ConstantFunction.getPostcodeList().size() == 7
                && ConstantFunction.getCitiesList().size() == 6 && ConstantFunction.getStateList().size() == 5);
        // The callbacks can arrive in any order, so heard is sorted before comparing; countries,
        // currencies and supported already sort alphabetically.
        heard.sort(null);
        assertEquals(List.of("countries 7 Malaysia", "currencies 7 USD US Dollar", "supported 3"), heard);
        assertEquals("Selangor", ConstantFunction.getStateNameList().get(1));
        assertEquals("Petaling Jaya", ConstantFunction.getCitiesList().get(1).name);
        assertEquals("46100", ConstantFunction.getPostcodeList().get(2).code);
    }

    @Test
    public void j73_myLoyaltyPointsOnTheDashboard() {
        IntroActivity.pageno = 4;
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ((EditText) intro.findViewById(R.id.edit_login_email)).setText("buyer@example.com");
        ((EditText) intro.findViewById(R.id.edit_login_pwd)).setText("buyer123");
        intro.findViewById(R.id.btn_login).performClick();
        Intent[] found = new Intent[1];
        // Drains started intents until one targets the dashboard, discarding the others; it
        // returns false to keep waiting while none has arrived.
        idleUntil(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(DashboardActivityV3.class.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        DashboardActivityV3 dashboard = Robolectric.buildActivity(DashboardActivityV3.class, found[0]).setup().get();
        TextView points = (TextView) dashboard.findViewById(R.id.txt_m_points);

        // Loads the profile again, then waits until the points text leaves its "0 Points" start.
        dashboard.initUserProfile();
        idleUntil(() -> !points.getText().toString().equals("0 Points"));
        // The points appear in this form, with a space after the comma.
        assertEquals("1, 200 Points", points.getText().toString());
        assertEquals("Total Points", ((TextView) dashboard.findViewById(R.id.txt_m_ringgit)).getText().toString());
    }

    /** Records what each shop call reports, one line per callback. */
    private final CompletedDataCallback shop = new CompletedDataCallback() {
        @Override
        public void completedGetBannerSuccess(ArrayList<BannerModel> banners) {
            heard.add("banner " + banners.size() + " " + banners.get(0).title);
        }

        @Override
        public void completedGetFeaturedSuccess(ArrayList<FeaturedModel> items) {
            heard.add("items " + items.size() + " " + items.get(0).title);
        }

        @Override
        public void completedGetCatMenuSuccess(ArrayList<CatMenuModel> menu) {
            heard.add("menu " + menu.size() + " " + menu.get(0).title + " " + menu.get(0).childList.length());
        }

        @Override
        public void completedGetLoginSuccess(Map<String, String> user) {
            heard.add("login " + user.get(DeviceInfo.CONST_USER_ID) + " " + user.get(DeviceInfo.CONST_ROLE));
        }

        @Override
        public void completedGetLoginFail(String message) {
            heard.add("login failed: " + message);
        }

        @Override
        public void completedGetMobileSuccess(ArrayList<FeaturedModel> items) {
            heard.add("listing " + items.size() + " " + items.get(0).title + " " + items.get(0).points);
        }

        @Override
        public void completedGetMobileFail(String message) {
            heard.add("listing failed: " + message);
        }

        @Override
        public void completedGetPointsSuccess(Map<String, String> points) {
            heard.add("points " + points.get("point"));
        }

        @Override
        public void completedGetCartCountSuccess(String count) {
            heard.add("cart " + count);
        }

        @Override
        public void completedOptionalSuccess(ArrayList<OptionalModel> options, String status) {
            heard.add("options " + status + " " + options.size() + " " + options.get(0).id + "=" + options.get(0).title);
        }

        @Override
        public void completedAddCartSuccess(String status, String message) {
            heard.add("add " + status + ": " + message);
        }
    };

    /** Data.callAPI with a request map of the given keys and values; waits for one callback. */
    private void call(short tag, String... keyValues) {
        Map<String, String> request = new HashMap<>();
        // Keys and values alternate, so the argument count must be even or the loop reads past the
        // end.
        for (int i = 0; i < keyValues.length; i += 2) request.put(keyValues[i], keyValues[i + 1]);
        // Waiting for growth past this size requires exactly one new line; if no callback fires,
        // idleUntil gives up and the final list comparison fails.
        int before = heard.size();
        Data.getInstance().callAPI(tag, request, shop);
        idleUntil(() -> heard.size() > before);
    }

    @Test
    public void j74_theShopCallsReportThroughTheirCallbacks() {
        call(Data.API_USER_LOGIN, "email", "buyer@example.com", "password", "buyer123");
        call(Data.API_GETBANNER);
        call(Data.API_SUBBANNER, "mainCatId", "1", "user_id", "1");
        call(Data.API_GET_FEATURED);
        call(Data.API_GET_LATEST);
        call(Data.API_GET_CAT_MENU);
        call(Data.API_MOBILE_PHONE, "id", "3", "user_id", "1");
        call(Data.API_GET_POINTS, "id", "1");
        call(Data.API_OPTIONAL_CART, "itemid", "1", "user_id", "1");
        call(Data.API_ADD_CART, "itemid", "1", "user_id", "1", "quantity", "2", "attribute", "12");
        call(Data.API_CART_COUNT, "id", "1");
        call(Data.API_SEARCH, "keyword", "pillow", "user_id", "1");
        // One line per call in call order; the sub-banner and latest calls report through the
        // banner and featured callbacks.
        assertEquals(List.of("login 1 Buyer", "banner 2 Travel light", "banner 1 Travel", "items 3 Cabin Suitcase",
                "items 5 Passport Holder", "menu 2 Travel 1", "listing 2 Travel Adapter 800", "points 1200",
                "options success 2 11=Blue", "add success: The item has been added to your cart.", "cart 3",
                "listing 1 Neck Pillow 600"), heard);
    }

    @Test
    public void j74_wrongPasswordsMissingOptionsAndEmptySearchesGetTheCodesAnswers() {
        call(Data.API_USER_LOGIN, "email", "buyer@example.com", "password", "wrong");
        // Adding to the cart without an attribute is answered with the choose-an-option error.
        call(Data.API_ADD_CART, "itemid", "5", "user_id", "1", "quantity", "1");
        call(Data.API_SEARCH, "keyword", "no such thing", "user_id", "1");
        assertEquals(List.of("login failed: Incorrect email or password.", "add error: Please choose an option.",
                "listing failed: Failed"), heard);
    }

    @Test
    public void j74_theCartCountAndPointsSendTheUserIdAsAQueryParameter() {
        List<String> sent = new ArrayList<>();
        Data.getInstance();
        // Records only requests to the shop host, as path plus the user_id query parameter, to
        // show the id goes in the query.
        Data.queue.addRequestFinishedListener(request -> {
            Uri url = Uri.parse(request.getUrl());
            if (url.getHost().equals("shop-api.example")) sent.add(url.getPath() + " user_id=" + url.getQueryParameter("user_id"));
        });
        call(Data.API_CART_COUNT, "id", "1");
        call(Data.API_GET_POINTS, "id", "1");
        assertEquals(List.of("cart 1", "points 1200"), heard);
        assertEquals(List.of("/api/web/cart/count user_id=1", "/api/web/credit/getCurrPoint user_id=1"), sent);
    }
}
