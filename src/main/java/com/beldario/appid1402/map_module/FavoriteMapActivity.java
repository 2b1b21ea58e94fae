package com.beldario.appid1402.map_module;

import android.os.Bundle;
import android.util.SparseArray;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1402.R;

import java.util.HashMap;

/**
 * The user's favourites and own points on the map or as a list; a long press on the online or
 * offline map adds a new own point.
 */
public class FavoriteMapActivity extends MarkersMapActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		easyTracker.send(MapBuilder.createEvent("map", "favorites", "loads", null).build());
	}

	@Override
	protected String getDefaultMapTrigger() {
		// This screen opens on "list" by default.
		return "list";
	}

	@Override
	protected SparseArray<HashMap<String, String>> getMapItems() {
		// Stored in mapItems as well as returned, and read again from the user database on every
		// call.
		mapItems = loadUserPoints();
		return mapItems;
	}

	@Override
	public void setActionBarTitle() {
		setActionBarTitle(R.string.favorite_map_title);
	}
}
