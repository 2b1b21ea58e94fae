/*
 * Lists address search results with each one's distance from the device's last known location.
 * Tapping a row saves that address as a new row in the user database and returns it to
 * SearchActivity. The constructor reads the location once, and getView uses it to build every row.
 * Each row's click listener inserts the point, resets the saved map position in preferences, and
 * finishes the activity with the coordinates as result extras. The context must be a
 * SearchActivity, because the listener casts it to one.
 */
package com.beldario.appid1402.map_module;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.appid1402.R;
import com.beldario.appid1402.database.DbManager;
import com.beldario.appid1402.database.UserTable;
import com.beldario.appid1402.helper.MyPreferencesManager;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class AddressSearchAdapter extends BaseAdapter {
	Context context;
    ArrayList<AddressResult> items;
    TextView titleView;
    TextView coordinateView;
    LinearLayout layout;
    String mapName;
    String mapId;
    Location userLocation;
    Location location;
    
    /**
     * The user location is read here once, so every row measures from the same point. If it is
     * null, no row shows a distance.
     */
    public AddressSearchAdapter(Context context, ArrayList<AddressResult> items, String mapName, String mapId, MyLocationManager locationManager) {
        this.items = items;
        this.context = context;
        this.mapName = mapName;
        this.mapId = mapId;
        MyLocationManager locationManagerUser = new MyLocationManager(this.context, null);
        userLocation = locationManagerUser.getLastLocation(); 
    }

    @Override
    public int getCount() {
        return items.size();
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
    	LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row view is reused as is; a new one is inflated only when none is passed in.
        if (v == null) {
            v = vi.inflate(R.layout.search_by_address_adapter, parent, false);
        }

        final AddressResult item = items.get(i);
        
        location = new Location("location");
		location.setLatitude(item.getLatitude());
		location.setLongitude(item.getLongitude());
        
		float distance = 0;
        if (userLocation != null) {
    		// distanceTo gives metres, so dividing by 1000 gives kilometres; for example, 2500 m
    		// becomes 2.5. A result that lands on exactly the user's position also gives 0 and
    		// shows no distance.
    		distance =  location.distanceTo(userLocation) / 1000;
        }

        titleView = (TextView)v.findViewById(R.id.search_by_address_adapter_title);
        titleView.setText(item.getAddress());
        coordinateView = (TextView)v.findViewById(R.id.search_by_address_adapter_coordinate);
        // Without a distance the row shows none, not that of its recycled view's previous row.
        if (distance != 0) {
        	// With a US or GB default locale, kilometres are divided by 1.609344 to give miles;
        	// for example, 2.5 km becomes about 1.55, shown with two decimals.
        	if (Locale.getDefault().getCountry().equals("US") || Locale.getDefault().getCountry().equals("GB")) {
				float d = (float) (distance / 1.609344);
        		coordinateView.setText(String.format("%.2f", d) + " " + context.getString(R.string.default_mills));
			} else {
	        	coordinateView.setText(String.format("%.2f", distance) + " " + context.getString(R.string.default_kilometers));
			}
        } else {
        	coordinateView.setText("");
        }
        
        layout = (LinearLayout)v.findViewById(R.id.search_by_address_adapter_layout);
        layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The row is inserted through a fresh UserTable, which is closed straight after
				// the insert.
				DbManager userDb = new UserTable(context);
				ContentValues cv = new ContentValues();

				Random random = new Random();
				// The id is a random int, so it can be negative. The same value goes back to the
				// caller as "search_server_id", which ties the result to the stored row.
				int serverId = random.nextInt();
				
				cv.put("server_id", serverId);
				// The name column takes the adapter's mapName, not the address; the address goes
				// in its own column.
				cv.put("name", mapName);
				cv.put("country", "");
				cv.put("city", "");
				cv.put("address", item.getAddress());
				cv.put("icon_url", "");
				cv.put("latitude", item.getLatitude());
				cv.put("longitude", item.getLongitude());
				cv.put("more_info_url", "");
				cv.put("favorite", 0);
				cv.put("user_point", 1);
				cv.put("description", "");
				
				userDb.insert(cv);
				userDb.closeDatabase();

				MyPreferencesManager pf = new MyPreferencesManager(context);
				// The stored last latitude, longitude and zoom are set to zero before the activity
				// closes.
				pf.saveFloatPreferences("last_latitude", 0);
				pf.saveFloatPreferences("last_longitude", 0);
				pf.saveIntPreferences("last_zoom", 0);
		    	
		    	// set all select results as intent extras  
				Intent intent = new Intent();
				intent.putExtra("latitude", item.getLatitude());
				intent.putExtra("longitude", item.getLongitude());
				intent.putExtra("name", item.getAddress());
				// The id is passed as a String, while the database holds it as an int.
				intent.putExtra("search_server_id", String.valueOf(serverId));
				
				// instantiate link to parent activity
				SearchActivity activity = (SearchActivity)context;
				// setResult comes before finish so the result is part of what the finishing
				// activity delivers.
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
				
			}
		});
		
        return v;
    }

}
