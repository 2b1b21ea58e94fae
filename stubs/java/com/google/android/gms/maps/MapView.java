// Stand-in for Google Maps Android API v2 (Play services maps, not served for this era and
// needing the Play runtime): MapView, a view that draws nothing and hands out one in-memory
// GoogleMap.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap();
    private boolean created;
    private boolean resumed;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void onCreate(Bundle savedInstanceState) {
        created = true;
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        resumed = false;
        created = false;
    }

    /**
     * Does nothing here, while the real MapView passes the call on to its map.
     */
    public void onLowMemory() {
    }

    /** The map of this view; null until onCreate was called. */
    public GoogleMap getMap() {
        return created ? map : null;
    }

    /** Stand-in accessor: whether onResume came after the last onPause. */
    public boolean isResumed() {
        return resumed;
    }
}
