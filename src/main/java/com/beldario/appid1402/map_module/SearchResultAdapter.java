/*
 * Lists search results with each one's distance from the device's last location, which is read
 * once when the adapter is built. A tap returns the row's coordinates, name and server id to
 * SearchActivity, zeroes the saved map position and finishes the activity. Unlike the address
 * adapter, it writes nothing to the database. Each entry must hold numeric "latitude" and
 * "longitude" strings.
 */
package com.beldario.appid1402.map_module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.location.Location;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.appid1402.R;
import com.beldario.appid1402.helper.MyPreferencesManager;

import java.util.HashMap;
import java.util.Locale;

public class SearchResultAdapter extends BaseAdapter {
	Context context;
    SparseArray<HashMap<String, String>> results;
    TextView titleView;
    TextView coordinateView;
    LinearLayout layout;
    Location userLocation;
    Location location;
    /**
     * A field, so it keeps its value between getView calls. When the constructor got no location,
     * it is never reassigned and stays 0, so no row shows a distance.
     */
    float distanceKm;
    StateListDrawable backgroundState;
    ShapeDrawable normalDrawable;
    ShapeDrawable pressedDrawable;
    ShapeDrawable focusedDrawable;

    public SearchResultAdapter(Context context, SparseArray<HashMap<String, String>> results, MyLocationManager locationManagerUser) {
        this.results = results;
        this.context = context;
        // The location is taken once. A null result disables distances for the adapter's lifetime.
        userLocation = locationManagerUser.getLastLocation();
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

    @Override
    public View getView(int i, View v, ViewGroup parent) {
    	float metersInKilometer = 1000;
		
    	LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (v == null) {
            // This uses the same row layout as AddressSearchAdapter, so the view ids below match
            // it.
            v = vi.inflate(R.layout.search_by_address_adapter, parent, false);
        }
        
        // The background is rebuilt per row. The empty state set is added last because
        // StateListDrawable takes the first match and the empty set matches any state.
        backgroundState = new StateListDrawable();
		pressedDrawable = new ShapeDrawable( new RectShape());
		pressedDrawable.getPaint().setColor(context.getResources().getColor(R.color.Lavender));
		backgroundState.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
		focusedDrawable = new ShapeDrawable(new RectShape());
		focusedDrawable.getPaint().setColor(context.getResources().getColor(R.color.Lavender));
		backgroundState.addState(new int[] { android.R.attr.state_focused }, focusedDrawable);
		normalDrawable = new ShapeDrawable(new RectShape());
		normalDrawable.getPaint().setColor(Color.WHITE);
		backgroundState.addState(new int[0], normalDrawable);
		v.setBackgroundDrawable(backgroundState);

		// A keyed lookup, so the keys must run from 0 to size-1. A missing entry or coordinate
		// makes the lines below throw.
		final HashMap<String, String> map = results.get(i);

		final double latitude = Double.valueOf(map.get("latitude"));
		final double longitude = Double.valueOf(map.get("longitude"));
        
        coordinateView = (TextView)v.findViewById(R.id.search_by_address_adapter_coordinate);
        
        location = new Location("location");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
        
        if (userLocation != null) {
    		distanceKm =  location.distanceTo(userLocation);
    		// Metres to kilometres; for example, 1500 m gives 1.5 km.
    		distanceKm = distanceKm / metersInKilometer;
        }
        
        if (distanceKm != 0) {
        	// With a US or GB default locale, 1.5 km is shown as 1.5/1.609344 ≈ "0.93" miles;
        	// otherwise as "1.50" km.
        	if (Locale.getDefault().getCountry().equals("US") || Locale.getDefault().getCountry().equals("GB")) {
				float d = (float) (distanceKm / 1.609344);
        		coordinateView.setText(String.format("%.2f", d) + " " + context.getString(R.string.default_mills));
			} else {
	        	coordinateView.setText(String.format("%.2f", distanceKm) + " " + context.getString(R.string.default_kilometers));
			}
        }

        titleView = (TextView)v.findViewById(R.id.search_by_address_adapter_title);
        // A missing "name" gives the title null text.
        titleView.setText(map.get("name"));
        
        layout = (LinearLayout)v.findViewById(R.id.search_by_address_adapter_layout);
        layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// set all select results as intent extras  
				Intent intent = new Intent();
				intent.putExtra("latitude", latitude);
				intent.putExtra("longitude", longitude);
		    	intent.putExtra("name", map.get("name"));
		    	// The server id is passed on as the stored string.
		    	intent.putExtra("search_server_id", map.get("server_id"));
		    	
				// instantiate link to parent activity
				SearchActivity activity = (SearchActivity)context;
				// setResult is called before finish so the caller receives these extras.
				activity.setResult(Activity.RESULT_OK, intent);

				MyPreferencesManager pf = new MyPreferencesManager(context);
				pf.saveFloatPreferences("last_latitude", 0);
				pf.saveFloatPreferences("last_longitude", 0);
				// The stored last latitude, longitude and zoom are zeroed before the activity
				// closes.
				pf.saveIntPreferences("last_zoom", 0);
		    	
				activity.finish();
			}
		});
		
        return v;
    }

}
