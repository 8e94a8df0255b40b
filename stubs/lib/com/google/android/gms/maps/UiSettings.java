/*
 * Local stand-in for com.google.android.gms.maps.UiSettings (Google Play services Maps, not served
 * here). The stand-in draws no controls, so these settings change nothing.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    public void setCompassEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
