/* Local stand-in for com.google.android.gms.maps.model.MarkerOptions (Google Play services Maps, not served here). */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private String title;
    private String snippet;
    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    /**
     * A null position is stored as given; the Maps SDK's MarkerOptions throws
     * IllegalArgumentException for null.
     */
    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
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

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
