/*
 * A tile renderer layer that turns long presses on the map into saved user points. Returning false
 * from onLongPress leaves the event to the other layers.
 */
package com.beldario.appid1402.map_module;

import com.beldario.appid1402.map_module.easymap.EasyMapActivity;

import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.model.MapViewPosition;

class OfflineTileLayer extends TileRendererLayer {
    final OfflineMapFragment fragment;

    OfflineTileLayer(OfflineMapFragment fragment, TileCache bitmapCache, MapViewPosition mapViewPosition, boolean renderLabels, boolean cacheLabels,
			GraphicFactory graphicFactory) {
		super(bitmapCache, mapViewPosition, renderLabels, cacheLabels, graphicFactory);
		this.fragment = fragment;
	}

    @Override public boolean onLongPress(LatLong tapLatLong, Point layerXY, Point tapXY) {
		// Долгое нажатие добавляет пользовательскую точку
		if(fragment.activity instanceof EasyMapActivity || fragment.activity instanceof MapActivity)
			fragment.addUserPoint(tapLatLong);
		
	  return false;
	}
}
