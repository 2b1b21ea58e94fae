/*
 * Shows map categories as a list titled from each entry's "map_name". Tapping a row behaves
 * differently by context. Inside an EasyMapActivity, the tap switches that activity to the chosen
 * map and reloads it in place. From any other context, it sends an analytics event and opens the
 * map through IntentChooser, but only if the entry has a name.
 */
package com.beldario.appid1402.map_module;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1402.R;
import com.beldario.appid1402.helper.IntentChooser;
import com.beldario.appid1402.map_module.easymap.EasyMapActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.HashMap;

public class MapCategoryAdapter extends BaseAdapter {
	Context context;
    SparseArray<HashMap<String, String>> results;
    TextView titleView;
	
	final String tag = "MarkersAdapter";

    public MapCategoryAdapter(Context context, SparseArray<HashMap<String, String>> results) {
        this.context = context;
        this.results = results;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }
    
    /**
     * Points the EasyMapActivity at the new id and sets its mapData to null before calling
     * loadMap. It is only called once the context is known to be an EasyMapActivity.
     */
    final void selectMap(String mapId) {
		Log.d(tag, "mapId = " + mapId);		
		EasyMapActivity activity = (EasyMapActivity) context;
		
		if (activity != null) {
			activity.mapId = mapId;
			activity.mapData = null;
			activity.loadMap();
		}
    }

    @Override
    public View getView(int i, View v, ViewGroup parent) {
    	Log.d(tag, "getView");
    	LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (v == null) {
            v = vi.inflate(R.layout.search_poi_categories_item, parent, false);
        }

		titleView = (TextView)v.findViewById(R.id.search_poi_categories_item_title); 
		
		// SparseArray.get looks up by key, not position, so the array must be keyed 0 to size-1
		// for each position to find its entry.
		final HashMap<String, String> map = results.get(i);
		final Object mapName = map.get("map_name");
		// Without a name the row shows no text rather than its recycled view's previous title.
		if (mapName != null) {
			titleView.setText(mapName.toString());
		} else {
			titleView.setText("");
		}
		
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String mapId = map.get("map_id");
				// The context type decides the action: switch maps in place, or open a new screen.
				if (context instanceof EasyMapActivity) {
					selectMap(mapId);
				} else {
					EasyTracker.getInstance(context).send(MapBuilder.createEvent("search_category", "button_press", map.get("map_name"), null).build());
					// A category without a name is tracked but opens nothing.
					if (mapName != null) {
						new IntentChooser(context, "map", mapId, mapName.toString());
					}
				}
			}
		});
		
        return v;
    }

}
