// Stand-in for the Android half of mapsforge 0.5.0 (mapsforge-map-android, not on Maven Central for
// 0.5), on the real mapsforge core/map/map-reader 0.5.0 jars; it renders nothing: input.MapZoomControls,
// which keeps the zoom range its buttons would allow.
package org.mapsforge.map.android.input;

import android.content.Context;
import android.widget.LinearLayout;

import org.mapsforge.map.android.view.MapView;

public class MapZoomControls extends LinearLayout {

    private byte zoomLevelMin = 0;
    private byte zoomLevelMax = 22;

    public MapZoomControls(Context context, MapView mapView) {
        // mapView is ignored here, while the real controls zoom that view's map.
        super(context);
    }

    public void setZoomLevelMin(byte zoomLevelMin) {
        if (zoomLevelMin > zoomLevelMax) {
            throw new IllegalArgumentException("zoomLevelMin must be <= zoomLevelMax");
        }
        this.zoomLevelMin = zoomLevelMin;
    }

    public void setZoomLevelMax(byte zoomLevelMax) {
        if (zoomLevelMax < zoomLevelMin) {
            throw new IllegalArgumentException("zoomLevelMax must be >= zoomLevelMin");
        }
        this.zoomLevelMax = zoomLevelMax;
    }

    public byte getZoomLevelMin() {
        return zoomLevelMin;
    }

    public byte getZoomLevelMax() {
        return zoomLevelMax;
    }
}
