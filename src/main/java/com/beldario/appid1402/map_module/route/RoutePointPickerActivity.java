package com.beldario.appid1402.map_module.route;

import android.location.Location;
import android.widget.BaseAdapter;

import com.beldario.appid1402.map_module.BaseMapActivity;
import com.beldario.appid1402.map_module.CircleSmallView;
import com.beldario.appid1402.map_module.CircleView;
import com.beldario.appid1402.map_module.MarkerItem;

/**
 * Picks a route point from a list (nearest first) or the map; the picked point goes back to the
 * route screen as {latitude, longitude, search_server_id}.
 */
public abstract class RoutePointPickerActivity extends BaseMapActivity {

	public FavoriteRouteAdapter routeAdapter;

	@Override
	protected String getDefaultMapTrigger() {
		return "list";
	}

	@Override
	protected void handleLocation(Location location, CircleView circleView, CircleSmallView smallCircleView) {
		MarkerItem[] items = sortMapItemsByDistance(location);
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
}
