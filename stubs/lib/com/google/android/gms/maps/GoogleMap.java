/*
 * Local stand-in for com.google.android.gms.maps.GoogleMap (Google Play services Maps, which no
 * registry here serves pre-AndroidX). Nothing is rendered: the map keeps the markers the app adds,
 * and clickMarker, clickInfoWindow and clickMap let a test act as the user, calling the app's
 * listeners the way the real map does.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapClickListener onMapClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private View infoWindowView;
    private LatLng cameraTarget;

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setPadding(int left, int top, int right, int bottom) {
    }

    public boolean setMapStyle(MapStyleOptions style) {
        return true;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public void animateCamera(CameraUpdate update) {
        cameraTarget = update.target;
    }

    public void clear() {
        closeInfoWindow(infoWindowMarker);
        markers.clear();
    }

    /** Where the last camera move or marker click centred the map. */
    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    /**
     * A tap on the marker. Unless the listener returns true, the map centres on it and opens its
     * info window, as the real map does.
     */
    public void clickMarker(Marker marker) {
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        cameraTarget = marker.getPosition();
        openInfoWindow(marker);
    }

    public void clickInfoWindow(Marker marker) {
        if (onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /** A tap on the map away from any marker closes the open info window. */
    public void clickMap(LatLng latLng) {
        closeInfoWindow(infoWindowMarker);
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(latLng);
        }
    }

    /** The view the InfoWindowAdapter gave for the open info window, or null. */
    public View getInfoWindowView() {
        return infoWindowView;
    }

    /** Used by Marker.showInfoWindow: the adapter is asked for the window's view. */
    public void openInfoWindow(Marker marker) {
        if (infoWindowAdapter == null && marker.getTitle() == null) {
            return;
        }
        View view = null;
        if (infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = infoWindowAdapter.getInfoContents(marker);
            }
        }
        infoWindowMarker = marker;
        infoWindowView = view;
    }

    /** Used by Marker.hideInfoWindow. */
    public void closeInfoWindow(Marker marker) {
        if (marker != null && marker == infoWindowMarker) {
            infoWindowMarker = null;
            infoWindowView = null;
        }
    }

    public boolean isInfoWindowShown(Marker marker) {
        return marker == infoWindowMarker;
    }
}
