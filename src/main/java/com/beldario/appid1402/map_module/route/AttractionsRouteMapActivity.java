package com.beldario.appid1402.map_module.route;

import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.SparseArray;
import android.widget.BaseAdapter;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1402.R;
import com.beldario.appid1402.map_module.BaseMapActivity;
import com.beldario.appid1402.map_module.CircleSmallView;
import com.beldario.appid1402.map_module.CircleView;
import com.beldario.appid1402.map_module.MarkerItem;

import java.util.HashMap;

/**
 * Picks a route point among the attractions (the guide's places, of one category with extra
 * "url"); the picked point goes back to the route screen as {latitude, longitude, search_server_id}.
 */
public class AttractionsRouteMapActivity extends BaseMapActivity {

	public FavoriteRouteAdapter routeAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		easyTracker.send(MapBuilder.createEvent("route activity", "attractions", "loads", null).build());
	}

	@Override
	protected String getDefaultMapTrigger() {
		return "list";
	}

	@Override
	protected SparseArray<HashMap<String, String>> getMapItems() {
		mapItems = loadMarkersOfMap(getIntent().getStringExtra("url"));
		return mapItems;
	}

	@Override
	protected void handleLocation(Location location, CircleView circleView, CircleSmallView smallCircleView) {
		MarkerItem[] items = mapListHelper.sortByDistance(location, mapItems);
		if (items == null) {
			items = new MarkerItem[0];
		}
		if (routeAdapter == null) {
			routeAdapter = new FavoriteRouteAdapter(this, items, easyTracker);
		} else {
			routeAdapter.setMarkers(items);
		}
	}

	@Override
	protected BaseAdapter getListAdapter() {
		return routeAdapter;
	}

	@Override
	public void setActionBarTitle() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(getString(R.string.attractions_route_map_title));
		}
	}
}
