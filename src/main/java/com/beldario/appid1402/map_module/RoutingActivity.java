package com.beldario.appid1402.map_module;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1402.MainActivity;
import com.beldario.appid1402.R;
import com.beldario.appid1402.helper.ColorsManager;
import com.beldario.appid1402.helper.MyPreferencesManager;
import com.beldario.appid1402.helper.SubActivity;

import java.io.File;

/**
 * Define the routing screen (the activity "RoutingActivity").
 */
public class RoutingActivity extends SubActivity {
	
	final String logTag = "RoutingActivity";
	
	RadioButton footRadio;
	RadioButton carRadio;
	
	EasyTracker analyticsTracker;
	
	// Structure to handle the location updates.
	MyLocationManager locationManager;
	
	RoutingHelper routePlanner;
	
	boolean backToMainMenu;
	
	MyPreferencesManager preferences;
	
	TextView buyErrorText;
	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Log.d(logTag, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		
		// Request code 464 is the start-point pick, 741 the end-point pick; a canceled pick
		// (resultCode not RESULT_OK) leaves the previous point unchanged.
		if (requestCode == 464 && resultCode == RESULT_OK) {
			
			// Get the selected point (starting point).
			double lat = data.getDoubleExtra("latitude", 0);
			// A missing extra falls back to 0, so a result without coordinates sets the point to
			// 0,0.
			double lon = data.getDoubleExtra("longitude", 0);
			String name = data.getStringExtra("name");
			
			// Set the starting point.
			routePlanner.setStartPoint(lat, lon);
			
			// Set the displayed name of this point.
			routePlanner.setStartText(name);
		}
		
		// Checked separately rather than with else; the two request codes never match at once, so
		// at most one branch runs.
		if (requestCode == 741 && resultCode == RESULT_OK) {
			
			// Get the selected point (ending point).
			double lat = data.getDoubleExtra("latitude", 0);
			double lon = data.getDoubleExtra("longitude", 0);
			String name = data.getStringExtra("name");
			
			// Set the ending point.
			routePlanner.setEndPoint(lat, lon);
			
			// Set the displayed name of this point.
			routePlanner.setEndText(name);
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d(logTag, "onCreate");
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View local = inflater.inflate(R.layout.routing, null, false);

		// Include this tree into the menu layout and make it the default one.
		mDrawer.addView(local, 0);
		
		// Defaults to false, so without the extra, back and home keep their default behavior.
		backToMainMenu = getIntent().getBooleanExtra("backToMainMenu", false);
		
		// Get the tracker from Google Analytics.
		analyticsTracker = EasyTracker.getInstance(this);
		
		// Add the "loads counter" event.
		analyticsTracker.send(MapBuilder.createEvent("routing", "loads counter", "loads", null).build());
		
		// The view for the display of errors.
		buyErrorText = (TextView) RoutingActivity.this.findViewById(R.id.routing_buy_error);
		
		// Structure to handle the location updates.
		locationManager = new MyLocationManager(this, logTag);
		
		// Set the details of the "Get directions" frame.
        TextView getDirections = (TextView)findViewById(R.id.routing_title);
        getDirections.setText(getString(R.string.routing_get_directions) + " (" + getString(R.string.default_offline) + "):");

		// Customize the backgrounds so they match the app color scheme.
		int backgroundColor = new ColorsManager(this).getTitleColor();
		
		
		// Get the radio group bar (container).
		LinearLayout radioGroupBar = (LinearLayout) findViewById(R.id.routing_radioBar);

		// Get the name of the offline map. 
		preferences = new MyPreferencesManager(this);
		// The later replaceAll call runs on this result, so it must not be null.
		String mapName = preferences.loadStringPreferences("offline_map_name");
		
		// Remove the map extension.
		mapName = mapName.replaceAll(".zip", "");
		
		// Calculate the folder that is supposed to hold the data of this map. 
		File offlineMapFolder = new File(Environment.getExternalStorageDirectory(), "/mobotex/" + mapName + "-gh/" + mapName + "-gh/");
		
		// INVISIBLE still reserves the bar's space, so the layout does not shift when the routing
		// data is missing.
		if (offlineMapFolder.exists()) {
			
			// Make the "By foot"/"By car" radio buttons visible.
			radioGroupBar.setVisibility(View.VISIBLE);
		}
		else {
			
			// The routing data of this map was not found in the external storage.
			
			// Make the "By foot"/"By car" radio buttons invisible.
			radioGroupBar.setVisibility(View.INVISIBLE);
		}
		
		
		// Get the "by foot" radio button.
		footRadio = (RadioButton) findViewById(R.id.routing_foot_radio);
		
		// Add a listener to the foot radio button.
		footRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			// Only the newly checked button acts; the unchecked one gets no styling here, and
			// unchecking carRadio re-enters its listener, which then does nothing.
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// If the "By foot" radio button is enabled, change the color scheme of both buttons.
				if (buttonView.isChecked()) {

					// Uncheck the "by car" radio button.
					carRadio.setChecked(false);
					routePlanner.byCar = false;

					// Change the visuals of the footRadio.
					footRadio.setBackgroundColor(getResources().getColor(R.color.Lavender));
					
					// Change the visuals of the carRadio.
					carRadio.setBackgroundColor(getResources().getColor(R.color.White));
				}
			}
		});
		

		// Get the "by car" radio button.
		carRadio = (RadioButton) findViewById(R.id.routing_car_radio);
		
		// Add a listener to the car radio button.
		carRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			// carRadio is assigned before this listener can fire, because the foot listener runs
			// only on later user input.
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// If the "By car" radio button is enabled, change the color scheme of both buttons.
				if (buttonView.isChecked()) {
					
					// Uncheck the "by foot" radio button.
					footRadio.setChecked(false);
					routePlanner.byCar = true;
					
					// Change the visuals of the carRadio.
					carRadio.setBackgroundColor(getResources().getColor(R.color.Lavender));
					
					// Change the visuals of the footRadio.
					footRadio.setBackgroundColor(getResources().getColor(R.color.White));
				}
			}
		});
		
		
		
		
		// Set the "Get directions" button.
		
		// Initialize the starting address button.
		Button startPoint = (Button) findViewById(R.id.routing_start_point);
		
		// Set the background color of the button.
		startPoint.setBackgroundColor(backgroundColor);
        
		startPoint.setText(getString(R.string.routing_from));
		
		// Initialize the final address button.
        Button endPoint = (Button) findViewById(R.id.routing_end_point);
        
        endPoint.setText(getString(R.string.routing_to));
        
		// Set the background color of the button.
        endPoint.setBackgroundColor(backgroundColor);
        
        
		// Initialize the "Get directions" button.
        Button getRouteButton = (Button) findViewById(R.id.routing_generate_route);
        
        getRouteButton.setText(getString(R.string.routing_get_directions));
        
		// Set the background color of the button.
        getRouteButton.setBackgroundColor(backgroundColor);

        
        // Construct and initialize the structure that handles routing.
		routePlanner = new RoutingHelper(RoutingActivity.this, analyticsTracker, preferences, 
				locationManager.getLastLocation(), carRadio.isChecked(), startPoint, endPoint, getRouteButton);
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Return to the main menu on back button pressed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && backToMainMenu) {
			
			Intent i = new Intent(this, MainActivity.class);
			
			// Set the flag to clear all activities above the Main activity.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			// Run the "Main" activity.
			startActivity(i);
			
			// Do not follow default behavior.
			return true;
		}
		else
			return super.onKeyDown(keyCode, event);

	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
			
			// With backToMainMenu false, execution falls through into default on purpose.
			case android.R.id.home:
				
				// If this menu should return to the main menu.
				if (backToMainMenu) {
					
					Intent i = new Intent(this, MainActivity.class);

					// Set the flag to clear all activities above the Main activity.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
					// Run the "Main" activity.
					startActivity(i);

					// Do not follow default behavior.
					return true;
				}
				
			default:
				
				return super.onOptionsItemSelected(item);
		}
	}

	
	@Override
	public void onPause() {
		super.onPause();
		
		Log.d(logTag, "onPause");
		
		// Null checks guard against lifecycle calls arriving before onCreate assigned the location manager.
		if (locationManager != null) {
			
			// Stop the location updates through the location manager.
			locationManager.stopPeriodicUpdates();
		}
	}

	
	@Override
	public void onResume() {
		super.onResume();
		
		// Updates stop in onPause and restart here, so location is requested only while the screen
		// is visible.
		if (locationManager != null) {
			
			// Re-start the location updates through the location manager.
			locationManager.startPeriodicUpdates();
		}
	}

	
	@Override
	public void onStop() {
        super.onStop();
        
        // The client is disconnected on every stop; resuming afterwards relies on
        // startPeriodicUpdates working with a disconnected client.
        if (locationManager != null) {
        	
            // After disconnect() is called, the client is considered "dead".
            locationManager.disconnectClient();
        }
    }
	
	
	// Set the title of the ActionBar.
	@Override
	public void setActionBarTitle() {
		
		// Check if there is no specific title for this activity.
		if (getIntent().getStringExtra("title") == null) {
			
			// The title changes only when the intent gives none, so a caller-provided title is
			// left in place.
			ActionBar actionBar = getSupportActionBar();
			
			// Set the content of the title.
			if (actionBar != null) {

				actionBar.setTitle(
						getString(R.string.routing_get_directions)
						);
			}
		}
	}
	
}
