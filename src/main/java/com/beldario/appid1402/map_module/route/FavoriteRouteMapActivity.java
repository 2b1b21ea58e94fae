package com.beldario.appid1402.map_module.route;

import android.os.Bundle;
import android.util.SparseArray;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1402.R;

import java.util.HashMap;

/**
 * Picks a route point among the user's favourites and own points; the picked point goes back to
 * the route screen as {latitude, longitude, search_server_id}.
 */
public class FavoriteRouteMapActivity extends RoutePointPickerActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		easyTracker.send(MapBuilder.createEvent("route activity", "favorites", "loads", null).build());
	}

	@Override
	protected SparseArray<HashMap<String, String>> getMapItems() {
		mapItems = loadUserPoints();
		return mapItems;
	}

	@Override
	public void setActionBarTitle() {
		setActionBarTitle(R.string.favorite_route_map_title);
	}
}
