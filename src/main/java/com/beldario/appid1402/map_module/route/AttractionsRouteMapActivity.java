package com.beldario.appid1402.map_module.route;

import android.os.Bundle;
import android.util.SparseArray;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1402.R;

import java.util.HashMap;

/**
 * Picks a route point among the attractions (the guide's places, of one category with extra
 * "url"); the picked point goes back to the route screen as {latitude, longitude, search_server_id}.
 */
public class AttractionsRouteMapActivity extends RoutePointPickerActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		easyTracker.send(MapBuilder.createEvent("route activity", "attractions", "loads", null).build());
	}

	@Override
	protected SparseArray<HashMap<String, String>> getMapItems() {
		mapItems = loadMarkersOfMap(getIntent().getStringExtra("url"));
		return mapItems;
	}

	@Override
	public void setActionBarTitle() {
		setActionBarTitle(R.string.attractions_route_map_title);
	}
}
