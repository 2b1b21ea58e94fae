/*
 * Lists the user's favourites and own points. Every user-table row flagged as either is read,
 * newest id first. MapHelper pairs those rows with the last known location from MyLocationManager
 * to build the MarkerItem array that MarkersAdapter shows. An empty-state text appears when the
 * array is empty.
 */
package com.beldario.appid1402.map_module;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1402.R;
import com.beldario.appid1402.database.UserTable;

import java.util.HashMap;

/**
 * Picks one of the user's favourites or own points; the row tapped goes back to the caller as
 * {latitude, longitude, name, search_server_id} (MarkersAdapter.onItemSelected).
 */
public class FavoriteListActivity extends com.beldario.appid1402.helper.SubActivity {

	MarkersAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View content = inflater.inflate(R.layout.activity_favorite_list, null, false);
		mDrawer.addView(content, 0);

		easyTracker.send(MapBuilder.createEvent("favorites", "pick", "loads", null).build());

		UserTable userTable = new UserTable(this);
		// Both placeholders bind "1", so a row matches if either flag is set. A row that is both a
		// favourite and an own point still comes back once.
		SparseArray<HashMap<String, String>> points = userTable.select(UserTable.allUserColumns,
				"favorite=? OR user_point=?", new String[]{"1", "1"}, "id DESC");
		// The database is closed before sorting; everything after this works on the returned rows.
		userTable.closeDatabase();

		// The row order given by "id DESC" is only the input here; the list shows the items in the
		// order of the array this call returns.
		MarkerItem[] items = new MapHelper(myPreferencesManager).sortByDistance(
				new MyLocationManager(this, "FavoriteListActivity").getLastLocation(), points);

		ListView listView = (ListView) findViewById(R.id.favorite_list_listview);
		TextView emptyView = (TextView) findViewById(R.id.favorite_list_empty);
		adapter = new MarkersAdapter(this, items, null, null);
		listView.setAdapter(adapter);
		// With zero items, the empty text shows. Otherwise GONE hides it and it takes no layout
		// space, which INVISIBLE would not do.
		emptyView.setVisibility(items.length == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setActionBarTitle() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(getString(R.string.favorite_list_title));
		}
	}
}
