package com.beldario.appid1402.map_module;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;

/**
 * Invisible overlay that only reacts to map taps, closing any open marker info.
 */
public class DroidOverlay extends org.osmdroid.e.a.a_2 {

    final String tag="DroidOverlay";
    Context context;

    public DroidOverlay(Context ctx) {
        super(ctx);
        context = ctx;
    }

    // nothing to draw
    @Override
    protected void a(Canvas canvas, org.osmdroid.e.e_2 mapView, boolean shadow) {
    }

    @Override
    public boolean a(MotionEvent e, org.osmdroid.e.e_2 mapView) {
        Log.d(tag, "p= "+mapView.getProjection_2().a((int)e.getX(),(int)e.getY()));
        // The context must be a BaseMapActivity; any other context makes this cast throw.
        if (((BaseMapActivity) context).offlineMapTypeFragment.currentMarker != null) {
            double lastLatitude = ((BaseMapActivity)context).offlineMapTypeFragment.currentMarker.a().c();
            double lastLongitude = ((BaseMapActivity)context).offlineMapTypeFragment.currentMarker.a().d();
            Log.d(tag,"lastLatitude= "+lastLatitude);
            Log.d(tag,"lastLongitude= "+lastLongitude);
            RasterMapFragment mapFragment = ((BaseMapActivity)context).offlineMapTypeFragment;
            ((BaseMapActivity)context).mapController.closeMarkerInfo();
            mapView.setBuiltInZoomControls(true);
            // Restores the normal icon for the marker that was selected.
            Drawable drawable = mapFragment.markerIconProvider.getIcon(mapFragment.currentMarker.markerData);
            mapFragment.currentMarker.a(drawable);
            mapView.invalidate();
        }
        // Returns false so the tap still reaches other overlays and the map.
        return false;
    }
}
