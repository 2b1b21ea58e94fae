// Stand-in for Google Maps Android API v2 (Play services maps, not served for this era and
// needing the Play runtime): BitmapDescriptor, the image of a marker: a bitmap or a drawable resource id.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** Stand-in accessor: the bitmap given to fromBitmap, or null. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Stand-in accessor: the resource id given to fromResource, or 0. */
    public int getResourceId() {
        return resourceId;
    }
}
