/*
 * Turns stored marker rows into values the map screens use. Coordinates are parsed from string
 * maps, and a map name is looked up from a marker's server id through two database tables. It also
 * builds an array of MarkerItem objects with distances in kilometres, ordered by the saved sort
 * type.
 */
package com.beldario.appid1402.map_module;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.util.SparseArray;

import com.beldario.appid1402.database.MapList;
import com.beldario.appid1402.database.MarkersTable;
import com.beldario.appid1402.helper.MyPreferencesManager;
import com.beldario.appid1402.helper.Settings;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

public class MapHelper {
	
	MyPreferencesManager preferences;
	
	public MapHelper(){
		
	}
	
	public MapHelper(MyPreferencesManager preferences){
		this.preferences = preferences;
	}

	/**
	 * Returns 0.0 when the map is null, the key is missing or the text is not a number, so a
	 * failed parse cannot be told apart from a real zero latitude.
	 */
	protected double parseLatitude(HashMap<String, String> markerItem) {
		if (markerItem != null) {
			String latitude = markerItem.get("latitude");
			if (latitude != null) {
				try {
					return Double.parseDouble(latitude);
				} catch (NumberFormatException e) {

				}
			}
		}
		return 0.0;
	}
	
	protected double parseLongitude(HashMap<String, String> markerItem) {
		if (markerItem != null) {
			String longitude = markerItem.get("longitude");
			if (longitude != null) {
				try {
					return Double.parseDouble(longitude);
				} catch (NumberFormatException e) {

				}
			}
		}
		return 0.0;
	}
	
	/**
	 * Returns the empty string unless the server id is non-empty and a marker row has it, that
	 * row's map_id is non-empty, and the map list table exists and holds that id.
	 */
	public String getMapNameByServerId(Context context, String server_id){
		String dbFileName = new Settings().getDbFileName(context);
    	String map_id;
    	String map_name = "";
    	MapList maplist; 
    	
    	MarkersTable markerTable = new MarkersTable(context, dbFileName);
    	if (server_id != null && (!server_id.equals(""))){
    		SparseArray<HashMap<String, String>> markers = markerTable.select(
    									new String[] { "map_id" }, 
    									"server_id=?",
    									new String[] { server_id }); 
    		
    		if (markers.size() > 0){
    			// SparseArray.get(0) looks up key 0, not the first position.
    			map_id = markers.get(0).get("map_id");
    			if (!map_id.equals("")) {
    				maplist = new MapList(context, dbFileName);
    				if (maplist.isTableExists()){
			    		SparseArray<HashMap<String, String>> maps = maplist.select(
	    								new String[] { "map_name" }, 
	    								"map_id=?",
	    								new String[] { map_id }, 
	    								null, null, null, null);		
			    		if (maps.size() > 0){
			    			map_name = maps.get(0).get("map_name");
			    		}
			    	}
    				// The map list database is opened and closed only inside this branch; the
    				// markers database is closed on every path.
    				maplist.closeDatabase();
    			}
		    	
		    }		    
    	}	    	
    	markerTable.closeDatabase();
		return map_name;
	}

	public MarkerItem[] sortByDistance(Location mylocation, SparseArray<HashMap<String, String>> markers) {
		// create map items and calculate distance to current position
		
		int sortMode = 0; 
		// Without a preferences manager the sort mode stays 0, which the list fragment saves for
		// sorting by distance.
		if (preferences != null) {
			sortMode = preferences
					.loadIntPreferences("maplist_sort_type");
			Log.d("MapHelper", "sortType = " + sortMode);
		}
		
		if (markers == null) {
			return null;
		}
		
		MarkerItem[] mapItems = new MarkerItem[markers.size()];
		Location itemLocation;

		// sortMode is set on the MarkerItem class, not per item, before the items are built and
		// sorted, so it applies to every MarkerItem.
		MarkerItem.sortMode = sortMode;
		for (int index = 0; index < markers.size(); index++) {

			HashMap<String, String> data = markers.get(index);
			itemLocation = new Location("itemLocation");
			// Unlike parseLatitude, a missing or non-numeric value throws here; the coordinate is
			// also narrowed to float precision.
			itemLocation.setLatitude(Float.valueOf(data.get("latitude"))
					.floatValue());
			itemLocation.setLongitude(Float.valueOf(data.get("longitude"))
					.floatValue());
			float distance = 0.0f;
			if (mylocation != null) {
				// distanceTo gives metres, so 2500 m becomes 2.5; with no current location every
				// distance stays 0.
				distance = mylocation.distanceTo(itemLocation) / 1000;
			}

			String recommendedStr = data.get("recommended");
			boolean recommended = false;
			if (recommendedStr != null) {
				// Only the exact string 1 marks an item as recommended.
				recommended = recommendedStr.equals("1");
			}
			mapItems[index] = new MarkerItem(data, distance, recommended);
		}
		// sort array in reverse natural order
		Arrays.sort(mapItems, Collections.reverseOrder());

		return mapItems;

	}
}
