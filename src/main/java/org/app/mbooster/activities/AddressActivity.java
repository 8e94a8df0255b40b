package org.app.mbooster.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tlslaj.nativeweb.R;

import org.app.mbooster.data.DeviceInfo;

/**
 * Shows a branch's address and its pin on a map. MoneyChangerActivity and PremiumDeliveryActivity
 * set the static fields before starting it.
 */
public class AddressActivity extends Activity implements OnMapReadyCallback {

    public static String address = "";
    public static double latitude = 0;
    public static double longtitude = 0;
    /**
     * The pin drawable chosen by the caller (no rate, money changer or booking pin).
     */
    public static int iconid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);

        DeviceInfo.loadFont(this);
        DeviceInfo.setTypefaceTitleTxtView(findViewById(R.id.app_title));

        findViewById(R.id.arrow_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.aa_text_address)).setText(address);

        try {
            MapView mapView = (MapView) findViewById(R.id.aa_map);
            mapView.onCreate(null);
            mapView.onResume();
            mapView.getMapAsync(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        LatLng latLng = new LatLng(latitude, longtitude);

        // Drawn onto a 90x90 bitmap like the other map pins, whatever kind of drawable it is.
        Drawable pin = getResources().getDrawable(iconid);
        Bitmap icon = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
        pin.setBounds(0, 0, 90, 90);
        pin.draw(new Canvas(icon));

        googleMap.addMarker(new MarkerOptions()
                .position(latLng)
                .title(address)
                .icon(BitmapDescriptorFactory.fromBitmap(icon)));
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
    }
}
