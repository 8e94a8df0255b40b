/*
 * Runs the main map screen, which shows branches near a selected location on a Google map, sets a
 * currency pair and opens the booking, wallet, promo, order and QR-scan screens. onCreate wires
 * the buttons and asks the MapView for its map. onMapReady then, if location permission is
 * granted, runs getCurrentLocationPoint: it resolves and geocodes the position, and
 * initCurrencySelection sets the currencies, fetches the best rate and calls checkInputAndSearch.
 * The search stores branches in ConstantData.branchResultList, which refreshMarker draws and which
 * searchBranchId and the info window adapter read back by marker title or tag. State is shared
 * through static fields here and on ConstantData, UserModel, RequestData and OffersActivity.
 * setMenuGone is the common reset that runs before most actions and drives back-button handling.
 */
package org.app.mbooster.dashboard;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.haipq.android.flagkit.FlagImageView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.tlslaj.nativeweb.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.app.mbooster.MainActivity;
import org.app.mbooster.MainApplication;
import org.app.mbooster.Tutorial.TutorialActivity;
import org.app.mbooster.activities.GTripsActivity;
import org.app.mbooster.activities.ListViewActivity;
import org.app.mbooster.activities.LoadingActivity;
import org.app.mbooster.activities.LoginActivity;
import org.app.mbooster.activities.MerchantActivity;
import org.app.mbooster.activities.MoneyChangerActivity;
import org.app.mbooster.activities.MyWalletActivity;
import org.app.mbooster.activities.OffersActivity;
import org.app.mbooster.activities.OrderHistoryActivity;
import org.app.mbooster.activities.PremiumDeliveryActivity;
import org.app.mbooster.activities.PremiumDeliveryActivityV2;
import org.app.mbooster.activities.SearchCurrencyActivity;
import org.app.mbooster.activities.SearchLocationActivity;
import org.app.mbooster.activities.TranxDetailsActivity;
import org.app.mbooster.adapter.SpinnerAdapter;
import org.app.mbooster.data.CompletedDataCallback;
import org.app.mbooster.data.ConstantData;
import org.app.mbooster.data.Data;
import org.app.mbooster.data.DenominationData;
import org.app.mbooster.data.DeviceInfo;
import org.app.mbooster.data.HttpsContentData;
import org.app.mbooster.data.LocalData;
import org.app.mbooster.data.RequestData;
import org.app.mbooster.data.RequestDataCallback;
import org.app.mbooster.fragment.NavigationDrawerFragment;
import org.app.mbooster.intro.IntroActivity;
import org.app.mbooster.model.BranchModel;
import org.app.mbooster.model.CurrencyModel;
import org.app.mbooster.model.TransactionModel;
import org.app.mbooster.model.UserModel;
import org.app.mbooster.util.ConstantFunction;
import org.app.mbooster.util.DefaultExceptionHandler;
import org.app.mbooster.util.LocationTracker;

/**
 * Serves as its own listener for view clicks, marker clicks and map readiness. Navigation-item
 * selection is declared but always returns false.
 */
public class DashboardActivityV3 extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback {

    public Toolbar toolbar;
    /**
     * Static so the click listeners and setMenuGone share one drawer reference. setMenuGone closes
     * it, and the arrow_exit5 button opens it only for a logged-in user.
     */
    public static DrawerLayout drawer;
    /**
     * Holds the most recently created instance, assigned early in onCreate before
     * DeviceInfo.loadFont receives it.
     */
    public static DashboardActivityV3 instance;

    /**
     * Filled by the postBestRate success callback in initCurrencySelection. Its sell_rate,
     * currency_from, currency_unit and currency_to entries feed the welcome rate texts.
     */
    public static Map<String, String> bestPriceParams;
    /**
     * Holds the last getP2PRate result. It becomes null when that request fails, so null means no
     * rate from the latest search.
     */
    public static Map<String, String> p2pRate;
    /**
     * Overwritten by getLocationCode with the locality of the first geocoder address. It stays
     * empty until a location has been resolved.
     */
    public static String cityName = "";
    /**
     * Set by getLocationCode to the geocoded country code and passed to startPromo.
     * currencyDataSetup uses its own local variable of the same name, so this field does not
     * affect the currency pair.
     */
    public static String countryCode = "MY";
    /**
     * Amount used by updateLocationSearch for the next search. An info-window click refreshes it
     * from the spinner, and its starting value is "0".
     */
    String searchAmount = "0";

    private TextView currency1Text, currency2Text;
    private FlagImageView currency1Img, currency2Img, welcomeCurrencyImg;

    private LinearLayout currency1LL, currency2LL;

    /**
     * Refreshed from the FIRSTRUN preferences each time refreshMarker runs, deciding whether the
     * tutorial prompt is shown.
     */
    private boolean isFirstRun;
    private EditText amountTF;

    MapView mapView;
    /**
     * The info window view inflated most recently. selectMode relabels its book button when the
     * mode changes.
     */
    private View myContentsView = null;
    private GoogleMap googleMap;
    /**
     * The marker whose info window was built last. setMenuGone and selectMode call hideInfoWindow
     * on it.
     */
    private Marker marker = null;
    /**
     * Stays null until setP2PDenom runs after the currency-option request. Until then the voucher
     * button does nothing and info-window clicks fail inside their catch.
     */
    private Spinner spinner;
    private EditText amountText;
    /**
     * Replaced on every getCurrentLocationPoint call. The onDone callback reads the location back
     * from this field.
     */
    private LocationTracker locationTracker;
    /**
     * Set in the location tracker's onDone callback to the place name the tracker returns.
     */
    String locationPlaceName = "";
    /**
     * Set in the location tracker's onDone callback to the position the tracker returns.
     */
    public Location lastLocation = null;
    public static int mode = 1; // 1 = money changer ; 2 = merchant
    public static final int TYPE_TOPUP = 0;

    public static boolean launchApp = false;

    /**
     * When this is true at onResume, it is reset to false and the app restarts at MainActivity in
     * a cleared new task.
     */
    public static boolean isGPSEnabled;

    /**
     * Builds the screen: installs the crash handler, starts the map asynchronously, registers
     * every button listener, forces money changer mode and wires the sliding panel and wallet
     * area. Location lookup and search do not start here but in onMapReady once the map exists.
     */
    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed before any layout or map work, so a crash anywhere in setup reaches
        // DefaultExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(DashboardActivityV3.this));
        setContentView(R.layout.main_activity_v3);
        instance = this;
        DeviceInfo.loadFont(instance);

        try {
            mapView = (MapView) findViewById(R.id.my_map);
            if (mapView != null) {
                // The map is created here and resumed in onResume. onMapReady then starts location
                // lookup, currency setup and the search. The catch keeps the rest of the screen
                // usable if the map fails.
                mapView.onCreate(null);
                mapView.getMapAsync(this);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }


        // The mode bar stays hidden, but selectMode still attaches listeners to its buttons.
        findViewById(R.id.btn_mode_bar).setVisibility(View.GONE);


        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An empty key_id means no stored login. In that case the click sets searchType to 2 and
        // the intro page to 4, then opens login instead of the drawer.
        findViewById(R.id.arrow_exit5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LocalData.getInstance().loadStringData("key_id").equalsIgnoreCase("")) {
                    RequestData.searchType = 2;
                    IntroActivity.pageno = 4;
                    Intent in = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(in);
                } else {
                    drawer.openDrawer(Gravity.START);
                }
            }
        });

        // Without a login the drawer is locked closed, so a swipe cannot open it either.
        if (LocalData.getInstance().loadStringData("key_id").equalsIgnoreCase("")) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        // The three views below share one case in onClick, which opens the search panel.
        findViewById(R.id.btn_dashboardsearch).setOnClickListener(this);
        findViewById(R.id.edit_dash_search).setOnClickListener(this);
        findViewById(R.id.btn_dash_searchimg).setOnClickListener(this);

        findViewById(R.id.btn_exchange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        // These three share the onClick case that opens SearchLocationActivity, whose result comes
        // back through updateLocationSearch.
        findViewById(R.id.btn_dash_search2).setOnClickListener(this);
        findViewById(R.id.edit_dash_search2).setOnClickListener(this);
        findViewById(R.id.btn_dash_searchimg2).setOnClickListener(this);

        // In onClick the "from" button does nothing, and the "to" button opens the currency search
        // with fromOrTo set to 2.
        findViewById(R.id.btn_dash_from).setOnClickListener(this);
        findViewById(R.id.btn_dash_to).setOnClickListener(this);

        findViewById(R.id.btn_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreateCashVoucher();
            }
        });

        findViewById(R.id.btn_dash_wallet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMenuGone();
                Intent intent = new Intent(DashboardActivityV3.this, MyWalletActivity.class);
                startActivity(intent);
            }
        });


        // Opens premium delivery only when the dashboard rate text is not "N/A", compared
        // case-insensitively after turning the text into a String.
        findViewById(R.id.btn_dash_premium).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMenuGone();

                if (!("" + ((TextView) findViewById(R.id.txt_dash_rate)).getText()).equalsIgnoreCase("N/A")) {
                    Intent intent = new Intent(DashboardActivityV3.this, PremiumDeliveryActivity.class);
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.arrow_question).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMenuGone();
                // setMenuGone has just hidden the plus menu, so this check normally passes and
                // each tap reopens the menu.
                if (!findViewById(R.id.btn_dash_menu_plus).isShown()) {
                    findViewById(R.id.btn_dash_menu_plus).setVisibility(View.VISIBLE);
                }
            }
        });

        findViewById(R.id.btn_dash_listview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMenuGone();

                Intent intent = new Intent(DashboardActivityV3.this, ListViewActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_dash_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMenuGone();
                Toast.makeText(DashboardActivityV3.this, "Coming Soon", Toast.LENGTH_LONG).show();
            }
        });

        // Both location buttons rerun the full lookup: position, geocoding, currency reset and a
        // new branch search.
        findViewById(R.id.btn_current_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMenuGone();

                getCurrentLocationPoint();
            }
        });

        findViewById(R.id.btn_current_location2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMenuGone();

                getCurrentLocationPoint();
            }
        });

        findViewById(R.id.btn_dash_scan_qrcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMenuGone();

                // Starts a barcode scan. The result returns through onActivityResult, which looks
                // up the order with the scanned text.
                new IntentIntegrator(DashboardActivityV3.this).initiateScan();
            }
        });


        setMenuGone();

        // Each creation starts in money changer mode regardless of the last static value, and
        // selectMode paints that button as active.
        mode = 1;
        selectMode(mode);

        findViewById(R.id.btn_dash_lovelist).setVisibility(View.GONE);

        SlidingUpPanelLayout slidingUpPanelLayout =
                (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        // The drag header shows only while the panel is collapsed. Any other state hides it and
        // closes the open menus through setMenuGone.
        slidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            public void onPanelSlide(View panel, float slideOffset) {
            }

            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

                if(newState==SlidingUpPanelLayout.PanelState.COLLAPSED){
                    DeviceInfo.prtlg("COLLAPSED");
                    findViewById(R.id.drag_header).setVisibility(View.VISIBLE);
                }else{
                    DeviceInfo.prtlg("Others "+newState);
                    findViewById(R.id.drag_header).setVisibility(View.GONE);
                    setMenuGone();
                }
            }
        });

        // Wires the wallet and sliding panel controls after the main buttons are set.
        myWallet();

        // Uses the same login check as arrow_exit5 but leaves IntroActivity.pageno unchanged.
        // SINGLE_TOP reuses MerchantActivity if it is already on top.
        findViewById(R.id.homeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LocalData.getInstance().loadStringData("key_id").equalsIgnoreCase("")) {
                    RequestData.searchType = 2;
                    Intent in = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(in);
                } else {
                    Intent intent = new Intent(DashboardActivityV3.this, MerchantActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.btn_get_around).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title must match one of the strings startPromo tests, or nothing opens.
                startPromo("Getting Around", countryCode);
            }
        });

        findViewById(R.id.btn_need_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPromo("Need To Know", countryCode);
            }
        });

        findViewById(R.id.btn_things).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent trips = new Intent(DashboardActivityV3.this, GTripsActivity.class);
                startActivity(trips);
            }
        });

        findViewById(R.id.btnSavedPlaces).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(DashboardActivityV3.this, "Coming Soon", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Both buttons store firstRun=false, so refreshMarker stops prompting, and only OK opens the
     * tutorial. Dismissing the dialog any other way leaves the flag true, so the prompt returns
     * after the next marker refresh.
     */
    private void showAlertMsg() {
        new AlertDialog.Builder(this)
                .setTitle("Tutorial")
                .setMessage("Check out our tutorial before proceeding this page?")

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setNegativeButton("Skip", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getSharedPreferences("FIRSTRUN", MODE_PRIVATE).edit().putBoolean("firstRun", false).apply();
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        getSharedPreferences("FIRSTRUN", MODE_PRIVATE).edit().putBoolean("firstRun", false).apply();
                        Intent tut = new Intent(getApplicationContext(), TutorialActivity.class);
                        startActivity(tut);
                    }
                })
                .show();
    }

    /**
     * Stores the chosen amount in the static UserModel.Amount, which PremiumDeliveryActivityV2 is
     * opened to use.
     */
    private void showCreateCashVoucher() {

        setMenuGone();

        // When the hint "Amount in <Currency2>" is selected, the first denomination is used. This
        // needs setP2PDenom to have run, since spinner is only assigned there; until then the tap
        // opens nothing.
        if (spinner == null) {
            return;
        }
        // The hint entry stands for "no choice" and maps to the first denomination. With items
        // "100", "500" and "Amount in SGD", the hint gives "100" and "500" gives "500".
        UserModel.Amount = (spinner.getSelectedItem().equals("Amount in " + ConstantData.Currency2.code) ? spinner.getItemAtPosition(0) : spinner.getSelectedItem()).toString();

        startActivity(new Intent(this, PremiumDeliveryActivityV2.class));

    }




    /**
     * Configures OffersActivity through its static fields before starting it, so the order
     * matters: fields first, then the Intent. Titles match case-insensitively, and any other title
     * opens nothing.
     */
    public void startPromo(String title, String countries) {

        String strProfile = LocalData.getInstance().loadStringData("key_user_profile");
        Gson gson = new Gson();
        UserModel profile = gson.fromJson(strProfile, UserModel.class);
        if (title.equalsIgnoreCase("Getting Around")) {
            OffersActivity.appTitle = "Getting Around";
            // imgList and tabTitle are parallel arrays. Entry k of each describes tab k, so both
            // must keep the same length and order.
            OffersActivity.imgList = new int[]{R.drawable.on_arrival, R.drawable.public_transport,
                    R.drawable.taxi, R.drawable.driving, R.drawable.walking};

            OffersActivity.tabTitle = new String[]{"On Arrival", "Public Transport", "Taxi/Ride Service", "Driving", "Walking & Biking"};

            // The tab content comes from the country code that getLocationCode stored in
            // SelectedLocationModel, not from the countries argument.
            OffersActivity.urlTab = HttpsContentData.gettingAroundByRegion2(ConstantData.SelectedLocationModel.ccode);

            Intent intent = new Intent(this, OffersActivity.class);
            startActivity(intent);
        }

        if (title.equalsIgnoreCase("Need To Know")) {
            OffersActivity.appTitle = "Need To Know";
            OffersActivity.imgList = new int[]{R.drawable.health_emergencies, R.drawable.shopping,
                    R.drawable.money, R.drawable.internet};

            OffersActivity.tabTitle = new String[]{"Health & Emergencies", "Shopping", "Money", "Internet"};

            OffersActivity.urlTab = HttpsContentData.needToKnowDataByRegion2(ConstantData.SelectedLocationModel.ccode);

            Intent intent = new Intent(this, OffersActivity.class);
            startActivity(intent);
        }
    }


    /**
     * Wires the sliding wallet panel. The close arrow collapses the panel, and three entries open
     * order history.
     */
    public void myWallet() {


        findViewById(R.id.arrow_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SlidingUpPanelLayout slidingUpPanelLayout =
                        (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        // With the expanded menu hidden here, the hideMenu call below finds it not shown and
        // changes nothing at startup.
        findViewById(R.id.btn_wallet_exmenu).setVisibility(View.GONE);


        findViewById(R.id.btn_wallet_mine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DashboardActivityV3.this, OrderHistoryActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_mywallet_cards).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DashboardActivityV3.this, OrderHistoryActivity.class);
                startActivity(intent);
            }
        });


        // The two container taps and the earnings entry only collapse the expanded menu. The "my
        // orders" entry collapses it after starting order history.
        hideMenu();

        findViewById(R.id.btn_wallet_main2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMenu();
            }
        });

        findViewById(R.id.btn_wallet_maincontainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMenu();
            }
        });


        findViewById(R.id.btn_wallet_myorders).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DashboardActivityV3.this, OrderHistoryActivity.class);
                startActivity(intent);
                hideMenu();
            }
        });

        findViewById(R.id.btn_wallet_myearning).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMenu();
            }
        });


    }


    /**
     * Only acts while the expanded wallet menu is visible. It then resets the cards button to 60dp
     * high and the card strip to 70dp high, both full width, and hides the menu. The pixel value
     * is truncated to an int.
     */
    public void hideMenu() {
        try {

            if (findViewById(R.id.btn_wallet_exmenu).isShown()) {

                LinearLayout cardsButton = (LinearLayout) findViewById(R.id.btn_mywallet_cards);
                int dp = 60;
                float px = ConstantFunction.convertDpToPixel(dp, this);
                ViewGroup.LayoutParams paramsDigit = cardsButton.getLayoutParams();
                paramsDigit.width = ViewGroup.LayoutParams.MATCH_PARENT;
                paramsDigit.height = (int) px;
                cardsButton.setLayoutParams(paramsDigit);

                LinearLayout walletCards = (LinearLayout) findViewById(R.id.wallet_cards);

                int dp2 = 70;

                float px2 = ConstantFunction.convertDpToPixel(dp2, this);
                ViewGroup.LayoutParams paramsDigit2 = walletCards.getLayoutParams();
                paramsDigit2.width = ViewGroup.LayoutParams.MATCH_PARENT;
                paramsDigit2.height = (int) px2;

                walletCards.setLayoutParams(paramsDigit2);
                findViewById(R.id.btn_wallet_exmenu).setVisibility(View.GONE);

            }
        } catch (Throwable t) {

        }

    }


    /**
     * Finishes this activity before opening order history, so back from there does not return to
     * the dashboard.
     */
    public void showMenu() {
        finish();
        Intent intent = new Intent(DashboardActivityV3.this, OrderHistoryActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 4: {
                if (grantResults.length > 0) {

                }
            }
        }
    }


    /**
     * Builds the whole info window. getInfoWindow always returns a view, so the map never falls
     * back to getInfoContents.
     */
    class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        public MyInfoWindowAdapter() {

        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

        @Override
        public View getInfoWindow(Marker marker) {

            // Records the marker so setMenuGone and selectMode can later close this info window.
            DashboardActivityV3.this.marker = marker;

            // Inflated fresh for every window and kept in myContentsView so selectMode can relabel
            // its button.
            myContentsView = getLayoutInflater().inflate(R.layout.custom_info_content, null);
            ((TextView) myContentsView.findViewById(R.id.txt_changer_titlex2)).setText(marker.getTitle());
            TextView rateText = ((TextView) myContentsView.findViewById(R.id.txt_changer_ratex2));

            // Markers are titled with the branch name, and searchBranchId matches either id or
            // name, case-insensitively.
            BranchModel model = searchBranchId(marker.getTitle());

            // rate book confirm
            if (mode == 1) {
                ((TextView) myContentsView.findViewById(R.id.txt_changer_bookx2)).setText("Book Now");
            } else {
                ((TextView) myContentsView.findViewById(R.id.txt_changer_bookx2)).setText("Collect Cash");
            }

            // Without a matching branch, or without a currencyTo value, the window shows the
            // no-rate pin, an empty rate and no booking button.
            if (model != null) {


                // Concatenating with "" turns a null currencyTo into "null", so this one test
                // covers both a null field and the literal string "null".
                if (!("" + model.currencyTo).equalsIgnoreCase("null")) {

                    // For example, unit 1, currencyTo SGD, exchangeRate 3.1 and currencyFrom MYR
                    // give "1 SGD = " followed by the formatted 3.1 and " MYR".
                    rateText.setText(model.unit + " " + model.currencyTo + " = " + ConstantFunction.formatCurrency2(Double.parseDouble("" + model.exchangeRate)) + " " + model.currencyFrom);
                    try {
                        // Only branches with payment_status "1" can offer booking. A rate more
                        // than 36 hours old, such as one 40 hours old, shows the no-rate pin,
                        // hides the book button and clears the rate text. Exactly 36 hours still
                        // counts as fresh.
                        if (("" + model.company.payment_status).equalsIgnoreCase("1")) {
                            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                            double hoursOld = ConstantFunction.calculateTimeDiffInHours(model.updatedAt, now);

                            if (hoursOld > 36) {
                                ((ImageView) myContentsView.findViewById(R.id.img_info_pin)).setImageResource(R.drawable.pin_noratex2);
                                myContentsView.findViewById(R.id.btn_chager_booknowx2).setVisibility(View.GONE);
                                myContentsView.findViewById(R.id.line_alert_dialog).setVisibility(View.GONE);
                                rateText.setText("");

                            } else {
                                ((ImageView) myContentsView.findViewById(R.id.img_info_pin)).setImageResource(R.drawable.pin_moneychangerbookingx2);
                                myContentsView.findViewById(R.id.btn_chager_booknowx2).setVisibility(View.VISIBLE);
                                myContentsView.findViewById(R.id.line_alert_dialog).setVisibility(View.VISIBLE);
                            }

                            // A unit quantity of "0" overrides freshness: the plain pin shows and
                            // booking is hidden even for a recent rate.
                            if (("" + model.unitQuantity).equalsIgnoreCase("0")) {
                                ((ImageView) myContentsView.findViewById(R.id.img_info_pin)).setImageResource(R.drawable.pin_moneychangerx2);
                                myContentsView.findViewById(R.id.btn_chager_booknowx2).setVisibility(View.GONE);
                                myContentsView.findViewById(R.id.line_alert_dialog).setVisibility(View.GONE);
                            }

                        } else {

                            // Branches without payment status "1" never offer booking here. Age
                            // only decides between the no-rate pin with a cleared rate and the
                            // plain pin.
                            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                            double hoursOld = ConstantFunction.calculateTimeDiffInHours(model.updatedAt, now);

                            if (hoursOld > 36) {
                                ((ImageView) myContentsView.findViewById(R.id.img_info_pin)).setImageResource(R.drawable.pin_noratex2);
                                myContentsView.findViewById(R.id.btn_chager_booknowx2).setVisibility(View.GONE);
                                myContentsView.findViewById(R.id.line_alert_dialog).setVisibility(View.GONE);
                                rateText.setText("");

                            } else {
                                ((ImageView) myContentsView.findViewById(R.id.img_info_pin)).setImageResource(R.drawable.pin_moneychangerx2);
                                myContentsView.findViewById(R.id.btn_chager_booknowx2).setVisibility(View.GONE);
                                myContentsView.findViewById(R.id.line_alert_dialog).setVisibility(View.GONE);
                            }
                        }

                    } catch (Throwable t) {

                    }

                } else {
                    ((ImageView) myContentsView.findViewById(R.id.img_info_pin)).setImageResource(R.drawable.pin_noratex2);
                    rateText.setText("");

                    myContentsView.findViewById(R.id.btn_chager_booknowx2).setVisibility(View.GONE);
                    myContentsView.findViewById(R.id.line_alert_dialog).setVisibility(View.GONE);
                }
            } else {
                ((ImageView) myContentsView.findViewById(R.id.img_info_pin)).setImageResource(R.drawable.pin_noratex2);
                rateText.setText("");
                myContentsView.findViewById(R.id.btn_chager_booknowx2).setVisibility(View.GONE);

                myContentsView.findViewById(R.id.line_alert_dialog).setVisibility(View.GONE);
            }

            return myContentsView;
        }

    }

    /**
     * In agent search (searchType 2) a tap goes straight to the cash voucher. Otherwise it opens
     * MoneyChangerActivity for the tapped branch.
     */
    private GoogleMap.OnInfoWindowClickListener infoWindowClickListener = new GoogleMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {

            if (RequestData.searchType == 2) {
                showCreateCashVoucher();
                return;
            }

            try {
                // The tag is the branch index that refreshMarker set. A marker without an integer
                // tag throws here, and the outer catch then drops the tap.
                int n = (int) marker.getTag();
                // A marker titled with the selected location's name is treated as not a branch and
                // opens nothing.
                if (marker.getTitle().equals(ConstantData.SelectedLocationModel.name)) {
                    return;
                }


                int i = (int) marker.getTag();
                // Handed to MoneyChangerActivity through this static field, alongside the index
                // passed as the branch_number extra.
                UserModel.bMmodel = searchBranchId(marker.getTitle());
                try {
                    if (("" + UserModel.bMmodel.company.payment_status).equalsIgnoreCase("1")) {
                        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                        ConstantFunction.calculateTimeDiffInHours(UserModel.bMmodel.updatedAt, now);
                    }

                } catch (Throwable t) {
                    t.printStackTrace();
                }

                // Uses the same hint rule as showCreateCashVoucher. A null spinner throws here,
                // and the outer catch stops the launch.
                searchAmount = (spinner.getSelectedItem().equals("Amount in " + ConstantData.Currency2.code) ? spinner.getItemAtPosition(0) : spinner.getSelectedItem()).toString();
                UserModel.Amount = (spinner.getSelectedItem().equals("Amount in " + ConstantData.Currency2.code) ? spinner.getItemAtPosition(0) : spinner.getSelectedItem()).toString();

                Intent moneyChanger = new Intent(DashboardActivityV3.this, MoneyChangerActivity.class);
                moneyChanger.putExtra("branch_number", i);
                DashboardActivityV3.this.startActivity(moneyChanger);

            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    };


    /**
     * Safe to call repeatedly: each call replaces the two mode listeners, closes the open info
     * window and relabels the cached window button. Only n of 1 or 2 changes the highlight images.
     */
    public void selectMode(int n) {

        setMenuGone();
        findViewById(R.id.btn_mode_individual).setVisibility(View.GONE);
        findViewById(R.id.btn_mode_moneychanger).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = 1;
                selectMode(1);
            }
        });
        findViewById(R.id.btn_mode_merchant).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = 2;
                selectMode(2);
            }
        });

        try {
            if (marker != null) {
                marker.hideInfoWindow();
            }
            // The cached window view is reused on the next display, so its label must follow the
            // new mode.
            if (myContentsView!=null) {
                // rate book confirm
                if (n == 1) {
                    ((TextView) myContentsView.findViewById(R.id.txt_changer_bookx2)).setText("Book Now");
                } else {
                    ((TextView) myContentsView.findViewById(R.id.txt_changer_bookx2)).setText("Collect Cash");
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        switch (n) {
            case 1:
                ((ImageView) findViewById(R.id.img_main_moneychanger)).setImageResource(R.drawable.money_changer_white);
                ((ImageView) findViewById(R.id.img_main_moneychanger_bg)).setImageResource(R.drawable.ic_bg_green_box_shadow);

                ((ImageView) findViewById(R.id.img_main_merchant)).setImageResource(R.drawable.merchant);
                ((ImageView) findViewById(R.id.img_main_merchant_bg)).setImageResource(R.drawable.ic_bg_white_box_shadow);

                break;
            case 2:
                ((ImageView) findViewById(R.id.img_main_moneychanger)).setImageResource(R.drawable.money_changer);
                ((ImageView) findViewById(R.id.img_main_moneychanger_bg)).setImageResource(R.drawable.ic_bg_white_box_shadow);

                ((ImageView) findViewById(R.id.img_main_merchant)).setImageResource(R.drawable.merchant_white);
                ((ImageView) findViewById(R.id.img_main_merchant_bg)).setImageResource(R.drawable.ic_bg_green_box_shadow);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that are not scans, and those go to the
        // superclass instead.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            // No contents means the user left the scanner without a code.
            if (scanResult.getContents() == null) {
                Toast.makeText(DashboardActivityV3.this, "Cancelled", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(DashboardActivityV3.this, "Scanned: " + scanResult.getContents(), Toast.LENGTH_LONG).show();
                // The scanned text is used as the order id. On success the first transaction is
                // passed through a static field to TranxDetailsActivity.
                RequestData.getInstance().getOrderTranx("" + scanResult.getContents(), new RequestDataCallback() {

                    @Override
                    public void completedGetUserOrderHistorySuccess(ArrayList<TransactionModel> orderHistory) {
                        MainApplication.getInstance().dismissProgressDialog();
                        // An empty order list throws on get(0), and the catch then leaves the user
                        // on the dashboard.
                        try {
                            TranxDetailsActivity.transactionModel = orderHistory.get(0);
                            Intent intent = new Intent(DashboardActivityV3.this, TranxDetailsActivity.class);
                            startActivity(intent);
                        } catch (Throwable t) {

                        }
                    }

                    @Override
                    public void completedGetUserOrderHistoryFail(Map<String, String> errorData) {
                        MainApplication.getInstance().dismissProgressDialog();
                        Toast.makeText(DashboardActivityV3.this, "" + errorData.get("message"), Toast.LENGTH_SHORT).show();
                    }
                });

            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }


    /**
     * Public entry for a location change: refreshes both search fields, the welcome texts and the
     * image, then reruns the search with searchAmount and the place name.
     */
    public void updateLocationSearch() {

        try {
            ((EditText) findViewById(R.id.edit_dash_search)).setText(ConstantData.SelectedLocationModel.placeName);
            ((EditText) findViewById(R.id.edit_dash_search2)).setText(ConstantData.SelectedLocationModel.placeName);

            updateLocationText();
            updateWelcomeImage();

            checkInputAndSearch(false,
                    "" + searchAmount,
                    "" + ((EditText) findViewById(R.id.edit_dash_search2)).getText());


        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Outside the try, so the region reminder still runs when the search setup throws.
        checkAvailablePaymentByRegion();

    }

    /**
     * Shows a reminder only for a logged-in user in agent search (searchType 2) whose profile
     * country is neither MY nor SG. For example, "ID" shows it, while "sg" does not because the
     * comparison ignores case.
     */
    private void checkAvailablePaymentByRegion() {
        String strProfile = LocalData.getInstance().loadStringData("key_user_profile");
        Gson gson = new Gson();
        UserModel profile = gson.fromJson(strProfile, UserModel.class);

        if (!LocalData.getInstance().loadStringData("key_id").equalsIgnoreCase("")) {
            if (RequestData.searchType == 2) {
                if (!profile.countrycode.equalsIgnoreCase("MY") && !profile.countrycode.equalsIgnoreCase("SG")) {
                    DeviceInfo.showAlertDialog(DashboardActivityV3.this, "Reminder", "Oops!!! Our current support currency are SGD and MYR.",
                            "OK", new DeviceInfo.DialogListItemsResponse() {
                                @Override
                                public void getPosition(int positon, String desc) {
                                }
                            });
                }
            }
        }
    }


    /**
     * Skips the search while the amount still holds hint text containing "Amount" or the location
     * field holds its placeholder, and then only dismisses the progress dialog. Otherwise it
     * issues the branch search, the P2P rate lookup and the currency-option lookup with the same
     * parameters.
     */
    private void checkInputAndSearch(boolean silent, final String amount, String location) {

        if (!amount.contains("Amount") && !location.contains("Choose Exchange Location")) {
            Map<String, String> params = new HashMap<>();
            params.put("latitude", String.valueOf(ConstantData.SelectedLocationModel.latitude));
            params.put("longitude", String.valueOf(ConstantData.SelectedLocationModel.longitude));
            params.put("currency_1", ConstantData.Currency1.code);
            params.put("currency_2", ConstantData.Currency2.code);
            // Strips a leading currency code prefix. For example, with Currency1 MYR, "MYR 500"
            // becomes "500", and a bare "500" is sent unchanged.
            params.put("amount", amount.replace(ConstantData.Currency1.code + " ", ""));
            // silent suppresses the progress dialog. When it is shown, refreshMarker dismisses it
            // after either search outcome.
            if (!silent) {
                MainApplication.getInstance().showProgressDialog(DashboardActivityV3.this);
            }
            RequestData.getInstance().getSearchResult(params, new RequestDataCallback() {

                // The label for the toast is picked again in each callback from searchType:
                // "agents" for 2, "money changers" otherwise.
                private String branchType = "";

                @Override
                public void completedGetSearchResultSuccess(ArrayList<BranchModel> branchResultList) {
                    // Replaces the shared list before redrawing, so searchBranchId and the info
                    // windows see the new results.
                    ConstantData.branchResultList = branchResultList;

                    if (RequestData.searchType == 2) {
                        branchType = "agents";
                    } else {
                        branchType = "money changers";
                    }

                    Toast.makeText(DashboardActivityV3.this, "There are " + Integer.toString(branchResultList.size()) + " " + branchType + " in nearby area.", Toast.LENGTH_LONG).show();

                    DashboardActivityV3.this.refreshMarker();

                }


                @Override
                public void completedGetSearchResultFail(Map<String, String> errorData) {
                    // An empty list on failure clears the previous search's markers from the map.
                    ConstantData.branchResultList = new ArrayList<>();

                    DashboardActivityV3.this.refreshMarker();

                    if (RequestData.searchType == 2) {
                        branchType = "agents";
                    } else {
                        branchType = "money changers";
                    }
                    Toast.makeText(DashboardActivityV3.this, "No " + branchType + " found in nearby area", Toast.LENGTH_LONG).show();

                }
            });

            try {
                RequestData.getInstance().getP2PRate(params, new RequestDataCallback() {
                    @Override
                    public void completedPostBestRateSuccess(Map<String, String> params) {
                        DeviceInfo.prtlg("getP2PRate Success");
                        p2pRate = params;
                    }

                    @Override
                    public void completedPostBestRateFail(Map<String, String> errorData) {
                        DeviceInfo.prtlg("getP2PRate Failed");
                        p2pRate = null;
                    }
                });
            } catch (Throwable t) {

            }

            try {
                // Both outcomes rebuild the spinner, so denominations appear even when the option
                // request fails.
                RequestData.getInstance().getCurrencyOption(params, new RequestDataCallback() {
                    @Override
                    public void completedPostBestRateSuccess(Map<String, String> params) {
                        setP2PDenom();
                    }

                    @Override
                    public void completedPostBestRateFail(Map<String, String> errorData) {
                        setP2PDenom();
                    }
                });
            } catch (Throwable t) {
                t.printStackTrace();
            }

        } else {
            MainApplication.getInstance().dismissProgressDialog();
        }

    }

    /**
     * Linear scan in list order that checks id, then name, case-insensitively for each branch. The
     * first match wins, and null is returned for no match or an empty list. For example, title
     * "Alpha" against branches (id "12", name "Beta") and (id "7", name "Alpha") returns the
     * second one.
     */
    public BranchModel searchBranchId(String name) {
        BranchModel model = null;
        for (int i = 0; i < ConstantData.branchResultList.size(); i++) {
            model = ConstantData.branchResultList.get(i);
            if (model.id.equalsIgnoreCase(name)) {
                return model;
            }

            if (model.name.equalsIgnoreCase(name)) {
                return model;
            }
        }
        return null;
    }


    /**
     * Assigns the spinner field and fills it with denomination strings plus a trailing hint entry.
     */
    private void setP2PDenom() {
        spinner = (Spinner) findViewById(R.id.spinner);
        // Agent search with a non-empty p2pDenom list uses that list. Every other case uses the
        // default denominations for Currency2.
        ArrayList<Integer> denominationDatas = (RequestData.searchType == 2 && RequestData.p2pDenom.size() > 0) ? RequestData.p2pDenom : DenominationData.getDefaultDemomination(ConstantData.Currency2.code);
        ArrayList<String> denominations = new ArrayList<>();
        // Integers become strings so the text hint can share the adapter's list.
        for (Integer i : denominationDatas) {
            denominations.add(String.valueOf(i));
        }
        SpinnerAdapter arrayAdapter = new SpinnerAdapter(this, R.layout.spinner_item, denominations);
        spinner.setPrompt("Amount in " + ConstantData.Currency2.code);
        // Specify the layout to use when the list of choices appears
        arrayAdapter.setDropDownViewResource(R.layout.spinner_item_denom);
        // The last entry is the hint shown as the initial selection
        arrayAdapter.add("Amount in " + ConstantData.Currency2.code);
        // Apply the adapter to the spinner
        spinner.setAdapter(arrayAdapter);
        spinner.setSelection(arrayAdapter.getCount());
        System.out.println(arrayAdapter.getCount());


    }

    /**
     * Redraws the map from ConstantData.branchResultList, moves the camera to the selected
     * location, dismisses the progress dialog, offers the first-run tutorial and closes the
     * loading screen.
     */
    private void refreshMarker() {
        try {
            // Before onMapReady has stored a map this throws, and the catch lets the method
            // continue.
            googleMap.clear();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        int markerImg = 0;

        Marker m = null;

        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());

        for (int i = 0; i < ConstantData.branchResultList.size(); i++) {
            BranchModel bmodel = ConstantData.branchResultList.get(i);
            LatLng location = new LatLng(bmodel.latitude, bmodel.longitude);
            // Branches with an updatedAt and a currencyTo get the booking pin. Branches lacking
            // either get the no-rate pin.
            if (bmodel.updatedAt != null) {
                ConstantFunction.calculateTimeDiffInHours(bmodel.updatedAt, now);
                if (!("" + bmodel.currencyTo).equalsIgnoreCase("null")) {
                    markerImg = R.drawable.pin_moneychangerbookingx2;
                } else {
                    markerImg = R.drawable.pin_noratex2;
                }
            } else {
                markerImg = R.drawable.pin_noratex2;
            }

            // The title carries the branch name that searchBranchId and the info window use, and
            // the snippet carries the id.
            m = googleMap.addMarker(new MarkerOptions()
                    .title(bmodel.name)
                    .snippet("" + bmodel.id)
                    .icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons(markerImg)))

                    .position(location));

            // The tag is the list index, so it stays valid only until the next search replaces the
            // list.
            m.setTag(i);
        }

        LatLng loc = new LatLng(ConstantData.SelectedLocationModel.latitude, ConstantData.SelectedLocationModel.longitude);
        // Zooms to mapZoom around the selected location, not around the markers.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(loc, mapZoom));

        MainApplication.getInstance().dismissProgressDialog();


        // Tutorial popup, shown only on first run
        String PREFS_NAME = "FIRSTRUN";
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        isFirstRun = settings.getBoolean("firstRun", true);

        if (isFirstRun) {
            showAlertMsg();
        }

        try {

            // LoadingActivity keeps a static reference. The first completed refresh finishes it so
            // the dashboard becomes visible.
            if (LoadingActivity.loading != null) {
                LoadingActivity.loading.finish();
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }


    }

    /**
     * Scales any resource to a fixed 90x90 pixels whatever the screen density, without filtering.
     * The resource must be a bitmap drawable, or the cast fails.
     */
    public Bitmap resizeMapIcons(int resourceID) {
        BitmapDrawable bitmapdraw = (BitmapDrawable) getResources().getDrawable(resourceID);
        Bitmap b = bitmapdraw.getBitmap();
        return Bitmap.createScaledBitmap(b, 90, 90, false);
    }


    /**
     * Zoom level that refreshMarker uses for every camera move.
     */
    public static float mapZoom = 16;

    /**
     * Closes the keyboard, the info window, the search panel, the premium button, the plus menu
     * and the drawer. It returns true if the search panel, plus menu or drawer was open
     * beforehand, which onBackPressed uses to decide whether back should close the screen.
     */
    public boolean setMenuGone() {
        DeviceInfo.hideKeyboard(this);
        try {
            if (marker != null) {
                marker.hideInfoWindow();
            }
        } catch (Throwable t) {

        }

        DeviceInfo.exitSoftKeyboard(this, (EditText) findViewById(R.id.edit_dash_search2));

        // Copies the second search field's text into the first, so the collapsed bar shows what
        // was typed in the panel.
        try {
            ((EditText) findViewById(R.id.edit_dash_search)).setText(((EditText) findViewById(R.id.edit_dash_search2)).getText());
        } catch (Throwable t) {

        }
        boolean isOpen = false;
        // isShown is true only when the view and all its ancestors are visible.
        if (findViewById(R.id.content_main_search).isShown()) {
            isOpen = true;
        }

        if (findViewById(R.id.btn_dash_menu_plus).isShown()) {
            isOpen = true;
        }

        if (drawer.isDrawerOpen(Gravity.START)) {
            isOpen = true;
        }

        findViewById(R.id.content_main_search).setVisibility(View.GONE);
        findViewById(R.id.btn_dash_premium).setVisibility(View.GONE);
        findViewById(R.id.btn_dash_menu_plus).setVisibility(View.GONE);

        drawer.closeDrawer(Gravity.START);
        return isOpen;
    }

    /**
     * Picks the default pair by full currency name. A MY country (also the choice when nobody is
     * logged in) gives Malaysian Ringgit to Singapore Dollar, and any other country gives the
     * reverse. If a name is missing from the list, that ConstantData slot keeps its earlier value.
     */
    private void currencyDataSetup() {

        currency1Img = (FlagImageView) findViewById(R.id.img_dash_currency_from);
        currency1Text = (TextView) findViewById(R.id.txt_dash_currency_from);
        currency2Img = (FlagImageView) findViewById(R.id.img_dash_currency_to);
        currency2Text = (TextView) findViewById(R.id.txt_dash_currency_to);
        welcomeCurrencyImg = (FlagImageView) findViewById(R.id.img_flag);

        String strProfile = LocalData.getInstance().loadStringData("key_user_profile");
        Gson gson = new Gson();
        UserModel profile = gson.fromJson(strProfile, UserModel.class);

        List<CurrencyModel> CurrencyOption = new ArrayList<CurrencyModel>(ConstantFunction.getCurrencyList());

        // This local variable shadows the static countryCode, so the geocoded value is not used
        // for the pair.
        String countryCode = "";

        if (LocalData.getInstance().loadStringData("key_id").equalsIgnoreCase("")) {
            countryCode = "MY";
        } else {
            countryCode = profile.countrycode;
        }

        for (int i = 0; i < CurrencyOption.size(); i++) {
            if (countryCode.equalsIgnoreCase("MY")) {
                if (CurrencyOption.get(i).name.equalsIgnoreCase("Singapore Dollar")) {
                    currency2Img.setCountryCode(CurrencyOption.get(i).id);
                    welcomeCurrencyImg.setCountryCode(CurrencyOption.get(i).id);
                    ConstantData.Currency2 = CurrencyOption.get(i);
                    currency2Text.setText(ConstantData.Currency2.code);
                    break;
                }
            } else {
                if (CurrencyOption.get(i).name.equalsIgnoreCase("Malaysian Ringgit")) {
                    currency2Img.setCountryCode(CurrencyOption.get(i).id);
                    welcomeCurrencyImg.setCountryCode(CurrencyOption.get(i).id);
                    ConstantData.Currency2 = CurrencyOption.get(i);
                    currency2Text.setText(ConstantData.Currency2.code);
                    break;
                }
            }
        }

        for (int i = 0; i < CurrencyOption.size(); i++) {
            if (countryCode.equalsIgnoreCase("MY")) {
                if (CurrencyOption.get(i).name.equalsIgnoreCase("Malaysian Ringgit")) {
                    currency1Img.setCountryCode(CurrencyOption.get(i).id);
                    ConstantData.Currency1 = CurrencyOption.get(i);
                    currency1Text.setText(ConstantData.Currency1.code);
                    break;
                }
            } else {
                if (CurrencyOption.get(i).name.equalsIgnoreCase("Singapore Dollar")) {
                    currency1Img.setCountryCode(CurrencyOption.get(i).id);
                    ConstantData.Currency1 = CurrencyOption.get(i);
                    currency1Text.setText(ConstantData.Currency1.code);
                    break;
                }

            }
        }
    }

    /**
     * Shows the selected place, sets or redisplays the currency pair, requests the best rate for
     * the welcome panel, and searches with the default amount for Currency2. isInit true picks the
     * default pair, while false shows the pair already in ConstantData, as after updateCurrency.
     */
    private void initCurrencySelection(boolean isInit) {
        try {
            ((EditText) findViewById(R.id.edit_dash_search)).setText(ConstantData.SelectedLocationModel.placeName);
            ((EditText) findViewById(R.id.edit_dash_search2)).setText(ConstantData.SelectedLocationModel.placeName);
        } catch (Throwable t) {
            Log.d("Error",String.valueOf(t));
        }

        currency1Img = (FlagImageView) findViewById(R.id.img_dash_currency_from);
        currency1Text = (TextView) findViewById(R.id.txt_dash_currency_from);
        currency2Img = (FlagImageView) findViewById(R.id.img_dash_currency_to);
        currency2Text = (TextView) findViewById(R.id.txt_dash_currency_to);
        currency1LL = (LinearLayout) findViewById(R.id.btn_dash_from);
        currency2LL = (LinearLayout) findViewById(R.id.btn_dash_to);
        welcomeCurrencyImg = (FlagImageView) findViewById(R.id.img_flag);

        // The source-currency arrow is hidden because the "from" button has no picker.
        findViewById(R.id.arrow_from).setVisibility(View.INVISIBLE);
        try {
            if (isInit) {
                currencyDataSetup();
            } else {
                currency1Img.setCountryCode(ConstantData.Currency1.id);
                currency1Text.setText(ConstantData.Currency1.code);
                currency2Img.setCountryCode(ConstantData.Currency2.id);
                welcomeCurrencyImg.setCountryCode(ConstantData.Currency2.id);
                currency2Text.setText(ConstantData.Currency2.code);
            }

            Map<String, String> params = new HashMap<>();
            params.put("currency_from", ConstantData.Currency1.code);
            params.put("currency_to", ConstantData.Currency2.code);
            RequestData.getInstance().postBestRate(params, new RequestDataCallback() {
                @Override
                public void completedPostBestRateSuccess(Map<String, String> params) {
                    bestPriceParams = params;

                    try {
                        ((TextView) findViewById(R.id.txt_welcome_amount_value)).setText(bestPriceParams.get("sell_rate").equalsIgnoreCase("") ? "N/A" : bestPriceParams.get("sell_rate"));
                        ((TextView) findViewById(R.id.txt_welcome_amount)).setText(bestPriceParams.get("currency_from"));
                        ((TextView) findViewById(R.id.txt_welcome_unit_value)).setText(bestPriceParams.get("currency_unit").equalsIgnoreCase("") ? "N/A" : bestPriceParams.get("currency_unit"));
                        ((TextView) findViewById(R.id.txt_welcome_unit)).setText(bestPriceParams.get("currency_to"));
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

                @Override
                public void completedPostBestRateFail(Map<String, String> errorData) {
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }

        try {
            // The default amount for the target currency replaces any spinner choice. The location
            // text must no longer be the placeholder, or the search is skipped.
            checkInputAndSearch(false,
                    "" + DenominationData.getDefaultAmount(ConstantData.Currency2.code),
                    "" + ((EditText) findViewById(R.id.edit_dash_search2)).getText());
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    /**
     * Returning false keeps the map's default handling, which centres the marker and opens its
     * info window through MyInfoWindowAdapter.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        setMenuGone();
        DeviceInfo.prtlg("onMarkerClick " + marker.getTitle());
        return false;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            // If the style string fails to parse, the map keeps its default look.
            googleMap.setMapStyle(new MapStyleOptions(getResources()
                    .getString(R.string.style_json)));
        } catch (Throwable t) {
            t.printStackTrace();
        }
        int pad = (int) ConstantFunction.convertDpToPixel(100, this);

        MapsInitializer.initialize(DashboardActivityV3.this);

        this.googleMap = googleMap;

        this.googleMap.getUiSettings().setCompassEnabled(false);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        this.googleMap.getUiSettings().setRotateGesturesEnabled(false);

        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);



        // Without either location permission, the location layer is not enabled because it
        // requires one of them. Setup continues with currencies and a search for the already
        // stored location, and no marker, info-window or map-click listeners are attached.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            initCurrencySelection(true);
            return;
        }



        this.googleMap.setMyLocationEnabled(true);

        // Padding of 100dp at top and bottom keeps the camera target and markers clear of the
        // overlaid search bar and panel.
        this.googleMap.setPadding(0, pad, 0, pad);
        this.googleMap.setOnMarkerClickListener(this);
        this.googleMap.setOnInfoWindowClickListener(infoWindowClickListener);

        getCurrentLocationPoint();


        // Hides the same panels as setMenuGone but leaves the keyboard, info window and drawer as
        // they are.
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                findViewById(R.id.content_main_search).setVisibility(View.GONE);
                findViewById(R.id.btn_dash_premium).setVisibility(View.GONE);
                findViewById(R.id.btn_dash_menu_plus).setVisibility(View.GONE);
            }
        });

        googleMap.setInfoWindowAdapter(new MyInfoWindowAdapter());

    }


    private String count = "0";


    public boolean selectCart = false;
    public boolean openAcc = false;
    public boolean openChannel = false;
    public boolean openInfo = false;


    /**
     * Starts a location lookup. On success the position goes into SelectedLocationModel, both as
     * the selected and as the current coordinates, and is geocoded. The currency pair is then
     * reset and searched again through initCurrencySelection(true).
     */
    private void getCurrentLocationPoint() {

        locationTracker = new LocationTracker(DashboardActivityV3.this, new LocationTracker.OnDoneLocationListener() {
            @Override
            public void onDone() {
                Location loc = locationTracker.getLocation();
                String placeName = locationTracker.getCityName(loc);

                DashboardActivityV3.this.locationPlaceName = placeName;
                DashboardActivityV3.this.lastLocation = loc;


                double latitude = loc.getLatitude();
                double longitude = loc.getLongitude();


                // The tracker's place name is a first value. getLocationCode replaces it with the
                // geocoded sub-locality when an address is found.
                ConstantData.SelectedLocationModel.placeName = placeName;
                ConstantData.SelectedLocationModel.latitude = latitude;
                ConstantData.SelectedLocationModel.longitude = longitude;
                ConstantData.SelectedLocationModel.currentLatitude = latitude;
                ConstantData.SelectedLocationModel.currentLongitude = longitude;

                // Runs before initCurrencySelection so the country code, city and place name are
                // updated before the search fields are filled and the search is sent.
                getLocationCode(loc);


                DeviceInfo.prtlg("current location " + placeName + " " + latitude + " vs " + longitude+"");

                LatLng latLng = new LatLng(latitude, longitude);
                initCurrencySelection(true);


                ((EditText) findViewById(R.id.edit_dash_search)).setText("" + ConstantData.SelectedLocationModel.placeName);
                ((EditText) findViewById(R.id.edit_dash_search2)).setText("" + ConstantData.SelectedLocationModel.placeName);

            }

            @Override
            public void onNotAvailable() {
                // Without a location, the settings prompt is shown and the loading screen closes
                // so the dashboard is reachable.
                locationTracker.showSettingsAlert();
                try {

                    if (LoadingActivity.loading != null) {
                        LoadingActivity.loading.finish();
                    }

                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
    }

    /**
     * Writes the selected city name into all three welcome texts.
     */
    public void updateLocationText() {
        ((TextView) findViewById(R.id.txt_welcome)).setText("Welcome to " + ConstantData.SelectedLocationModel.cityName);
        ((TextView) findViewById(R.id.txt_welcome_explore)).setText(ConstantData.SelectedLocationModel.cityName);
        ((TextView) findViewById(R.id.txt_dash_welcome)).setText("Welcome to " + ConstantData.SelectedLocationModel.cityName);
    }

    /**
     * Uses one region image from the selected country code for both the image view and the
     * background.
     */
    public void updateWelcomeImage(){
        ((ImageView) findViewById(R.id.welcomeImg)).setImageResource(HttpsContentData.getWelcomeImgByRegion(ConstantData.SelectedLocationModel.ccode));
        ((LinearLayout) findViewById(R.id.img_welcome_bg1)).setBackgroundResource(HttpsContentData.getWelcomeImgByRegion(ConstantData.SelectedLocationModel.ccode));
    }



    /**
     * Fetches the points of the logged-in user by key_id and shows them grouped. The pt-BR symbols
     * group with "." and that dot is then replaced by ", ". For example, 12345 gives "12.345",
     * then "12, 345 Points". A failed request leaves the texts unchanged.
     */
    public void initUserProfile() {
        try {

            HashMap<String, String> params = new HashMap<>();
            params.put("id", LocalData.getInstance().loadStringData("key_id"));

            Data.getInstance().callAPI(Data.API_GET_POINTS, params, new CompletedDataCallback() {

                @Override
                public void completedGetPointsSuccess(Map<String, String> data) {
                    ((TextView) findViewById(R.id.txt_m_points))
                            .setText(""
                                    + new DecimalFormat("#,###", new DecimalFormatSymbols(new Locale("pt", "BR"))).format(new BigDecimal("" + data.get("point")).floatValue())
                                    .replace(".", ", ") + " Points");

                    ((TextView) findViewById(R.id.txt_m_ringgit))
                            .setText("Total Points");

                }

                @Override
                public void completedGetPointsFail(String responseError) {

                }
            });

        } catch (Throwable t) {

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView needs its lifecycle calls forwarded, and onPause, onDestroy and onLowMemory
        // below do the same.
        mapView.onResume();
        DeviceInfo.prtlg("Refresh.....DashboardActivityV3");

        // Refreshes the drawer profile through the fragment's static instance on every return to
        // this screen.
        NavigationDrawerFragment.navigationDrawerFragmentInstance.updateProfile();


        // The flag is cleared before the restart, so this only happens once per setting.
        if (isGPSEnabled) {
            isGPSEnabled = false;
            Intent i = new Intent(this, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }


    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);

    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Selects which currency updateCurrency replaces: 1 for source, 2 for target. btn_dash_to sets
     * it to 2.
     */
    public static int fromOrTo;

    /**
     * Stores the model in the slot chosen by fromOrTo, then redisplays the pair, fetches the best
     * rate and searches again. Any other fromOrTo value changes no currency but still reruns the
     * refresh.
     */
    public void updateCurrency(CurrencyModel model) {
        if (fromOrTo == 1) {
            ConstantData.Currency1 = model;
        }
        if (fromOrTo == 2) {
            ConstantData.Currency2 = model;
        }

        initCurrencySelection(false);

    }


    /**
     * Handles the search and currency buttons registered in onCreate. Any exception while
     * switching is swallowed.
     */
    @Override
    public void onClick(View v) {

        DeviceInfo.exitSoftKeyboard(this, v);
        try {
            switch (v.getId()) {

                case R.id.btn_dashboardsearch:
                case R.id.btn_dash_searchimg:
                case R.id.edit_dash_search:
                    setMenuGone();
                    // Opens the search panel only if it is hidden. The premium button appears with
                    // it except in agent search (searchType 2).
                    if (!findViewById(R.id.content_main_search).isShown()) {
                        findViewById(R.id.content_main_search).setVisibility(View.VISIBLE);
                        if (RequestData.searchType == 2) {
                            findViewById(R.id.btn_dash_premium).setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.btn_dash_premium).setVisibility(View.VISIBLE);
                        }

                    }
                    return;
                case R.id.btn_dash_search2:
                case R.id.btn_dash_searchimg2:
                case R.id.edit_dash_search2:

                    Intent loc = new Intent(DashboardActivityV3.this, SearchLocationActivity.class);
                    startActivity(loc);

                    return;

                case R.id.btn_dash_from:

                    // The source currency is fixed; no picker is opened here

                    return;

                case R.id.btn_dash_to:
                    Intent intent = new Intent(DashboardActivityV3.this, SearchCurrencyActivity.class);
                    fromOrTo = 2;
                    startActivity(intent);

                    return;

                default:
                    break;
            }
        } catch (Throwable t) {

        }


    }

    /**
     * Fills the city, country code and place names from the first geocoder address. The progress
     * dialog is dismissed only when an address is found. A null location or a failed lookup still
     * refreshes the region reminder and welcome texts from the earlier values.
     */
    public void getLocationCode(Location loc) {

        if (loc == null) {
        } else {
            try {
                List<Address> addresses = null;

                Geocoder gcd = new Geocoder(this, Locale.getDefault());
                try {
                    // Asks the geocoder for at most one address for these coordinates.
                    addresses = gcd.getFromLocation(loc.getLatitude(), loc
                            .getLongitude(), 1);

                    if (addresses != null && !addresses.isEmpty()) {
                        String countryName = addresses.get(0).getCountryName();
                        // Updates the static country code that startPromo receives, in addition to
                        // the selected location's ccode.
                        countryCode = addresses.get(0).getCountryCode();
                        cityName = addresses.get(0).getLocality();
                        ConstantData.SelectedLocationModel.cityName = addresses.get(0).getLocality();
                        ConstantData.SelectedLocationModel.ccode = countryCode;
                        // The sub-locality becomes both the place name shown in the search fields
                        // and the current location.
                        ConstantData.SelectedLocationModel.placeName = addresses.get(0).getSubLocality();
                        ConstantData.SelectedLocationModel.currentLocation = addresses.get(0).getSubLocality();

                        DeviceInfo.prtlg("country " + countryName + " vs " + countryCode + " vs " + cityName);

                        MainApplication.getInstance().dismissProgressDialog();


                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        try {
            checkAvailablePaymentByRegion();

            ((TextView) findViewById(R.id.txt_welcome)).setText("Welcome to " + ConstantData.SelectedLocationModel.cityName);
            ((TextView) findViewById(R.id.txt_welcome_explore)).setText("" + ConstantData.SelectedLocationModel.cityName);
            ((TextView) findViewById(R.id.txt_dash_welcome)).setText("Welcome to " + ConstantData.SelectedLocationModel.cityName);

            updateWelcomeImage();

        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    /**
     * The first back press only closes whatever setMenuGone finds open. Only when nothing was open
     * does it set searchType to 2 and finish.
     */
    @Override
    public void onBackPressed() {

        if (!setMenuGone()) {
            RequestData.searchType = 2;
            finish();
        }


    }


    /**
     * Returning false means no drawer item is shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        return false;
    }

}
