package com.beldario.appid1402.map_module;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1402.MainActivity;
import com.beldario.appid1402.R;
import com.beldario.appid1402.helper.ColorsManager;
import com.beldario.appid1402.helper.Helper;
import com.beldario.appid1402.helper.MyPreferencesManager;
import com.beldario.appid1402.helper.SubActivity;
import com.beldario.appid1402.helper.TipTabActivity;

import java.util.logging.Logger;

/**
 * Define the search screen (the activity "SearchActivity").
 */
public class SearchActivity extends SubActivity {
	
	final String logTag = "SearchActivity";
	
	/**
	 * Selects the tab shown first; it must be exactly one of "POI", "address" or "coordinates", or
	 * showCurrentFragment shows nothing.
	 */
	String currentTab = "POI";
	String masterType = "";
	
	int titleColor;
	
	LinearLayout poiContainer;
	LinearLayout addressContainer;
	LinearLayout coordinatesContainer;
	
	TextView poiTab;
	TextView addressTab;
	TextView coordinatesTab;
	
	SearchPoiFragment poiFragment;
	public AddressSearchFragment addressFragment;
	CoordinatesSearchFragment coordinatesFragment;
	
	// Structure to handle the location updates.
	MyLocationManager locationManager;
	EasyTracker analyticsTracker;

	boolean backToMainMenu;

	FrameLayout fragmentContainer;
	
	MyPreferencesManager preferences;
	
	FragmentManager fragmentManager;
	
	// Event Logger.
	Logger logger = Helper.getMyLog(SearchActivity.class.getName());
	

	/**
	 * The selected tab's container turns white with opaque text, and the others take the title
	 * color with text at alpha 153 of 255 (about 60%).
	 */
	private void highlightPoiTab() {
		
		poiContainer.setBackgroundColor(Color.WHITE);
        addressContainer.setBackgroundColor(titleColor);
        coordinatesContainer.setBackgroundColor(titleColor);
        
        poiTab.setTextColor(Color.argb(255, 255, 255, 255));
        addressTab.setTextColor(Color.argb(153, 255, 255, 255));
        coordinatesTab.setTextColor(Color.argb(153, 255, 255, 255));
	}
	
	
	private void highlightCoordinatesTab() {
		
		poiContainer.setBackgroundColor(titleColor);
        addressContainer.setBackgroundColor(titleColor);
        coordinatesContainer.setBackgroundColor(Color.WHITE);
        
        poiTab.setTextColor(Color.argb(153, 255, 255, 255));
        addressTab.setTextColor(Color.argb(153, 255, 255, 255));
        coordinatesTab.setTextColor(Color.argb(255, 255, 255, 255));
	}
	
	
	private void highlightAddressTab() {
		
		poiContainer.setBackgroundColor(titleColor);
        addressContainer.setBackgroundColor(Color.WHITE);
        coordinatesContainer.setBackgroundColor(titleColor);
        
        poiTab.setTextColor(Color.argb(153, 255, 255, 255));
        addressTab.setTextColor(Color.argb(255, 255, 255, 255));
        coordinatesTab.setTextColor(Color.argb(153, 255, 255, 255));
	}
	
	
	/**
	 * Nothing here writes the preference, so the tip keeps showing on each start until another
	 * part of the app changes the stored value away from 0.
	 */
	private void showTipIfFirstTime() {
		
		// See if the tip was already shown for accessing the POI tab.  
		if (preferences.loadIntPreferences("tip_tab_key_search") == 0) {
			
			// Tip for accessing the POI tab has not been shown yet!
			
			Intent i = new Intent(this, TipTabActivity.class);
			
			// Point out to the tip that it is about the search tab.
			i.putExtra("tip_key", 1);
			
			// Show the tip.
			startActivity(i);
		}
	}
	
	
	/**
	 * The three highlight and replace branches must stay in step with the tab strings set in the
	 * click listeners.
	 */
	public void showCurrentFragment() {
		
		Log.d(logTag, "replaceFragment");
		
		// Remove current fragment view.
		fragmentContainer.removeAllViewsInLayout();

		if (currentTab.equals("POI")) {
			
			// Set the bottom containers to make it clear which fragment is being shown.
			highlightPoiTab();
			
			// Include the selected fragment into the current activity.
			fragmentManager.beginTransaction().replace(R.id.search_fragment_container, poiFragment).commit();
		}
		else if (currentTab.equals("address")) {
			
			// Set the bottom containers to make it clear which fragment is being shown.
			highlightAddressTab();
			
			// Include the selected fragment into the current activity.
			fragmentManager.beginTransaction().replace(R.id.search_fragment_container, addressFragment).commit();
		}
		else if (currentTab.equals("coordinates")) {
			
			// Set the bottom containers to make it clear which fragment is being shown.
			highlightCoordinatesTab();
			
			// Include the selected fragment into the current activity.
			fragmentManager.beginTransaction().replace(R.id.search_fragment_container, coordinatesFragment).commit();
		}
	}
	
	/**
	 * Each lookup can return null, for example when no view has focus, and each null case just
	 * leaves the keyboard alone.
	 */
	protected void showKeyboard(){
		InputMethodManager inputManager = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
		View v = getCurrentFocus();
		if(inputManager != null && v != null){
			inputManager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	protected void hideKeyboard(){
		InputMethodManager inputManager = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
		if(inputManager != null){
			View v = getCurrentFocus();
			if(v != null){
				IBinder binder = v.getWindowToken();
				if(binder != null)
					inputManager.hideSoftInputFromWindow(binder , 0);
			}
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		logger.info("SearchActivity start");
		
		// The layout must be set before loadLeftMenu and the findViewById calls that follow.
		setContentView(R.layout.search);
		super.loadLeftMenu();
		
		//tracking code here
		analyticsTracker = EasyTracker.getInstance(this);
		analyticsTracker.send(MapBuilder.createEvent("search", "loads counter", "loads", null).build());
		
		// Structure to handle the location updates.
		locationManager = new MyLocationManager(this, logTag);
        
		// Initialize the preferences object. 
		preferences = new MyPreferencesManager(this);
		
		// Create variable to preserve the fragment manager reference.
		fragmentManager = getSupportFragmentManager();
		
		// Get the frame that separates the common area from each tab.
		fragmentContainer = (FrameLayout) findViewById(R.id.search_fragment_container);
        
        // The tip starts as a separate activity, so this screen still finishes setting up
        // underneath it.
        showTipIfFirstTime();
		
		// The fields are always null on a fresh onCreate, so a new fragment is created each time.
		if (poiFragment == null) {
			
			poiFragment = new SearchPoiFragment();
		}
		
		if (addressFragment == null) {
			
			addressFragment = new AddressSearchFragment();
		}
		
		if (coordinatesFragment == null)
			coordinatesFragment = new CoordinatesSearchFragment();
        

		// Get the title color used for the tab backgrounds.
		titleColor = new ColorsManager(SearchActivity.this).getTitleColor();
        
		
        // Get the three bottom containers. 
        poiContainer = (LinearLayout) findViewById(R.id.search_switch_to_POI_container);
        addressContainer = (LinearLayout) findViewById(R.id.search_switch_to_address_container);
        coordinatesContainer = (LinearLayout) findViewById(R.id.search_switch_to_coordinates_container);
        
        
        // Get the three bottom textViews. 
        poiTab = (TextView) findViewById(R.id.search_switch_to_POI);
        poiTab.setBackgroundColor(titleColor);
        // The tab labels are upper-cased at runtime rather than stored that way in the resources.
        poiTab.setText(poiTab.getText().toString().toUpperCase());
        poiTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				Log.d(logTag, "showList= " + currentTab);
				
        		// A click on the tab already shown does nothing, which avoids a needless fragment
        		// transaction.
        		if (!currentTab.equals("POI")) {
        			
        			// Another tab is shown, switch to the POI tab.
        			currentTab = "POI";
        			
        			// Show the fragment of the POI tab.
        			showCurrentFragment();
        		}
			}
		});
        

        addressTab = (TextView) findViewById(R.id.search_switch_to_address);
        addressTab.setBackgroundColor(titleColor);
        addressTab.setText(addressTab.getText().toString().toUpperCase());
        addressTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
        		if (!currentTab.equals("address")) {
        			
        			// Another tab is shown, switch to the address tab.
        			currentTab = "address";
        			
        			// Show the fragment of the address tab.
        			showCurrentFragment();
        		}
			}
		}); 


        coordinatesTab = (TextView) findViewById(R.id.search_switch_to_coordinates);
        coordinatesTab.setBackgroundColor(titleColor);
        coordinatesTab.setText(coordinatesTab.getText().toString().toUpperCase());
        coordinatesTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
        		if (!currentTab.equals("coordinates")) {
        			
        			// Another tab is shown, switch to the coordinates tab.
        			currentTab = "coordinates";
        			
        			// Show the fragment of the coordinates tab.
        			showCurrentFragment();
        		}
			}
		}); 
                

        // Get the type of POIs that are supposed to be shown.
        masterType = getIntent().getStringExtra("master_type");
        
		// Defaults to false, which keeps the default back and home behavior.
		backToMainMenu = getIntent().getBooleanExtra("backToMainMenu", false);
        
        
		// Must run last, after the fragments, colors and tab views exist, since showing a tab uses
		// all of them.
		showCurrentFragment();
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
			
			// Without backToMainMenu, execution falls through into default on purpose.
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
	public void onStop() {
        super.onStop();
        
        // Only a disconnect is done here; nothing in this activity starts or stops the periodic
        // updates.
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
			
			ActionBar actionBar = getSupportActionBar();
			
			// Set the content of the title.
			if (actionBar != null) {

				actionBar.setTitle(
						getString(R.string.default_search)
						);
			}
		}
	}
}
