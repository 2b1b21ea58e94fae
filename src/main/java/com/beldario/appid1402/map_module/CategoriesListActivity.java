/*
 * Shows the category list: the layout is inflated into the inherited drawer, map ids and names are
 * read from the main database's map list, sorted by name, and the rows go to MapCategoryAdapter.
 */
package com.beldario.appid1402.map_module;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1402.R;
import com.beldario.appid1402.database.MapList;

import java.util.HashMap;

/**
 * The guide's categories (map_list) by name; a row opens its map (MapCategoryAdapter).
 */
public class CategoriesListActivity extends com.beldario.appid1402.helper.SubActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View content = inflater.inflate(R.layout.activity_categories_list, null, false);
		// Index 0 puts the content before any children the drawer already holds.
		mDrawer.addView(content, 0);

		easyTracker.send(MapBuilder.createEvent("categories", "list", "loads", null).build());

		// This starts empty, so the adapter still gets a list, with no rows, when the table does
		// not exist.
		SparseArray<HashMap<String, String>> categories = new SparseArray<HashMap<String, String>>();
		MapList mapList = new MapList(this, mainDbFileName);
		if (mapList.isTableExists()) {
			categories = mapList.select(new String[]{"map_id", "map_name"}, "map_name ASC");
		}
		// The database is closed whether or not the table existed; the list is built only from the
		// rows already returned.
		mapList.closeDatabase();

		ListView listView = (ListView) findViewById(R.id.categories_list_listview);
		listView.setAdapter(new MapCategoryAdapter(this, categories));
	}

	@Override
	public void setActionBarTitle() {
		ActionBar actionBar = getSupportActionBar();
		// getSupportActionBar returns null when the activity has no action bar, so the title is
		// set only if there is one.
		if (actionBar != null) {
			actionBar.setTitle(getString(R.string.categories_list_title));
		}
	}
}
