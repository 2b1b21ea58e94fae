/*
 * Finds markers and map categories by name as the user types. Every text change calls search,
 * which runs a background task for a non-empty query, or for any query in "routing" mode. The task
 * reads up to 250 matching markers and sorts them by distance from the last known location.
 * Outside routing mode it also puts up to 2 matching categories first. Otherwise an empty query
 * shows the full category list through loadMapList. The hosting SearchActivity supplies the master
 * type, the database file name and the location manager.
 */
package com.beldario.appid1402.map_module;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldario.appid1402.R;
import com.beldario.appid1402.database.MainMenu;
import com.beldario.appid1402.database.MapList;
import com.beldario.appid1402.database.MarkersTable;
import com.beldario.appid1402.helper.ColorsManager;
import com.beldario.appid1402.helper.MyPreferencesManager;

import java.util.HashMap;

public class SearchPoiFragment extends Fragment {

	final String logTag = "SearchPoiFragment";
	SearchActivity activity;
	View rootView;

	EditText searchEditText;
	ListView listView;
	TextView hintView;
	ProgressBar loader;
	LinearLayout toolbar;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(logTag, "onAttach");
		// The host must be a SearchActivity; its masterType, mainDbFileName, locationManager and
		// hideKeyboard are used throughout.
		this.activity = (SearchActivity) activity;

	}

	com.google.analytics.tracking.android.EasyTracker analytics;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(logTag, "onCreateView");
		
		analytics = com.google.analytics.tracking.android.EasyTracker.getInstance( activity);
		analytics.send(com.google.analytics.tracking.android.MapBuilder.createEvent("search","poi search", "loads",null).build());

		// A root view from an earlier call is detached from its old parent first. If inflation
		// then throws, rootView keeps that earlier view, which is set up and returned again; on a
		// first call it stays null and the fragment has no view.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		}
		try {
			rootView = inflater
					.inflate(R.layout.search_poi, container, false);
		} catch (InflateException e) {

		}

		if (rootView != null) {
			searchEditText = (EditText) rootView
					.findViewById(R.id.search_poi_edit_text);

			searchEditText
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							// Done hides the keyboard and consumes the action, which needs the
							// activity to have a focused view. Other actions fall through to the
							// default handling.
							if (actionId == EditorInfo.IME_ACTION_DONE) { // Done button
								InputMethodManager imm = (InputMethodManager) activity
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(activity
										.getCurrentFocus().getWindowToken(), 0);
								return true;
							} else {
								return false;
							}
						}
					});

			searchEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

					// Each typed query sends two events: one when the text reaches 1 character and
					// one carrying the text when it reaches 4. Every change reruns the search,
					// deletions included.
					if (s.length() == 4) {
						analytics.send(com.google.analytics.tracking.android.MapBuilder.createEvent("search","poi search by name", s.toString(),null).build());
					}
					
					if (s.length() == 1) {
						analytics.send(com.google.analytics.tracking.android.MapBuilder.createEvent("search","poi search by name", "start search"  ,null).build());
					}
					
					search(s.toString());
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			listView = (ListView) rootView.findViewById(R.id.search_poi_listview);
			hintView = (TextView) rootView.findViewById(R.id.search_poi_hint);
			loader = (ProgressBar) rootView.findViewById(R.id.search_poi_loader);
			toolbar = (LinearLayout) rootView.findViewById(R.id.search_poi_toolbar);
			ColorsManager colorsManager = new ColorsManager(activity);
			toolbar.setBackgroundColor(colorsManager.getTitleColor());
			// Routing mode starts with a search over all markers; otherwise the screen opens on
			// the category list.
			if (activity.masterType != null && activity.masterType.equals("routing")){
				search("");
			} else {
				loadMapList();	
			}
		}

		return rootView;

	}
	
	final void search(String query){
		boolean emptyString = query.equals("");
		boolean routingAddresses = activity.masterType != null && activity.masterType.equals("routing");
		// Outside routing mode, an empty query loads the category list at once on the calling
		// thread instead of starting a task.
		if (emptyString && !routingAddresses){
			loadMapList();
		} else {
			
			final String finalQuery = query;
	
			AsyncTask<Void, Void, SparseArray<HashMap<String, String>>> asyncTask = new AsyncTask<Void, Void, SparseArray<HashMap<String, String>>>() {
	
				@Override
				protected void onPreExecute() {
					Log.d(logTag, "Loader is VISIBLE 1");
					loader.setVisibility(View.VISIBLE);
					Log.d(logTag, "Loader is VISIBLE 2");
				}
	
				@Override
				protected SparseArray<HashMap<String, String>> doInBackground(Void... params) {
	
					Log.d(logTag, "Start search");
					
					String newQuery = finalQuery.toLowerCase();
					if (newQuery.equals("")){
						newQuery = "";
					} else {
						// Two spellings are matched: the query lowercased, and the same text with
						// its first letter raised, so "hOTEL" searches "%hotel%" and "%Hotel%". An
						// empty query in routing mode yields "%%" twice, which matches every
						// non-null name.
						newQuery = newQuery.substring(0, 1).toUpperCase() + newQuery.substring(1);	
						Log.d(logTag, "newQuery= "+newQuery);
					}
					
					Log.d(logTag, "Start search markers");
					
					MarkersTable markerTable = new MarkersTable(activity, activity.mainDbFileName);
					
					SparseArray<HashMap<String, String>> cachedResult = markerTable.select(new String[]{"latitude","longitude","name","icon_url","server_id","more_info_url","favorite","id","map_id"}, "name LIKE ? OR name LIKE ?", 	new String[]{"%" + finalQuery.toLowerCase() + "%", "%" + newQuery + "%"}, null, null, null, "250");
					
					markerTable.closeDatabase();
					
					MyPreferencesManager preferencesManager = new MyPreferencesManager(activity);
					MapHelper mapHelper = new MapHelper(preferencesManager);
					
					Location userLocation = activity.locationManager.getLastLocation();         
					
					MarkerItem[] sortedResult = mapHelper.sortByDistance(userLocation, cachedResult);

					Log.d(logTag, "Start search categories");
					
					SparseArray<HashMap<String, String>> cachedCategoriesResult = new SparseArray<HashMap<String, String>>();
					
					MapList mapList = new MapList(activity, activity.mainDbFileName);

					// Categories are searched only when the table exists and the master type is not
					// "routing". Up to 2 category rows are returned.
					if (mapList.isTableExists() && (activity.masterType == null || !activity.masterType.equals("routing"))){
						cachedCategoriesResult = mapList.select(new String[]{"map_name","map_id"}, "map_name LIKE ? OR map_name LIKE ?", new String[]{"%" + finalQuery.toLowerCase() + "%", "%" + newQuery + "%"}, null,	null, null, "2");
					}
					mapList.closeDatabase();
					
					int categoriesCount = cachedCategoriesResult.size();
					
					// Matched categories keep keys 0 to count-1, and the markers follow in
					// distance order at key count+j, each with its distance added as a string; 2
					// categories and 3 markers give keys 0 to 4. Without category matches, the
					// markers are returned in query order and without a distance entry.
					if (categoriesCount>0){
						for (int j=0; j<sortedResult.length; j++){
							HashMap<String, String> element = sortedResult[j].info;
							element.put("distance", sortedResult[j].distance+"");
							cachedCategoriesResult.append(categoriesCount+j, element);
						}
					} else {
						cachedCategoriesResult = cachedResult;
					}
					
					return cachedCategoriesResult;
				}
	
				@Override
				protected void onPostExecute(SparseArray<HashMap<String, String>> result) {
	
					// The loader is hidden before the staleness check, so even a result that is
					// then discarded hides it.
					loader.setVisibility(View.GONE);
					
					// A search whose query is no longer the field's text leaves the list as it is.
					if (!finalQuery.equals(searchEditText.getText().toString()))
						return;
					
					Log.d(logTag, "result.size()= "+result.size());
					
					// When there are no matches, the list is cleared rather than left showing the
					// previous results.
					if (result.size() > 0){
						PoiSearchAdapter adapter = new PoiSearchAdapter(activity, result);
						listView.setAdapter(adapter);
						
					} else {
						
						listView.setAdapter(null);
						
					}
	
				}
			};
	
			// From API 11 on, execute() runs tasks one at a time, so the thread pool lets searches
			// run in parallel; only the one for the current text shows its result.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	        	asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
	    	else
	    		asyncTask.execute();
	
			// This is reached with an empty query only in routing mode. The category list shows at
			// once, and the all-markers task replaces it when it finishes, as long as the field is
			// still empty.
			if (query.equals("")) 
				loadMapList();
		}
	}
	
	/**
	 * Reads the whole category list on the calling thread. It uses map list rows ordered by
	 * map_name when that table exists, and otherwise the main menu rows of type "map" ordered by
	 * title.
	 */
	private void loadMapList(){
		MapList mapList = new MapList(activity, activity.mainDbFileName);
		boolean tableExist = mapList.isTableExists();
		if (tableExist){
			SparseArray<HashMap<String, String>> cachedResult = mapList.select(new String[]{"map_id","map_name"}, "map_name ASC");
			MapCategoryAdapter mca = new MapCategoryAdapter(activity, cachedResult);		
			mapList.closeDatabase();
			
			listView.setAdapter(mca);
		} else {
			MainMenu mm = new MainMenu(activity, activity.mainDbFileName);
		
			SparseArray<HashMap<String, String>> cachedResult = mm.select(new String[]{"title","button_id"}, "type=?", 	new String[]{"map"}, "title ASC" );
			SearchCategoryAdapter sca =  new SearchCategoryAdapter(activity, cachedResult);
		
			mm.closeDatabase();
			listView.setAdapter(sca);
		}
	}
	
	
	@Override
    public void onPause() {
        super.onPause();      
        // activity is assigned only in onAttach, hence the null check.
        if (activity != null) 
        	activity.hideKeyboard();
    }

}
