/*
 * Lets the user pick a target currency, an amount and a location, then searches for nearby
 * money-changer branches and shows them in a list fragment or as map markers. onCreate wires the
 * views, and getCurrencyImg fills the default from and to currencies in ConstantData. Turning on
 * map mode calls showMapView, whose async callback onMapReady either searches at once or asks
 * LocationTracker for the current position. That position fills ConstantData.SelectedLocationModel
 * and starts markerSearch, whose callbacks store ConstantData.branchResultList and call
 * refreshMarker to draw pins. The info window adapter and click listener look branches up again in
 * that list by marker title, so Currency1, Currency2 and SelectedLocationModel must be filled
 * before any search runs.
 */
package org.app.mbooster.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.haipq.android.flagkit.FlagImageView;
import com.tlslaj.nativeweb.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.app.mbooster.MainApplication;
import org.app.mbooster.data.ConstantData;
import org.app.mbooster.data.DeviceInfo;
import org.app.mbooster.data.LocalData;
import org.app.mbooster.data.RequestData;
import org.app.mbooster.data.RequestDataCallback;
import org.app.mbooster.fragment.PagerAdapter;
import org.app.mbooster.fragment.ScrollableTabView;
import org.app.mbooster.fragment.ScrollingTabsAdapter;
import org.app.mbooster.model.BranchModel;
import org.app.mbooster.model.CurrencyModel;
import org.app.mbooster.model.UserModel;
import org.app.mbooster.tabs.MoneyChangerFragment;
import org.app.mbooster.util.ConstantFunction;
import org.app.mbooster.util.LocationTracker;

/**
 * Acts as its own marker-click listener and map-ready callback. The View.OnClickListener method
 * only hides the keyboard for the clicked view.
 */
public class MoneyChangerMainActivity extends FragmentActivity implements View.OnClickListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback {

    /**
     * Assigned in initPager only when the money-changer tab title is in the enabled tab set. The
     * search field's text watcher filters through its adapter.
     */
    public MoneyChangerFragment moneyChangerFragment = null;

    private ImageView arrowBtn, mapImg;
    private LinearLayout
            currencyView, amountView,
            mchangerSearchView, btnCurrencyTo, mchangerListView,
            btnGo, btnCurrentLocation;
    private TextView currencyFrom, currencyTo;
    private EditText amountET;
    private FlagImageView currencyFromImg, currencyToImg;
    private GoogleMap googleMap;

    /**
     * isPressed records whether the currency and amount panels are expanded, and mapIsPressed
     * whether map mode is on. A tap on the search field opens the location picker only when both
     * are true.
     */
    boolean isPressed = false, mapIsPressed = false;

    /**
     * Starts as "MY" and is overwritten by getLocationCode from the geocoder result. It is then
     * checked against "MY" and "SG".
     */
    public static String countryCode = "MY";
    public static String cityName = "";
    MapView mapView;
    /**
     * Zoom level for both camera moves: to the current location and to the selected location after
     * a search.
     */
    public static float mapZoom = 16;

    public static MoneyChangerMainActivity mchanger;
    private EditText searchET = null;
    String locationPlaceName = "";
    public Location lastLocation = null;

    private View myContentsView = null;
    private Marker marker = null;
    /**
     * Amount text sent with a search, or copied to UserModel.Amount before booking. It falls back
     * to "50" when the amount field is empty.
     */
    String searchAmount = "";
    public static boolean isGPSEnabled =  false;

    /**
     * Request codes that tell apart the currency picker result and the location picker result in
     * onActivityResult.
     */
    private int RESULT_CURRENCY = 1;
    private int RESULT_LOCATION = 2;
    private LocationTracker locationTracker ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_changer);

        DeviceInfo.setTypefaceTitleTxtView ((View) findViewById(R.id.app_title));
        DeviceInfo.loadFont(this);

        findViewById(R.id.arrow_exit).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Runs before the search-field listeners are attached, because the text watcher reaches
        // moneyChangerFragment, which initPager creates.
        initPager();
        DeviceInfo.hideKeyboard (this);


        arrowBtn = (ImageView) findViewById( R.id.mchanger_arrow_btn );
        searchET = (EditText)findViewById( R.id.mchanger_search);

        mchangerSearchView = (LinearLayout) findViewById( R.id.mchanger_search_view );

        currencyView = (LinearLayout) findViewById( R.id.mchanger_linear_currency );
        amountView = (LinearLayout) findViewById( R.id.mchanger_linear_amount);
        currencyFrom = (TextView) findViewById( R.id.mchanger_currency_from);
        currencyTo = (TextView) findViewById( R.id.mchanger_currency_to);

        currencyFromImg = (FlagImageView) findViewById( R.id.img_currency_from );
        currencyToImg = (FlagImageView) findViewById( R.id.img_currency_to );

        btnCurrencyTo = (LinearLayout) findViewById( R.id.btn_currency_to);
        mapImg = (ImageView) findViewById( R.id.btn_map);
        mchangerListView = (LinearLayout) findViewById( R.id.mchanger_listView);
        amountET = (EditText) findViewById( R.id.edit_dash_amount );
        btnGo = (LinearLayout) findViewById(R.id.btn_go);

        btnCurrentLocation = (LinearLayout) findViewById(R.id.btn_current_location);


        // The panels start collapsed to match isPressed being false. The current-location button
        // is shown only in map mode.
        currencyView.setVisibility( View.GONE);
        amountView.setVisibility( View.GONE);
        btnCurrentLocation.setVisibility(View.GONE);

        // Sets the default ConstantData.Currency1 and Currency2 here so that any later search can
        // read their codes.
        getCurrencyImg();

        arrowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHideView();
            }
        });

        btnCurrencyTo.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {

                Intent intent = new Intent( MoneyChangerMainActivity.this, SearchCurrencyActivity.class );
                startActivityForResult(intent, RESULT_CURRENCY);
            }
        } );

        mapImg.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // Each tap flips between list and map mode. For example, the first tap sets
                // mapIsPressed to true, shows the list icon, hides the list and shows the
                // current-location button.
                mapIsPressed = !mapIsPressed;

                mapImg.setImageResource( mapIsPressed ?  R.drawable.mc_listview : R.drawable.mc_mapview );
                mchangerListView.setVisibility( mapIsPressed ?  View.GONE : View.VISIBLE );
                // Clearing the text fires afterTextChanged, which re-filters the list with an
                // empty string.
                searchET.getText().clear();
                searchET.clearFocus();
                DeviceInfo.exitSoftKeyboard( MoneyChangerMainActivity.this, searchET );
                // In map mode the field takes no focus on touch, so a tap reaches its click
                // listener, which can open the location picker. In list mode the field takes focus
                // and typing filters the list.
                searchET.setFocusableInTouchMode( ! mapIsPressed );
                searchET.setClickable( true );

                btnCurrentLocation.setVisibility( mapIsPressed ?  View.VISIBLE : View.GONE );

                // Only a true value does anything, so leaving map mode changes list visibility
                // alone and leaves the MapView as it is.
                showMapView( mapIsPressed );

            }
        } );

        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Go acts only in map mode. getCheckAmount runs first so that searchAmount is set
                // before it is parsed. The limit is inclusive: "20000" searches, "20000.5" shows
                // the toast, and an empty field becomes "50" and searches.
                if (mapIsPressed) {
                    amountET.clearFocus();
                    DeviceInfo.exitSoftKeyboard(MoneyChangerMainActivity.this, amountET);
                    getCheckAmount();
                    if (Double.parseDouble(searchAmount) <= 20000) {
                        updateLocationSearch();
                    } else {
                        Toast.makeText(MoneyChangerMainActivity.this, "Transaction amount cannot exceed 20,000", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        btnCurrentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress dialog shown here is closed by refreshMarker once a search
                // finishes, or by onNotAvailable.
                MainApplication.getInstance().showProgressDialog(MoneyChangerMainActivity.this);
                getCurrentLocationPoint();
            }
        });

        mchangerSearchView.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                showView();

            }
        } );

        searchET.setOnFocusChangeListener( new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange( View v, boolean hasFocus )
            {
                // Gaining focus only expands the panels. It never collapses them.
                if( hasFocus == true )
                    showView();
            }
        } );

        searchET.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // With the panels expanded in map mode, a tap opens the location picker. Any other
                // tap just expands the panels.
                if (isPressed && mapIsPressed) {
                    Intent intent = new Intent( MoneyChangerMainActivity.this, SearchLocationActivity.class );
                    startActivityForResult(intent, RESULT_LOCATION );

                }
                else{
                    showView();
                }
            }
        } );

        searchET.addTextChangedListener( new TextWatcher()
        {
            @Override
            public void afterTextChanged( Editable s )
            {
                // text now changed
                String text = ( (EditText) findViewById( R.id.mchanger_search ) ).getText().toString().toLowerCase( Locale.getDefault() );
                // The lowercased text goes to the fragment's adapter filter on every change,
                // including the clear done when switching mode.
                moneyChangerFragment.mAdapter.filter( text );
            }

            @Override
            public void beforeTextChanged( CharSequence s, int start,
                int count, int after )
            {
            }

            @Override
            public void onTextChanged( CharSequence s, int start,
                int before, int count )
            {
            }
        } );

    }

    /**
     * Any non-empty text is kept exactly as typed, and an empty field gives "50".
     */
    private void getCheckAmount(){
        if (!amountET.getText().toString().isEmpty()) {
            searchAmount = amountET.getText().toString();
        }
        else{
            searchAmount = "50";
        }
    }

    /**
     * Toggles the panels and the arrow icon together, so isPressed always matches what is shown.
     */
    private void showHideView(){
        isPressed = !isPressed;
        arrowBtn.setImageResource( isPressed ? R.drawable.mc_uparrow : R.drawable.mc_downarrow );
        currencyView.setVisibility( isPressed ? View.VISIBLE : View.GONE );
        amountView.setVisibility( isPressed ? View.VISIBLE : View.GONE );
        mchangerSearchView.clearFocus();
    }

    /**
     * Opens the panels one way only. Unlike showHideView, it never closes them.
     */
    private void showView(){
        isPressed = true;
        arrowBtn.setImageResource( R.drawable.mc_uparrow );
        currencyView.setVisibility( View.VISIBLE );
        amountView.setVisibility( View.VISIBLE );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A currency result updates the label, the flag and ConstantData.Currency2, so the next
        // search sends the new code. A cancelled pick changes nothing.
        if( requestCode == RESULT_CURRENCY ) {
            if (resultCode == RESULT_OK) {
                CurrencyModel currency = (CurrencyModel) data.getSerializableExtra( "currency" );
                currencyTo.setText(currency.code);
                ConstantData.Currency2 = currency;
                currencyToImg.setCountryCode(ConstantData.Currency2.id);
            }
        }else if (requestCode == RESULT_LOCATION ) {
            updateLocationSearch();
        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void initPager() {
        PagerAdapter mAdapter = new PagerAdapter(getSupportFragmentManager());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // If "tabs_enabled" was never saved, every title in the tab_titles array counts as
        // enabled.
        Set<String> defVal = new HashSet<String>(Arrays.asList(getResources().getStringArray(R.array.tab_titles)));
        Set<String> tabsToShow = prefs.getStringSet("tabs_enabled", defVal);


        if (tabsToShow.contains(getResources().getString(R.string.tab_moneychanger))) {
            mAdapter.addFragment(moneyChangerFragment = new MoneyChangerFragment());
        }


        ViewPager mPager = (ViewPager) findViewById(R.id.viewPager);
        mPager.setPageMargin(0);
        mPager.setPageMarginDrawable(R.drawable.viewpager_margin);
        // Setting the offscreen limit to the page count keeps every added fragment alive, so
        // moneyChangerFragment is not torn down while the user switches pages.
        mPager.setOffscreenPageLimit(mAdapter.getCount());
        mPager.setAdapter(mAdapter);

        initScrollableTabs(mPager);
    }

    public void initScrollableTabs(ViewPager mPager) {
        ScrollableTabView mScrollingTabs = (ScrollableTabView) findViewById(R.id.scrollingTabs);
        mScrollingTabs.setAdapter(new ScrollingTabsAdapter(this));
        mScrollingTabs.setViewPager(mPager);
        // The tab strip is bound to the pager but hidden, so pages are reached only through the
        // pager itself.
        mScrollingTabs.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        DeviceInfo.exitSoftKeyboard( this, v );
    }


    private void getCurrencyImg(){
        Gson gson = new Gson();
        // The stored profile JSON is parsed with Gson, and its countrycode decides which currency
        // is the default source.
        String json = LocalData.getInstance().loadStringData("key_user_profile");
        UserModel userDetail = gson.fromJson(json, UserModel.class);
        ArrayList<CurrencyModel> modelList = new ArrayList<>(ConstantFunction.getCurrencyList() );

        // First pass picks the source currency. Countrycode "MY" in any letter case selects the
        // entry named "Malaysian Ringgit", and any other code selects "Singapore Dollar". The loop
        // stops at the first match, and with no match Currency1 and the label stay as they were.
        for( int i = 0; i < modelList.size(); i ++ ){

            if( userDetail.countrycode.equalsIgnoreCase("MY") ) {
                if (modelList.get(i).name.equalsIgnoreCase("Malaysian Ringgit")) {
                    ConstantData.Currency1 = modelList.get(i);
                    currencyFromImg.setCountryCode(ConstantData.Currency1.id);
                    currencyFrom.setText(ConstantData.Currency1.code);
                    break;
                }
            }else{
                if( modelList.get( i ).name.equalsIgnoreCase( "Singapore Dollar" ) )
                {
                    ConstantData.Currency1 = modelList.get(i);
                    currencyFromImg.setCountryCode(ConstantData.Currency1.id);
                    currencyFrom.setText(ConstantData.Currency1.code);
                    break;
                }
            }

        }

        // Second pass picks the opposite currency as the target. For example, "my" gives Singapore
        // Dollar here, while any other code gives Malaysian Ringgit.
        for( int i = 0; i < modelList.size(); i ++ ){
            if( userDetail.countrycode.equalsIgnoreCase("MY") ) {
                if( modelList.get( i ).name.equalsIgnoreCase( "Singapore Dollar" ) )
                {
                    ConstantData.Currency2 = modelList.get(i);
                    currencyToImg.setCountryCode(ConstantData.Currency2.id);
                    currencyTo.setText(ConstantData.Currency2.code);
                    break;
                }
            }else{
                if (modelList.get(i).name.equalsIgnoreCase("Malaysian Ringgit")) {
                    ConstantData.Currency2 = modelList.get(i);
                    currencyToImg.setCountryCode(ConstantData.Currency2.id);
                    currencyTo.setText(ConstantData.Currency2.code);
                    break;
                }
            }

        }
    }

    /**
     * MapView lifecycle calls are made here by hand before getMapAsync, which later calls
     * onMapReady. Each switch into map mode repeats onCreate and getMapAsync, so onMapReady and
     * its search run again each time.
     */
    public void showMapView( boolean isMapShow ){
        if ( isMapShow ){
            mapView = (MapView) findViewById(R.id.my_map);
            if (mapView != null) {
                MainApplication.getInstance().showProgressDialog(this);
                mapView.onCreate(null);
                mapView.onResume();
                mapView.getMapAsync(this);
            }
        }
    }


    private void markerSearch( String amount, String mlocation )
    {
        // Skip the search while the amount or location fields still show their placeholder text
        if (!amount.contains("Amount") && !mlocation.contains("Choose Exchange Location")) {
            // Coordinates come from SelectedLocationModel, not from mlocation, which is only
            // checked for the placeholder text.
            Map<String, String> params = new HashMap<>();
            params.put( "latitude", String.valueOf( ConstantData.SelectedLocationModel.latitude ) );
            params.put( "longitude", String.valueOf( ConstantData.SelectedLocationModel.longitude ) );
            params.put( "currency_1", ConstantData.Currency1.code );
            params.put( "currency_2", ConstantData.Currency2.code );
            // Strips a "code " prefix. With Currency1.code "MYR", "MYR 100" becomes "100", and a
            // plain "100" passes through unchanged.
            amount = amount.replace(ConstantData.Currency1.code + " ", "");
            params.put( "amount", amount );

            RequestData.getInstance().getSearchResult( params, new RequestDataCallback()
            {
                // Set in both callbacks just before the toast text is built.
                private String branchType = "";

                @Override public void completedGetSearchResultSuccess( ArrayList<BranchModel> mResultList )
                {
                    // Results go into shared static state, where refreshMarker, searchBranchId and
                    // the booking screen read them. For example, 3 results give the toast "There
                    // are 3 money changers in nearby area."
                    ConstantData.branchResultList = mResultList;
                    branchType = "money changers";

                    String resultMessage= "There are " + Integer.toString( mResultList.size() ) + " " + branchType + " in nearby area.";
                    Toast.makeText(MoneyChangerMainActivity.this,resultMessage, Toast.LENGTH_LONG).show();

                    refreshMarker();
                }


                @Override public void completedGetSearchResultFail( Map<String, String> mapError )
                {
                    // An empty list is stored before refreshMarker so that a failed search also
                    // clears the earlier markers. The camera still moves to the selected location.
                    ConstantData.branchResultList = new ArrayList<>();

                    refreshMarker();

                    branchType = "money changers";
                    String resultMessage= "No " + branchType +" found in nearby area";
                    Toast.makeText(MoneyChangerMainActivity.this,resultMessage, Toast.LENGTH_LONG).show();
                }


            } );
        }
    }

    @Override
    public boolean onMarkerClick( Marker marker )
    {
        DeviceInfo.prtlg( "onMarkerClick " + marker.getTitle() );

        // Returning false lets the map keep its default behaviour of centring on the marker and
        // opening its info window.
        return false;
    }

    /**
     * The marker tag is the marker's index in branchResultList, set in refreshMarker, and it is
     * passed on as "branch_number". A tap on the selected-location marker does nothing. Any
     * exception, such as a marker without an Integer tag, is swallowed, and no screen opens.
     */
    private GoogleMap.OnInfoWindowClickListener infoWindowClickListener = new GoogleMap.OnInfoWindowClickListener()
    {
        @Override
        public void onInfoWindowClick( Marker marker )
        {
            try
            {
                int markerPosition = (Integer) marker.getTag();


                //check selection is Current Location marker?
                if ( marker.getTitle().equals(ConstantData.SelectedLocationModel.name )){
                    //ignore action
                }else{
                    //direct to MoneyChanger Booking page
                    int branchNumber = (Integer) marker.getTag();

                    // The branch is found by marker title, which refreshMarker sets to the branch
                    // name. It is stored in UserModel.bMmodel for the booking screen.
                    UserModel.bMmodel = searchBranchId( marker.getTitle() );

                    try
                    {
                        if( ( "" + UserModel.bMmodel.company.payment_status ).equalsIgnoreCase( "1" ) )
                        {
                            String currentDate = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.getDefault() )
                                .format(  new Date() );

                            int timediffInHours = ConstantFunction.calculateTimeDiffInHours( UserModel.bMmodel.updatedAt, currentDate );
                        }

                    }
                    catch ( Throwable e )
                    {
                        e.printStackTrace();
                    }

                    // Uses the same empty-to-"50" rule as getCheckAmount, so UserModel.Amount
                    // matches what a search would send.
                    EditText edit_dash_amount = (EditText)findViewById(R.id.edit_dash_amount);
                    if (!edit_dash_amount.getText().toString().isEmpty()) {
                        searchAmount = edit_dash_amount.getText().toString();
                    }
                    else{
                        searchAmount = "50";
                    }
                    UserModel.Amount = searchAmount;
                    Intent intent = new Intent( MoneyChangerMainActivity.this, MoneyChangerActivity.class );
                    intent.putExtra( "branch_number", branchNumber );
                    startActivity( intent );

                }

            }
            catch ( Throwable e )
            {

            }
        }
    };

    @Override
    public void onMapReady( GoogleMap map )
    {
        // Apply the custom map style
        try {
            // If the style JSON fails to load or parse, the error is logged and the map keeps its
            // default look.
            map.setMapStyle( new MapStyleOptions( getResources().getString( R.string.style_json ) ) );
        } catch (Throwable e) {
            Log.d("Error", String.valueOf( e ) );
        }
        // 100dp in pixels, used as top and bottom padding only when a location permission is
        // granted.
        int mapPadding = (int) ConstantFunction.convertDpToPixel( 100f, this );

        // Initialised before refreshMarker calls BitmapDescriptorFactory, which needs the maps
        // library ready.
        MapsInitializer.initialize( MoneyChangerMainActivity.this );
        this.googleMap = map;

        this.googleMap.getUiSettings().setCompassEnabled( false );
        this.googleMap.getUiSettings().setMapToolbarEnabled( false );
        this.googleMap.getUiSettings().setRotateGesturesEnabled( false );
        this.googleMap.getUiSettings().setMyLocationButtonEnabled( false );
        this.googleMap.setOnMarkerClickListener( this );
        this.googleMap.setOnInfoWindowClickListener( infoWindowClickListener );
        map.setInfoWindowAdapter( new MyInfoWindowAdapter() );

        // Without either location permission, the map gets no my-location layer or padding. Only
        // a search with amount "50" is started.
        if ( ActivityCompat
                .checkSelfPermission( this, Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission( this,
                        Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED )
        {
            // The currency label is passed as mlocation here, so the request uses whatever
            // coordinates SelectedLocationModel already holds.
            markerSearch("50", currencyTo.getText().toString());
            return;
        }
        else {
            // Turning on the my-location layer needs the permission checked just above. It is
            // reached only when at least one location permission is held.
            this.googleMap.setMyLocationEnabled( true );
            this.googleMap.setPadding( 0, mapPadding, 0, mapPadding );

            // The search then starts from the tracker's onDone callback once a position is known.
            getCurrentLocationPoint();

        }

    }


    /**
     * Sets the search field to the selected place name and then searches with that text. If the
     * name contains the placeholder text, markerSearch sends nothing. Errors in this block are
     * logged, and the country check below still runs.
     */
    public void updateLocationSearch(){
        try {
            getCheckAmount();
            MainApplication.getInstance().showProgressDialog( this );
            searchET.setText( ConstantData.SelectedLocationModel.placeName );
            markerSearch( searchAmount, searchET.getText().toString() );

        }catch (Throwable e){
            Log.d("Error", String.valueOf( e ) );
        }

        // The warning comes after the search has already started, so an unsupported country still
        // gets a request. A null ccode throws here, the exception is printed, and no dialog
        // appears.
        try{
            //check location is valid?
            if (!ConstantData.SelectedLocationModel.ccode.equalsIgnoreCase("MY") && !ConstantData.SelectedLocationModel.ccode.equalsIgnoreCase("SG") ) {
                DeviceInfo.showAlertDialog(this, "Reminder", "Oops!!! Our current support currency are SGD and MYR.", "OK", new DeviceInfo.DialogListItemsResponse() {
                    @Override
                    public void getPosition(int position, String model) {
                    }
                });
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * getInfoWindow always returns a view, so the map uses it for the whole window and never calls
     * getInfoContents.
     */
    class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        public MyInfoWindowAdapter() {
        }

        @Override
        public View getInfoWindow(Marker marker) {

            TextView      txt_changer_rate;
            ImageView    img_info_pin;

            MoneyChangerMainActivity.this.marker = marker;


            // A fresh layout is inflated for every marker shown, and myContentsView keeps the
            // latest one.
            myContentsView = getLayoutInflater().inflate(
                    R.layout.custom_info_content, null);

            TextView txt_changer_title = ( (TextView) myContentsView.findViewById(R.id.txt_changer_titlex2  ));
            txt_changer_rate = ( (TextView) myContentsView.findViewById(R.id.txt_changer_ratex2  ));
            img_info_pin = ((ImageView) myContentsView.findViewById(R.id.img_info_pin));
            txt_changer_title.setText( marker.getTitle() );

            // No matching branch, or a null currencyTo, gives the no-rate pin with no rate and no
            // booking button. Otherwise the rate is shown, and its age and the company payment
            // status choose the pin.
            BranchModel bmmodel = searchBranchId( marker.getTitle() );
            if( bmmodel != null )
            {

                // Prefixing "" turns a null field into "null", so this matches a null value as
                // well as the literal text "null".
                if( ( "" + bmmodel.currencyTo ).equalsIgnoreCase( "null" ) )
                {
                    img_info_pin.setImageResource( R.drawable.pin_noratex2 );
                    txt_changer_rate.setText( "" );

                    myContentsView.findViewById(R.id.btn_chager_booknowx2  ).setVisibility( View.GONE );
                    myContentsView.findViewById(R.id.line_alert_dialog).setVisibility( View.GONE );

                }
                else
                {


                    // Shows unit, target code, the formatted rate and source code. With unit 1,
                    // currencyTo "SGD" and currencyFrom "MYR", for example, the text reads "1 SGD
                    // = <formatted rate> MYR".
                    txt_changer_rate.setText( bmmodel.unit + " " + bmmodel.currencyTo + " = " +
                                                      ConstantFunction.formatCurrency2(Double.parseDouble(""+bmmodel.exchangeRate))
                                                      + " " + bmmodel.currencyFrom  );

                    try
                    {
                        // For payment status "1", a rate older than 36 hours shows no rate.
                        // Otherwise it shows the booking pin and button, unless unitQuantity is
                        // "0", which switches back to the plain pin with no button.
                        if( ( "" + bmmodel.company.payment_status ).equalsIgnoreCase( "1" ) )
                        {
                            String currentDate = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.getDefault() )
                                    .format( new Date() );

                            int timediffInHours = ConstantFunction.calculateTimeDiffInHours( bmmodel.updatedAt, currentDate );


                            if( timediffInHours > 36 ) //set no rate
                            {
                                img_info_pin.setImageResource(R.drawable.pin_noratex2);
                                txt_changer_rate.setText("");
                                myContentsView.findViewById(R.id.btn_chager_booknowx2).setVisibility(View.GONE);
                                myContentsView.findViewById(R.id.line_alert_dialog).setVisibility(View.GONE);


                            }
                            else  //booking
                            {
                                img_info_pin.setImageResource( R.drawable.pin_moneychangerbookingx2 );
                                myContentsView.findViewById( R.id.btn_chager_booknowx2 ).setVisibility( View.VISIBLE );
                                myContentsView.findViewById( R.id.line_alert_dialog ).setVisibility( View.VISIBLE );
                            }

                            if ( ( "" + bmmodel.unitQuantity ).equalsIgnoreCase("0") ){
                                img_info_pin.setImageResource( R.drawable.pin_moneychangerx2 );
                                myContentsView.findViewById( R.id.btn_chager_booknowx2 ).setVisibility( View.GONE );
                                myContentsView.findViewById( R.id.line_alert_dialog ).setVisibility( View.GONE );
                            }

                        }

                        else //normal rate
                        {
                            String currentDate = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.getDefault() )
                                    .format( new Date() );

                            int timediffInHours = ConstantFunction.calculateTimeDiffInHours( bmmodel.updatedAt, currentDate );


                            if( timediffInHours > 36 ) //set no rate
                            {
                                img_info_pin.setImageResource( R.drawable.pin_noratex2 );
                                txt_changer_rate.setText( "" );
                                myContentsView.findViewById( R.id.btn_chager_booknowx2 ).setVisibility( View.GONE );
                                myContentsView.findViewById( R.id.line_alert_dialog).setVisibility( View.GONE );


                            }
                            else //normal rate
                            {
                                img_info_pin.setImageResource( R.drawable.pin_moneychangerx2 );
                                myContentsView.findViewById( R.id.btn_chager_booknowx2 ).setVisibility( View.GONE );
                                myContentsView.findViewById( R.id.line_alert_dialog ).setVisibility( View.GONE );

                            }
                        }

                    }
                    catch ( Throwable e )
                    {
                    }

                }
            }
            else
            {
                img_info_pin.setImageResource(R.drawable.pin_noratex2);
                txt_changer_rate.setText("");

                myContentsView.findViewById(R.id.btn_chager_booknowx2).setVisibility(View.GONE);
                myContentsView.findViewById(R.id.line_alert_dialog).setVisibility(View.GONE);

            }

            return myContentsView;
        }

        @Override
        public View getInfoContents(Marker marker) {

            return null;
        }

    }

    public BranchModel searchBranchId( String id )
    {
        // A linear scan matching id or name without regard to case. The first branch that matches
        // either one wins, so two branches with the same name both resolve to the earlier one.
        // Returns null when the list has no match.
        for( int i = 0; i < ConstantData.branchResultList.size(); i++ )
        {
            BranchModel bmodel = ConstantData.branchResultList.get( i );

            if( bmodel.id.equalsIgnoreCase( id ) )
            {
                return bmodel;
            }
            else if( bmodel.name.equalsIgnoreCase( id ) )
            {
                return bmodel;
            }
        }

        return null;
    }

    private void refreshMarker()
    {
        // A failure to clear the map is printed, and marker drawing still continues.
        try
        {
            googleMap.clear();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }

        //set marker for search result of money changer or remittance

        String currentDate = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.getDefault() )
                .format( new Date() );

        // One timestamp taken before the loop is used to judge every branch's rate age.
        for( int i = 0; i < ConstantData.branchResultList.size(); i++ )
        {
            BranchModel branch = ConstantData.branchResultList.get( i );
            // Each branch starts with the no-rate pin. An exception while choosing the pin, such
            // as a null company, leaves that pin in place.
            int pinImage = R.drawable.pin_noratex2;

            LatLng latlng = new LatLng( branch.latitude, branch.longitude );

            try {
                int branchPin = R.drawable.pin_noratex2;

                if ( branch.updatedAt != null ){
                    // A rate counts as current when it is under 36 hours old. For example, 35
                    // hours gives true and 36 gives false.
                    boolean hasRate = ( ConstantFunction.calculateTimeDiffInHours(branch.updatedAt, currentDate) < 36 );

                    if ((branch.exchangeRates != null) && (branch.exchangeRates).size() == 0) {
                    }

                    // A branch gets a rate pin only with a target currency, a current rate and a
                    // known payment status. Status "1" gives the booking pin, and any other status
                    // gives the plain pin.
                    if ( branch.currencyTo != null && hasRate && branch.company.payment_status != null ){
                        if( branch.company.payment_status.equalsIgnoreCase( "1" ) ){
                            //show booking pin
                            branchPin = R.drawable.pin_moneychangerbookingx2;
                        }else{
                            branchPin = R.drawable.pin_moneychangerx2;
                        }
                    }
                }

                pinImage = branchPin;
            }catch (Throwable e){
                e.printStackTrace();
            }


            // The title is the branch name, which searchBranchId and the info window use to find
            // the branch again.
            Marker marker = googleMap.addMarker( (new MarkerOptions()).title( branch.name )
                  .snippet("" +branch.id)
                  .icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons(pinImage)))
                  .position( latlng ));
            // The tag is the loop index, which the info window click listener reads as the branch
            // position.
            marker.setTag(i);

        }

        // Move the camera to current position with a zoom level
        LatLng selectedLatLng = new LatLng(ConstantData.SelectedLocationModel.latitude, ConstantData.SelectedLocationModel.longitude);
        // After drawing, the camera moves to the selected location, not to the results. The
        // progress dialog from the search is then closed.
        googleMap.animateCamera(
                CameraUpdateFactory.newLatLngZoom(selectedLatLng, mapZoom));

        MainApplication.getInstance().dismissProgressDialog();


    }

    public Bitmap resizeMapIcons( int image )
    {
        // The drawable must be a BitmapDrawable for this cast. Every pin is scaled to 90 by 90
        // pixels whatever the screen density.
        Bitmap imageBitmap = ( (BitmapDrawable) getResources().getDrawable( image ) ).getBitmap();
        return Bitmap.createScaledBitmap( imageBitmap, 90, 90, false );
    }

    @Override protected void onResume()
    {
        super.onResume();
        // MapView needs its host's lifecycle passed on. mapView stays null until map mode is first
        // shown, hence the null checks.
        if (mapView != null) mapView.onResume();
    }

    @Override protected void onPause()
    {
        // The map is paused before the activity's own pause runs.
        if (mapView != null) mapView.onPause();
        super.onPause();
    }

    @Override protected void onDestroy()
    {
        // The map is destroyed before the activity's own teardown runs.
        if (mapView != null) mapView.onDestroy();
        super.onDestroy();
    }

    @Override protected void onStop()
    {
        super.onStop();
    }




    private void getCurrentLocationPoint()
    {
        // Each call makes a new tracker, which replaces the field that the callbacks read.
        locationTracker = new LocationTracker(MoneyChangerMainActivity.this, new LocationTracker.OnDoneLocationListener() {
            @Override
            public void onDone() {
                Location loc = locationTracker.getLocation();
                // The city name is stored first, but getLocationCode may replace placeName with
                // the sub-locality, and that final value fills the search field.
                locationPlaceName = locationTracker.getCityName(loc);

                lastLocation = loc;
                double latitude = loc.getLatitude();
                double longitude = loc.getLongitude();

                ConstantData.SelectedLocationModel.placeName    = locationPlaceName;
                ConstantData.SelectedLocationModel.latitude     = latitude;
                ConstantData.SelectedLocationModel.longitude    = longitude;

                getLocationCode( loc );

                DeviceInfo.prtlg( "current location " + locationPlaceName + " " + latitude + " vs " + longitude );

                LatLng latlng = new LatLng( latitude, longitude );
                googleMap.animateCamera( CameraUpdateFactory.newLatLngZoom( latlng, mapZoom ) );



                searchET.setText(ConstantData.SelectedLocationModel.placeName);

                // Searches with a fixed amount of "50", not the amount field, and passes the
                // currency label as mlocation.
                markerSearch("50", currencyTo.getText().toString());
            }

            @Override public void onNotAvailable() {
                // When no location is available, the settings prompt is shown, the progress
                // dialog is closed and any open LoadingActivity is finished.
                locationTracker.showSettingsAlert();
                MainApplication.getInstance().dismissProgressDialog();
                try{
                    if (LoadingActivity.loading != null) {
                        LoadingActivity.loading.finish();
                    }
                }catch (Throwable e){}

            }
        });

    }

    /**
     * Reverse-geocodes a single result and updates the static countryCode and cityName along with
     * SelectedLocationModel's ccode and placeName. Geocoding errors are printed and leave those
     * values unchanged.
     */
    public void getLocationCode( Location location )
    {
        if ( location != null )
        {
            try
            {
                Geocoder gcd = new Geocoder( this, Locale.getDefault() );
                List<Address> addresses = null;
                try
                {
                    addresses = gcd.getFromLocation( location.getLatitude(), location.getLongitude(), 1 );

                    if( addresses != null && ! addresses.isEmpty() )
                    {
                        String country = addresses.get( 0 ).getCountryName();
                        countryCode = addresses.get( 0 ).getCountryCode();
                        cityName = addresses.get( 0 ).getLocality();
                        ConstantData.SelectedLocationModel.ccode = countryCode;
                        ConstantData.SelectedLocationModel.placeName = addresses.get( 0 ).getSubLocality();
                        DeviceInfo.prtlg( "country " + country + " vs " + countryCode + " vs " + cityName );
                    }
                }
                catch ( Exception ee )
                {
                    ee.printStackTrace();
                }
            }
            catch ( Throwable e )
            {
            }
        }

        // If geocoding failed or the location was null, the previous countryCode is checked, which
        // is "MY" before any update, so no alert is shown. Any code other than "MY" or "SG" shows
        // the support reminder.
        switch( countryCode.toUpperCase() )
        {
            case "MY":
                break;
            case "SG":
                break;
            default:
                DeviceInfo.showAlertDialog( this, "Reminder", "Oops!!! Our current support currency are SGD and MYR.", "OK", new DeviceInfo.DialogListItemsResponse()
                {
                    @Override
                    public void getPosition(int position, String content) {
                    }
                } );
                break;
        }

    }

}
