// Stand-in for the Android half of mapsforge 0.5.0 (mapsforge-map-android, not on Maven Central for
// 0.5), on the real mapsforge core/map/map-reader 0.5.0 jars; it renders nothing: layer.MyLocationOverlay,
// a layer that follows the device's location providers and keeps the last fix; it draws nothing.
package org.mapsforge.map.android.layer;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.model.MapViewPosition;

/**
 * Unlike mapsforge's overlay, which draws the position as a marker with an accuracy circle, draw
 * here is empty and the bitmap argument is unused; fixes only update lastLocation and may recenter
 * the map.
 */
public class MyLocationOverlay extends Layer implements LocationListener {

    private final LocationManager locationManager;
    private final MapViewPosition mapViewPosition;
    private Location lastLocation;
    private boolean myLocationEnabled;
    private boolean centerAtNextFix;
    private boolean snapToLocationEnabled;

    public MyLocationOverlay(Context context, MapViewPosition mapViewPosition, Bitmap bitmap) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.mapViewPosition = mapViewPosition;
    }

    /**
     * Asks every enabled provider for updates. Returns false when none is enabled.
     */
    public synchronized boolean enableMyLocation(boolean centerAtFirstFix) {
        disableMyLocation();
        boolean found = false;
        for (String provider : locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, 0, 0, this);
            found = true;
        }
        myLocationEnabled = found;
        centerAtNextFix = centerAtFirstFix;
        return found;
    }

    public synchronized void disableMyLocation() {
        if (myLocationEnabled) {
            myLocationEnabled = false;
            locationManager.removeUpdates(this);
        }
    }

    public synchronized boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public synchronized Location getLastLocation() {
        return lastLocation;
    }

    public synchronized void setSnapToLocationEnabled(boolean snapToLocationEnabled) {
        this.snapToLocationEnabled = snapToLocationEnabled;
    }

    public synchronized boolean isSnapToLocationEnabled() {
        return snapToLocationEnabled;
    }

    @Override
    public void onLocationChanged(Location location) {
        synchronized (this) {
            lastLocation = location;
            if (centerAtNextFix || snapToLocationEnabled) {
                centerAtNextFix = false;
                mapViewPosition.setCenter(new LatLong(location.getLatitude(), location.getLongitude()));
            }
        }
        requestRedraw();
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point topLeftPoint) {
    }

    @Override
    public void onDestroy() {
        disableMyLocation();
    }
}
