/*
 * Looks up a location in four steps: permission check, provider check, stored fix, then a single
 * live request. Each step either ends with one listener call or hands on to the next. The found
 * Location lives in one field, set from the stored fix or in onLocationChanged, so getLocation
 * returns null until onDone has been called. getCityName and the two settings alerts are helpers a
 * caller uses after either callback; both alerts go through showAlert and need the activity to
 * show a dialog.
 */
package org.app.mbooster.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import java.util.List;
import java.util.Locale;

/**
 * Finds the device location through LocationManager. The lookup starts in the constructor, and the
 * listener is called later on the main thread (never inside the constructor, so the caller's field
 * already holds this tracker): onDone once a location is known (the last known one, else the next
 * fix), onNotAvailable when there is no location permission or no enabled provider.
 */
public class LocationTracker implements LocationListener {

    public interface OnDoneLocationListener {
        void onDone();

        void onNotAvailable();
    }

    private final Activity activity;
    private final OnDoneLocationListener listener;
    private final LocationManager locationManager;
    private Location location;

    public LocationTracker(Activity activity, OnDoneLocationListener listener) {
        this.activity = activity;
        this.listener = listener;
        locationManager = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
        // The Handler is bound to the main looper explicitly, so findLocation and any listener
        // call run on the main thread whichever thread builds the tracker.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                findLocation();
            }
        });
    }

    private void findLocation() {
        // Either fine or coarse permission is enough; onNotAvailable comes only when both are
        // denied.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            listener.onNotAvailable();
            return;
        }
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!gpsEnabled && !networkEnabled) {
            listener.onNotAvailable();
            return;
        }
        // the newest of the providers' last known locations
        Location last = null;
        if (gpsEnabled) {
            last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (networkEnabled) {
            Location network = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // Network replaces GPS when GPS has no fix or the network fix is newer. A GPS fix at
            // time 1,000 ms and a network fix at 2,000 ms picks network, while a null network fix
            // keeps GPS.
            if (last == null || (network != null && network.getTime() > last.getTime())) {
                last = network;
            }
        }
        if (last != null) {
            location = last;
            listener.onDone();
            return;
        }
        // With no stored fix, one update is requested from network if it is enabled, else from
        // GPS, and delivered on the main looper to onLocationChanged. Until it arrives, neither
        // listener method is called.
        locationManager.requestSingleUpdate(networkEnabled ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER,
                this, Looper.getMainLooper());
    }

    public Location getLocation() {
        return location;
    }

    /**
     * The locality of the location from the Geocoder, or "" when none is found.
     */
    public String getCityName(Location location) {
        try {
            // Geocoder does its lookup on the calling thread, and a failure there or a null
            // location ends in the catch, giving the empty result.
            List<Address> addresses = new Geocoder(activity, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // Only the first of at most one result is read, and a result without a locality also
            // gives the empty result.
            if (addresses != null && addresses.size() > 0 && addresses.get(0).getLocality() != null) {
                return addresses.get(0).getLocality();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public void showSettingsAlert() {
        showAlert("GPS is not enabled", "Your location is not available. Do you want to turn on location in the settings?");
    }

    public void showSettingsAlertForLocation() {
        showAlert("Location not available", "Your country could not be found from your location. Do you want to turn on location in the settings?");
    }

    private void showAlert(String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only opens the system location settings; nothing here repeats the lookup
                        // when the user comes back.
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored before onDone so the listener can read it through getLocation.
        this.location = location;
        listener.onDone();
    }

    /**
     * Provider status and enable or disable events are ignored; only the single requested fix
     * matters here.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
