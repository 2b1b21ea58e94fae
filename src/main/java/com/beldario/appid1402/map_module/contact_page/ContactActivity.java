package com.beldario.appid1402.map_module.contact_page;

import android.os.Bundle;
import android.util.SparseArray;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1402.R;
import com.beldario.appid1402.map_module.MarkersMapActivity;

import java.util.HashMap;

/**
 * The places of one category (extra "url" = map id, all places without it) as a contact list,
 * nearest first; each row opens the place's contact page. The map tabs show the same places.
 */
public class ContactActivity extends MarkersMapActivity {

	String mapId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// mapId is set before super.onCreate, so getMapItems already sees it if the base screen
		// loads its items during creation.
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
		// The result is also stored in mapItems, so the field matches what is returned.
		mapItems = loadMarkersOfMap(mapId);
		return mapItems;
	}

	@Override
	public void setActionBarTitle() {
		setActionBarTitle(R.string.contact_activity_title);
	}
}
