// Stand-in for Google Maps Android API v2 (Play services maps, not served for this era and
// needing the Play runtime): MapsInitializer. There is nothing to initialise; it answers success (0).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }
}
