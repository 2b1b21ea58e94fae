/*
 * A map marker that carries a string map of data. When tapped, it swaps itself for a marker the
 * fragment builds in its selected form and asks the activity to show that data.
 */
package com.beldario.appid1402.map_module;

import android.util.Log;

import java.util.HashMap;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.views.MapView;

public class DroidMarker extends Marker {

    final String tag="DroidMarker";
    HashMap<String,String> markerData;
    RasterMapFragment controller;

    public DroidMarker(MapView mapView, HashMap<String,String> markerData,RasterMapFragment controller) {
        super(mapView);
        this.markerData=markerData;
        this.controller=controller;
    }

    /**
     * Removes this marker and adds the replacement from createMarker, called with true. It records
     * the replacement as the fragment's current marker, turns off the zoom controls and redraws,
     * and only then does the activity set up its view with the original marker's data.
     */
    protected void showMarkerInfo(DroidMarker marker,MapView mapView){
        this.remove(mapView);
        DroidMarker newMarker=controller.createMarker(marker.markerData,true);
        mapView.getOverlays().add(newMarker);
        controller.currentMarker=newMarker;
        mapView.setBuiltInZoomControls(false);
        mapView.invalidate();
        controller.activity.setupMapView(marker.markerData,controller.mapLayout,mapView,null);
    }

    @Override
    public boolean onMarkerClickDefault(Marker marker, MapView mapView) {
        Log.d(tag, "on marker click!");
        showMarkerInfo((DroidMarker)marker,mapView);
        return false;
    }
}
