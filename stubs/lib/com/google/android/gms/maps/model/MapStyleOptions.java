/* Local stand-in for com.google.android.gms.maps.model.MapStyleOptions (Google Play services Maps, not served here). */
package com.google.android.gms.maps.model;

public final class MapStyleOptions {

    private final String json;

    public MapStyleOptions(String json) {
        this.json = json;
    }
}
