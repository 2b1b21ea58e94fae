// Stand-in for Google Maps Android API v2 (Play services maps, not served for this era and
// needing the Play runtime): CameraUpdate, a camera move: a target and a zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    private final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }

    CameraPosition getPosition() {
        return position;
    }
}
