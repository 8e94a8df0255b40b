/* Local stand-in for com.google.android.gms.maps.MapsInitializer (Google Play services Maps, not served here). */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    /** Nothing to set up in the stand-in; 0 is ConnectionResult.SUCCESS. */
    public static int initialize(Context context) {
        return 0;
    }
}
