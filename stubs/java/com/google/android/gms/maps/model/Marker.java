// Stand-in for Google Maps Android API v2 (Play services maps, not served for this era and
// needing the Play runtime): Marker, one marker kept by a GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker {

    private final String id;
    private LatLng position;
    private BitmapDescriptor icon;

    /** Made by GoogleMap.addMarker. */
    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** Stand-in accessor: the icon last set. */
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
