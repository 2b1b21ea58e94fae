// Stand-in for Google Maps Android API v2 (Play services maps, not served for this era and
// needing the Play runtime): GoogleMap. It draws nothing; it keeps the camera, the markers, the
// switches and the listeners. The perform*/setMyLocation methods are test hooks that play the part
// of the user and of the location source.
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private int markerCount;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private boolean trafficEnabled;
    private Location myLocation;

    private OnMapClickListener onMapClickListener;
    private OnMapLongClickListener onMapLongClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMyLocationButtonClickListener onMyLocationButtonClickListener;
    private OnMyLocationChangeListener onMyLocationChangeListener;

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    /** The last fix of the my-location layer, or null while that layer is off or has no fix. */
    public Location getMyLocation() {
        return myLocationEnabled ? myLocation : null;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.getPosition();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * A marker without a position is kept here, while the Maps API rejects it with an
     * IllegalArgumentException.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + (markerCount++), options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        onMyLocationButtonClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
    }

    /** Test hook: the markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    /** Test hook: a tap on the map where no marker is. */
    public void performMapClick(LatLng point) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(point);
        }
    }

    /** Test hook: a long press on the map. */
    public void performMapLongClick(LatLng point) {
        if (onMapLongClickListener != null) {
            onMapLongClickListener.onMapLongClick(point);
        }
    }

    /**
     * Test hook: a tap on a marker. Returns what the listener returned; false (the default
     * handling) when there is none or the marker is not on the map.
     */
    public boolean performMarkerClick(Marker marker) {
        if (!markers.contains(marker) || onMarkerClickListener == null) {
            return false;
        }
        return onMarkerClickListener.onMarkerClick(marker);
    }

    /** Test hook: a tap on the my-location button. */
    public boolean performMyLocationButtonClick() {
        if (onMyLocationButtonClickListener == null) {
            return false;
        }
        return onMyLocationButtonClickListener.onMyLocationButtonClick();
    }

    /** Test hook: a new fix for the my-location layer; the listener hears it while the layer is on. */
    public void setMyLocation(Location location) {
        myLocation = location;
        if (myLocationEnabled && onMyLocationChangeListener != null) {
            onMyLocationChangeListener.onMyLocationChange(location);
        }
    }
}
