/*
 * Shows nearby ATMs and banks on a Google map around the location in
 * ConstantData.SelectedLocationModel. onCreate starts the MapView, shows a progress dialog and
 * asks RequestData for nearby places. The success callback turns each JSON result into an AtmModel
 * in atmList, then waits for the map and calls refreshMarker, which draws one marker per model,
 * moves the camera and dismisses the dialog. onMapReady sets up the map's controls and listeners
 * separately, so the two map callbacks share the googleMap field. Tapping a marker's info window
 * hands that marker's AtmModel to ThingsTodoInfo through static fields.
 */
package org.app.mbooster.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tlslaj.nativeweb.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.app.mbooster.MainApplication;
import org.app.mbooster.data.ConstantData;
import org.app.mbooster.data.DeviceInfo;
import org.app.mbooster.data.RequestData;
import org.app.mbooster.data.RequestDataCallback;
import org.app.mbooster.model.AtmModel;
import org.app.mbooster.util.ConstantFunction;
import org.app.mbooster.util.LocationTracker;
import org.json.JSONArray;
import org.json.JSONObject;

public class ATMActivity extends Activity implements GoogleMap.OnMarkerClickListener, OnMapReadyCallback {

    /**
     * The zoom level for the camera move in refreshMarker. It is public and static, so other code
     * can change it.
     */
    public static float mapZoom = 16;
    /**
     * This is filled only by the nearby-search reply and read by refreshMarker. Nothing here
     * clears it, so each entry stays for the activity's lifetime.
     */
    private ArrayList<AtmModel> atmList = new ArrayList<>();

    MapView mapView = null;

    private Marker marker = null;
    private GoogleMap googleMap;
    private LocationTracker locationTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atm);

        DeviceInfo.setTypefaceTitleTxtView(findViewById(R.id.app_title));

        findViewById(R.id.arrow_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        try {
            mapView = (MapView)findViewById(R.id.my_map);
            if(mapView != null){
                // The MapView is created here with no saved state and resumed at once, before
                // the map is requested; onResume, onPause and onDestroy pass the activity's
                // lifecycle on to it. Any error in this setup is caught, so the rest of onCreate
                // still runs.
                mapView.onCreate(null);
                mapView.onResume();
                mapView.getMapAsync(this);
            }
        } catch (Throwable e) {

            e.printStackTrace();
        }

        // The same selected location is used for the search here and for the camera target in
        // refreshMarker.
        double lat = ConstantData.SelectedLocationModel.latitude;
        double lon = ConstantData.SelectedLocationModel.longitude;

        // The dialog is dismissed at the end of refreshMarker, or when the search fails.
        MainApplication.getInstance().showProgressDialog(ATMActivity.this);
        // The coordinates are sent as strings made by concatenation, so 37.5 becomes "37.5".
        RequestData.getInstance().getNearbyATM(lat + "", lon + "", new RequestDataCallback() {
            @Override
            public void completedGetServerSuccess(JSONArray jsonArray) {
                try {
                    // Each result must have types, geometry.location and name. If one is missing,
                    // the outer catch ends the loop and skips the toast and refreshMarker.
                    for(int i = 0; i < jsonArray.length(); i++){
                        AtmModel atmModel = new AtmModel();

                        JSONArray types = jsonArray.getJSONObject(i).getJSONArray("types");
                        // asList wraps the single array as a one-element list, so its string form
                        // is the array's JSON text, and the check below searches that whole text.
                        List<JSONArray> typesList = Arrays.asList(types);

                        JSONObject location = jsonArray.getJSONObject(i).getJSONObject("geometry").getJSONObject("location");

                        // getString turns a numeric lat or lng into text, which is then parsed
                        // back to a double.
                        double lat = Double.parseDouble(location.getString("lat"));
                        double lon = Double.parseDouble(location.getString("lng"));

                        atmModel.lat = lat;
                        atmModel.lon = lon;
                        atmModel.name = jsonArray.getJSONObject(i).getString("name");
                        // optString gives an empty string when vicinity or place_id is absent, so
                        // these two lookups never throw.
                        atmModel.address = jsonArray.getJSONObject(i).optString("vicinity");
                        atmModel.placeID = jsonArray.getJSONObject(i).optString("place_id");

                        // Any type text containing atm makes this an ATM. Every other place is
                        // treated as a bank and gets the bank pin.
                        boolean isAtm = typesList.toString().contains("atm");
                        atmModel.type = (isAtm ? AtmModel.Type.ATM : AtmModel.Type.BANK);

                        String ratingTxt = jsonArray.getJSONObject(i).optString("rating");

                        try {
                            // Only the first photo is used. If photos is missing or empty, the
                            // exception is caught here and image is not assigned, but the place is
                            // still added.
                            JSONObject photoIdObj = jsonArray.getJSONObject(i).getJSONArray("photos").getJSONObject(0);

                            String link = "https://maps.googleapis.com/maps/api/place/photo?maxwidth="
                                    + photoIdObj.getString("width")
                                    + "&photoreference="
                                    + photoIdObj.getString("photo_reference")
                                    + "&key=" + "YOUR_GOOGLE_API_KEY" ;

                            atmModel.image = link;

                        } catch (Throwable e){
                            e.printStackTrace();
                        }

                        try{
                            // A place with no rating gets "0", and one with rating 4.5 gets "4.5"
                            // as text.
                            atmModel.rating = (!ratingTxt.equalsIgnoreCase("") ?
                                    jsonArray.getJSONObject(i).getString("rating") : "0");

                        }catch (Throwable e) {
                            e.printStackTrace();
                        }

                        atmList.add(atmModel);
                    }

                    Toast.makeText(ATMActivity.this, "There are " + Integer.toString(atmList.size()) + " ATM in nearby area." , Toast.LENGTH_LONG).show();

                    // The markers wait for the map, which may be handed over after this reply.
                    mapView.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap map) {
                            googleMap = map;
                            refreshMarker();
                        }
                    });

                } catch (Throwable e){
                    e.printStackTrace();
                }
            }

            @Override
            public void completedGetATMDetailsFail(Map<String, String> message) {
                // On failure the list stays empty and no markers are drawn.
                MainApplication.getInstance().dismissProgressDialog();
                Toast.makeText(ATMActivity.this, "No ATM found in nearby area", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void refreshMarker(){
        try{
            // This removes earlier markers, so another call does not draw duplicates. Its failure
            // is caught so that drawing goes on.
            googleMap.clear();
        } catch (Throwable e){
            e.printStackTrace();
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String currentDateandTime = sdf.format(new Date());

        for (int i = 0; i < atmList.size(); i++) {

            AtmModel model = atmList.get(i);
            LatLng latLng = new LatLng(model.lat, model.lon);

            // Each marker carries its AtmModel as its tag, which the info window listener reads
            // back.
            googleMap.addMarker(new MarkerOptions()
                    .title(model.name)
                    .icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons(model.type == AtmModel.Type.BANK ? R.drawable.atm_bank_pin : R.drawable.atm01_pin)))
                    .position(latLng))
                    .setTag(atmList.get(i));
        }

        LatLng currentLatLng = new LatLng(ConstantData.SelectedLocationModel.latitude , ConstantData.SelectedLocationModel.longitude);
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, mapZoom));

        MainApplication.getInstance().dismissProgressDialog();
    }

    private GoogleMap.OnInfoWindowClickListener infoWindowClickListener = new GoogleMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker clickedMarker) {
            marker = clickedMarker;
            // The tag is the AtmModel set in refreshMarker. The model goes to ThingsTodoInfo
            // through its static fields rather than through the intent, so atmItem and
            // fromActivity are both set before startActivity.
            AtmModel item = (AtmModel) marker.getTag();
            try {
                Intent intent = new Intent(ATMActivity.this, ThingsTodoInfo.class);
                ThingsTodoInfo.atmItem = item;
                ThingsTodoInfo.fromActivity = 1;

                startActivity(intent);

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    public Bitmap resizeMapIcons(int image){
        // The drawable must be a BitmapDrawable for this cast. The result is scaled to a fixed 90
        // by 90 pixels without filtering, whatever the source size.
        Bitmap imageBitmap = ((BitmapDrawable)getResources().getDrawable(image)).getBitmap();

        return Bitmap.createScaledBitmap(imageBitmap, 90, 90, false);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default behaviour, which shows the marker's info window
        // and moves the camera to it.
        return false;
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Both paddings are 100 dp converted to pixels by ConstantFunction for this activity.
        int topPadding = (int)ConstantFunction.convertDpToPixel(100, ATMActivity.this);
        int bottomPadding = (int)ConstantFunction.convertDpToPixel(100, ATMActivity.this);

        // This initialises the Maps library, which BitmapDescriptorFactory needs for the marker
        // icons that refreshMarker builds.
        MapsInitializer.initialize(ATMActivity.this);
        this.googleMap = googleMap;
        this.googleMap.getUiSettings().setCompassEnabled(false);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        this.googleMap.getUiSettings().setRotateGesturesEnabled(false);
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false); // my location 버튼 안보이게
        // The listeners are set on the shared map, so markers added later by refreshMarker use
        // them too.
        this.googleMap.setOnMarkerClickListener(ATMActivity.this);
        this.googleMap.setOnInfoWindowClickListener(infoWindowClickListener);
        // Without either location permission, the method returns here, and the my-location layer
        // and padding are then never set.
        if (ActivityCompat.checkSelfPermission(ATMActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ATMActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        this.googleMap.setMyLocationEnabled(true);
        this.googleMap.setPadding(0, topPadding, 0, bottomPadding);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mapView is null if the layout has no my_map or if its lookup threw, so each lifecycle
        // call checks it first.
        if (mapView != null) mapView.onResume();
    }

    @Override
    protected void onPause() {
        // The MapView is paused before the activity is, and it is destroyed before the activity
        // too. This is the reverse of the order in onResume.
        if (mapView != null) mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mapView != null) mapView.onDestroy();
        super.onDestroy();
    }
}
