/*
 * A map marker that carries its point's data and selects itself when a tap lands on its bitmap. On
 * a tap elsewhere it clears the selection when the activity has a mapController. It then gives the
 * selected marker back its normal icon and returns false, so other layers still see the tap.
 */
package com.beldario.appid1402.map_module;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.layer.overlay.Marker;

class PointMarker extends Marker {
    final OfflineMapFragment fragment;
	final Context context;
	final HashMap<String, String> pointInfo;

	PointMarker(OfflineMapFragment fragment, LatLong latLong, Bitmap bitmap, int horizontalOffset, int verticalOffset, Context context, HashMap<String, String> pointData) {
		super(latLong, bitmap, horizontalOffset, verticalOffset);
		this.fragment = fragment;
		this.context = context;
		pointInfo = pointData;
	}

	@Override public boolean onTap(LatLong tapLatLong, Point viewPosition,
			Point tapPoint) {
		// contains tests whether the tap point falls within the marker's bitmap drawn at
		// viewPosition.
		if (contains(viewPosition, tapPoint)) {
			fragment.selectMarker(context, this, pointInfo);
			return true;
		}
        else if(((BaseMapActivity) fragment.context).mapController != null) {
			Log.d(fragment.logTag, "Info window HELPER status = " + ((BaseMapActivity) fragment.context).mapController);
        	fragment.clearSelection();
		}

    	// Возвращаем выбранной точке обычную иконку
		if(fragment.selectedMarker != null && fragment.selectedPointData != null) {
			Drawable drawable = fragment.markerIconProvider.getMarkerDrawable(fragment.selectedPointData);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				fragment.selectedBitmap = AndroidGraphicFactory.convertToBitmap(drawable);
				fragment.selectedBitmap.incrementRefCount();
				fragment.selectedMarker.setBitmap(fragment.selectedBitmap);
			}
			((BaseMapActivity) context).offlineMapFragment.mapView.getLayerManager().redrawLayers();
		}
		Log.d(fragment.logTag, "NO point viewPosition= " + viewPosition.toString());
		Log.d(fragment.logTag, "NO point tapPoint= " + tapPoint.toString());

    	return false;
	}

}
