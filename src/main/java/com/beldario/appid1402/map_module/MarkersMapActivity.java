/*
 * Keeps one MarkersAdapter for the screen's list and refills it with the distance-sorted items
 * each time a location arrives. The adapter is built on the first fix and only updated after that.
 */
package com.beldario.appid1402.map_module;

import android.location.Location;
import android.widget.BaseAdapter;

/**
 * A map screen whose list shows its items in a MarkersAdapter, nearest first.
 */
public abstract class MarkersMapActivity extends BaseMapActivity {

	public MarkersAdapter markersAdapter;

	@Override
	protected void handleLocation(Location location, CircleView circleView, CircleSmallView smallCircleView) {
		MarkerItem[] items = sortMapItemsByDistance(location);
		if (markersAdapter == null) {
			markersAdapter = new MarkersAdapter(this, items, circleView, smallCircleView);
		} else {
			markersAdapter.setItems(items);
		}
	}

	@Override
	protected BaseAdapter getListAdapter() {
		// Null until handleLocation has run once, so the list has no adapter before the first
		// location.
		return markersAdapter;
	}
}
