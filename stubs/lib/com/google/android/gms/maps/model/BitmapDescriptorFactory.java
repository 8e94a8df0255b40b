/* Local stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (Google Play services Maps, not served here). */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
