package com.beldario.appid1402.map_module;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.BaseAdapter;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1402.MainActivity;
import com.beldario.appid1402.R;

import java.util.HashMap;

/**
 * Map of one category (extra "url" = map id) or of one point (extra "server_id"); with
 * "isNeedShowSearch" it opens the search at once and shows the point that comes back.
 */
public class MapActivity extends BaseMapActivity {

	static final int SEARCH_REQUEST = 5001;

	public MarkersAdapter markersAdapter;
	String mapId;
	boolean backToMainMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The items are read in super.onCreate, so the map id must be known before.
		mapId = getIntent().getStringExtra("url");
		backToMainMenu = getIntent().getBooleanExtra("backToMainMenu", false);

		super.onCreate(savedInstanceState);

		easyTracker.send(MapBuilder.createEvent("map", "map activity", "loads", null).build());

		if (savedInstanceState == null && getIntent().getBooleanExtra("isNeedShowSearch", false)) {
			Intent intent = new Intent(this, SearchActivity.class);
			// SearchActivity reads it: its Back and Home then lead to the home menu too.
			intent.putExtra("backToMainMenu", backToMainMenu);
			startActivityForResult(intent, SEARCH_REQUEST);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SEARCH_REQUEST && resultCode == RESULT_OK && data != null) {
			serverId = data.getStringExtra("search_server_id");
			isNeedMapCenter = true;
			loadMapItems();
			reloadMapViews();
		}
	}

	@Override
	protected SparseArray<HashMap<String, String>> getMapItems() {
		if (serverId != null && !serverId.equals("")) {
			mapItems = loadPointByServerId(serverId);
		} else {
			mapItems = loadMarkersOfMap(mapId);
		}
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
			actionBar.setTitle(getString(R.string.map_activity_title));
		}
	}

	private void openMainMenu() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && backToMainMenu) {
			openMainMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home && backToMainMenu) {
			openMainMenu();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
