package com.beldario.appid1402.map_module.contact_page;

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
import com.beldario.appid1402.map_module.MarkersAdapter;

import java.util.HashMap;

/**
 * The places of one category (extra "url" = map id, all places without it) as a contact list,
 * nearest first; each row opens the place's contact page. The map tabs show the same places.
 */
public class ContactActivity extends BaseMapActivity {

	MarkersAdapter markersAdapter;
	String mapId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mapId = getIntent().getStringExtra("url");
		super.onCreate(savedInstanceState);
		easyTracker.send(MapBuilder.createEvent("contacts", "contact list", "loads", null).build());
	}

	@Override
	protected String getDefaultMapTrigger() {
		return "list";
	}

	@Override
	protected SparseArray<HashMap<String, String>> getMapItems() {
		mapItems = loadMarkersOfMap(mapId);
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
			actionBar.setTitle(getString(R.string.contact_activity_title));
		}
	}
}
