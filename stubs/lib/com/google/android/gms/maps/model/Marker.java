/* Local stand-in for com.google.android.gms.maps.model.Marker (Google Play services Maps, not served here). */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap map;
    private final String title;
    private final String snippet;
    private final LatLng position;
    private Object tag;

    /**
     * Copies title, snippet and position only; the options' icon is dropped, unlike the Maps SDK,
     * which draws it.
     */
    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.position = options.getPosition();
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void showInfoWindow() {
        map.openInfoWindow(this);
    }

    public void hideInfoWindow() {
        map.closeInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return map.isInfoWindowShown(this);
    }
}
