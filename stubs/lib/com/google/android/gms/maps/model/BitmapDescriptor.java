/* Local stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Play services Maps, not served here). */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
