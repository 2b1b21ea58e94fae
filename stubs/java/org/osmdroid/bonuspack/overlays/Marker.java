// Stand-in for osmdroid bonuspack 5.0 (not on Maven Central), on the real osmdroid-android 4.2:
// overlays.Marker, an icon placed at a point of the map, its anchor at that point, that takes taps.
package org.osmdroid.bonuspack.overlays;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class Marker extends Overlay {

    protected Drawable mIcon;
    protected GeoPoint mPosition;
    protected float mAnchorU = 0.5f;
    protected float mAnchorV = 0.5f;

    public Marker(MapView mapView) {
        super(mapView.getContext());
        // No icon is set here, so the marker draws nothing and takes no taps until setIcon; the
        // library's marker starts with a default icon.
        mPosition = new GeoPoint(0.0, 0.0);
    }

    public void setPosition(GeoPoint position) {
        mPosition = position.clone();
    }

    public GeoPoint getPosition() {
        return mPosition;
    }

    public void setAnchor(float anchorU, float anchorV) {
        mAnchorU = anchorU;
        mAnchorV = anchorV;
    }

    public void setIcon(Drawable icon) {
        if (icon != null) {
            mIcon = icon;
        }
    }

    public void remove(MapView mapView) {
        mapView.getOverlays().remove(this);
    }

    /** The icon's rectangle on screen, or null without an icon. */
    private Rect iconBounds(MapView mapView) {
        if (mIcon == null) {
            return null;
        }
        Point p = mapView.getProjection().toPixels(mPosition, null);
        int width = mIcon.getIntrinsicWidth();
        int height = mIcon.getIntrinsicHeight();
        int left = p.x - (int) (width * mAnchorU);
        int top = p.y - (int) (height * mAnchorV);
        return new Rect(left, top, left + width, top + height);
    }

    @Override
    protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow) {
            return;
        }
        Rect bounds = iconBounds(mapView);
        if (bounds != null) {
            mIcon.setBounds(bounds);
            mIcon.draw(canvas);
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
        Rect bounds = iconBounds(mapView);
        if (bounds != null && bounds.contains((int) event.getX(), (int) event.getY())) {
            return onMarkerClickDefault(this, mapView);
        }
        return false;
    }

    protected boolean onMarkerClickDefault(Marker marker, MapView mapView) {
        // This stub only claims the tap, while the library's version also opens the marker's info
        // window.
        return true;
    }
}
