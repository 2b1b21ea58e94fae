/*
 * An overlay that draws nothing and listens for single taps on the map. If a marker is selected, a
 * tap closes its info view and restores the marker's normal icon and the zoom controls. It reaches
 * the selected marker through its context, which must be a BaseMapActivity, and that activity's
 * raster map fragment.
 */
package com.beldario.appid1402.map_module;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class DroidOverlay extends Overlay {

    final String tag="DroidOverlay";
    Context context;

    public DroidOverlay(Context ctx) {
        super(ctx);
        context = ctx;
    }

    // nothing to draw
    @Override
    protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
        Log.d(tag, "p= "+mapView.getProjection().fromPixels((int)e.getX(),(int)e.getY()));
        // With no current marker, a tap only logs the tapped point.
        if (((BaseMapActivity) context).rasterMapFragment.currentMarker != null) {
            double lastLatitude = ((BaseMapActivity)context).rasterMapFragment.currentMarker.getPosition().getLatitude();
            double lastLongitude = ((BaseMapActivity)context).rasterMapFragment.currentMarker.getPosition().getLongitude();
            Log.d(tag,"lastLatitude= "+lastLatitude);
            Log.d(tag,"lastLongitude= "+lastLongitude);
            RasterMapFragment mapFragment = ((BaseMapActivity)context).rasterMapFragment;
            ((BaseMapActivity)context).mapController.closeMarkerInfo();
            mapView.setBuiltInZoomControls(true);
            // Gives the marker back the icon the provider picks for its data, replacing its
            // selected look.
            Drawable drawable = mapFragment.markerIconProvider.getIcon(mapFragment.currentMarker.markerData);
            mapFragment.currentMarker.setIcon(drawable);
            mapView.invalidate();
        }
        // Returns false so other overlays can still handle the tap.
        return false;
    }
}
