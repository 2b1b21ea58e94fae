package com.beldario.appid1402.map_module;

import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.SparseArray;
import android.widget.BaseAdapter;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1402.R;

import java.util.HashMap;

/**
 * The user's favourites and own points on the map or as a list; a long press on the online or
 * offline map adds a new own point.
 */
public class FavoriteMapActivity extends BaseMapActivity {

	MarkersAdapter markersAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		easyTracker.send(MapBuilder.createEvent("map", "favorites", "loads", null).build());
	}

	@Override
	protected String getDefaultMapTrigger() {
		return "list";
	}

	@Override
	protected SparseArray<HashMap<String, String>> getMapItems() {
		mapItems = loadUserPoints();
		return mapItems;
	}

	@Override
	protected void handleLocation(Location location, CircleView circleView, CircleSmallView smallCircleView) {
		MarkerItem[] items = mapListHelper.sortByDistance(location, mapItems);
		if (items == null) {
			items = new MarkerItem[0];
		}
		if (markersAdapter == null) {
			markersAdapter = new MarkersAdapter(this, items, circleView, smallCircleView);
		} else {
			markersAdapter.setItems(items);
		}
	}

	@Override
	protected BaseAdapter getListAdapter() {
		return markersAdapter;
	}

	@Override
	public void setActionBarTitle() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(getString(R.string.favorite_map_title));
		}
	}
}
