/*
 * Base screen for the map views. onCreate builds the helpers, reads the map trigger, server id and
 * centering flag from the intent, and loads the items through the subclass's getMapItems. It then
 * lets switchMapView put the matching fragment into the one container. The public fields hold
 * state that fragments and subclasses share: the items, the trigger, the selected marker, the
 * fragments and the helpers. The methods cover the info window, the circle controls, purchase
 * checks and the vector map download. MapController reloads the items off the main thread. A
 * receiver, registered on the first download, unzips the vector archive when its download
 * completes.
 */
package com.beldario.appid1402.map_module;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.beldario.appid1402.R;
import com.beldario.appid1402.billing.BillingHelper;
import com.beldario.appid1402.database.MarkersTable;
import com.beldario.appid1402.database.UserTable;
import com.beldario.appid1402.helper.ColorsManager;
import com.beldario.appid1402.helper.DownloadHelper;
import com.beldario.appid1402.helper.Helper;
import com.beldario.appid1402.helper.IntentChooser;
import com.beldario.appid1402.helper.SubActivity;
import com.beldario.appid1402.helper.UnZipHelper;
import com.beldario.appid1402.map_module.contact_page.ContactPageActivity;
import com.beldario.appid1402.map_module.route.AttractionsRouteMapActivity;
import com.beldario.appid1402.map_module.route.FavoriteRouteMapActivity;
import com.beldario.appid1402.map_module.route.RouteMapActivity;

import java.io.File;
import java.util.HashMap;

import org.osmdroid.util.GeoPoint;

/**
 * Base of the map screens: hosts the online map, the two offline maps and the marker list in one
 * container, switched by the "map_trigger" value ("online_map", "offline_map" or "list"), keeps the
 * items shown on them and the info window of the selected item.
 */
public abstract class BaseMapActivity extends SubActivity {

	final String logTag = "BaseMapActivity";

	/** Columns read for map items from the guide's markers table. */
	protected static final String[] MARKER_COLUMNS = new String[] {"id", "icon_url", "name",
			"latitude", "longitude", "more_info_url", "description", "favorite", "map_name",
			"map_id", "recommended", "user_point", "server_id", "address", "author"};

	/**
	 * Items of the current screen, set by loadMapItems and by MapController; getItemsCenter copes
	 * with null or empty.
	 */
	public SparseArray<HashMap<String, String>> mapItems;
	public String serverId;
	/**
	 * One of "online_map", "offline_map" or "list". onCreate replaces this default from the intent
	 * or from getDefaultMapTrigger, and TabClickListener changes it later.
	 */
	public String mapTrigger = "online_map";
	public boolean isNeedMapCenter = false;
	public boolean isRoutingShow = false;
	/**
	 * Cleared by hidePointInfo.
	 */
	public Marker selectedMarker;

	public MapFragment onlineMapFragment;
	public OfflineMapFragment offlineMapFragment;
	public RasterMapFragment rasterMapFragment;
	public MapListViewFragment listFragment;

	public ListView listView;
	public LinearLayout switcherLayout;
	public MapHelper mapListHelper;
	public MapController mapController;
	public MapDataLoader mapDataLoader;
	public DownloadHelper downloadHelper;
	public BillingHelper billingHelper;

	protected MyLocationManager locationManager;
	protected InfoWindowHelper infoWindowHelper;
	protected RelativeLayout infoWindowLayout;
	protected RelativeLayout mainLayout;
	protected CircleView topCircle;
	protected CircleSmallView bottomCircle;
	/**
	 * 16dp in pixels: the base bottom margin of the circles, to which setBottomMargin adds the
	 * offset.
	 */
	protected int circleMargin;

	Button onlineTab;
	Button offlineTab;
	Button listTab;
	/**
	 * Registered once by startOfflineDownload and unregistered in onDestroy; null means not
	 * registered.
	 */
	BroadcastReceiver vectorDownloadReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View content = inflater.inflate(getContentLayout(), null, false);
		mDrawer.addView(content, 0);

		mainLayout = (RelativeLayout) findViewById(R.id.base_map_main);
		switcherLayout = (LinearLayout) findViewById(R.id.base_map_switcher);
		topCircle = (CircleView) findViewById(R.id.base_map_top_circle);
		bottomCircle = (CircleSmallView) findViewById(R.id.base_map_bottom_circle);
		circleMargin = (int) new Helper(this).dipToPixel(16);

		mapListHelper = new MapHelper(myPreferencesManager);
		locationManager = new MyLocationManager(this, logTag);
		mapDataLoader = new MapDataLoader();
		mapController = new MapController();
		downloadHelper = new DownloadHelper(this);
		billingHelper = new BillingHelper(this, false);
		billingHelper.scheduleNetworkQuery();

		// An explicit trigger in the intent wins; otherwise the subclass's default decides.
		String trigger = getIntent().getStringExtra("map_trigger");
		if (trigger != null) {
			mapTrigger = trigger;
		} else {
			mapTrigger = getDefaultMapTrigger();
		}
		isNeedMapCenter = getIntent().getBooleanExtra("is_need_map_center", false);
		serverId = getIntent().getStringExtra("server_id");

		onlineTab = (Button) findViewById(R.id.base_map_tab_online);
		offlineTab = (Button) findViewById(R.id.base_map_tab_offline);
		listTab = (Button) findViewById(R.id.base_map_tab_list);
		onlineTab.setOnClickListener(new TabClickListener("online_map"));
		offlineTab.setOnClickListener(new TabClickListener("offline_map"));
		listTab.setOnClickListener(new TabClickListener("list"));

		topCircle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new IntentChooser(BaseMapActivity.this, "favorites", null, null);
			}
		});
		bottomCircle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new IntentChooser(BaseMapActivity.this, "route", null, null);
			}
		});

		// Items are read on the main thread before the first fragment is shown.
		loadMapItems();
		switchMapView();
	}

	/** The layout placed into the drawer's content; it must hold the ids of activity_base_map. */
	protected int getContentLayout() {
		return R.layout.activity_base_map;
	}

	/** The map shown when the intent names none. */
	protected String getDefaultMapTrigger() {
		return "online_map";
	}

	/** Shows the string titleId as the action bar's title. */
	protected void setActionBarTitle(int titleId) {
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(getString(titleId));
		}
	}

	/** mapItems sorted by the distance from location, nearest first; empty when there are none. */
	protected MarkerItem[] sortMapItemsByDistance(Location location) {
		// A null from the helper becomes an empty array, so callers can loop without a check.
		MarkerItem[] items = mapListHelper.sortByDistance(location, mapItems);
		if (items == null) {
			items = new MarkerItem[0];
		}
		return items;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only the list view gets this menu. switchMapView calls supportInvalidateOptionsMenu, so
		// this runs again after each switch.
		if (mapTrigger.equals("list")) {
			getMenuInflater().inflate(R.menu.base_map, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1001 is the request code BillingHelper uses for the purchase flow.
		if (requestCode == 1001 && data != null) {
			billingHelper.handleActivityResult(resultCode, data);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// highlightTab reads the title colour anew on each call.
		highlightTab(mapTrigger);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels a running background reload so its result is not applied after the pause.
		mapController.stop();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Disconnects the location client while the screen is not visible.
		if (locationManager != null) {
			locationManager.disconnectClient();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Nulling after unregistering keeps the rule that null means not registered.
		if (vectorDownloadReceiver != null) {
			unregisterReceiver(vectorDownloadReceiver);
			vectorDownloadReceiver = null;
		}
		// The billing service is unbound only when the helper holds one.
		if (billingHelper != null && billingHelper.service != null) {
			unbindService(billingHelper.serviceConnection);
		}
	}

	/*===================================== items ==========================================*/

	/**
	 * Reads the items this screen shows and keeps them in mapItems.
	 */
	protected abstract SparseArray<HashMap<String, String>> getMapItems();

	/**
	 * Sorts the items for the given location into the screen's list adapter and fills the circle
	 * buttons.
	 */
	protected abstract void handleLocation(Location location, CircleView circleView, CircleSmallView smallCircleView);

	protected abstract BaseAdapter getListAdapter();

	public void loadMapItems() {
		// Runs synchronously; MapController.loadMap does the same off the main thread.
		mapItems = getMapItems();
	}

	/**
	 * Called by the list fragment once its list exists: fills it for the current location.
	 */
	protected void setupMapView(Location location, CircleView circleView, CircleSmallView smallCircleView) {
		// Null circle views fall back to this activity's own circles.
		handleLocation(location, circleView != null ? circleView : topCircle,
				smallCircleView != null ? smallCircleView : bottomCircle);
		// The adapter is attached only when listView is set; handleLocation runs either way.
		if (listView != null && getListAdapter() != null) {
			listView.setAdapter(getListAdapter());
		}
	}

	/** Reads the markers of one map (map_list category) from the guide's database. */
	protected SparseArray<HashMap<String, String>> loadMarkersOfMap(String mapId) {
		MarkersTable table = new MarkersTable(this, mainDbFileName);
		SparseArray<HashMap<String, String>> items = new SparseArray<HashMap<String, String>>();
		if (table.isTableExists()) {
			// A null or empty map id reads every marker of the guide.
			if (mapId != null && !mapId.equals("")) {
				items = table.select(MARKER_COLUMNS, "map_id=?", new String[]{mapId});
			} else {
				items = table.select(MARKER_COLUMNS);
			}
		}
		// Closed whether or not the table existed.
		table.closeDatabase();
		return items;
	}

	/**
	 * One point by its server id: a marker of the guide, or else a point of the user's database.
	 */
	protected SparseArray<HashMap<String, String>> loadPointByServerId(String id) {
		SparseArray<HashMap<String, String>> items = new SparseArray<HashMap<String, String>>();
		MarkersTable table = new MarkersTable(this, mainDbFileName);
		if (table.isTableExists()) {
			items = table.select(MARKER_COLUMNS, "server_id=?", new String[]{id});
		}
		table.closeDatabase();
		// The user's table is searched only when the guide has no marker with that id.
		if (items.size() == 0) {
			UserTable userTable = new UserTable(this);
			items = userTable.select(UserTable.allUserColumns, "server_id=?", new String[]{id});
			userTable.closeDatabase();
		}
		return items;
	}

	/** The user's favourites and own points. */
	protected SparseArray<HashMap<String, String>> loadUserPoints() {
		UserTable userTable = new UserTable(this);
		// Rows flagged as favourite or as own point, newest id first.
		SparseArray<HashMap<String, String>> items = userTable.select(UserTable.allUserColumns,
				"favorite=? OR user_point=?", new String[]{"1", "1"}, "id DESC");
		userTable.closeDatabase();
		return items;
	}

	/**
	 * The centre of the given box; the altitude carries the zoom level that shows the whole box.
	 */
	public GeoPoint getBoundingCenter(double latitude1, double longitude1, double latitude2, double longitude2) {
		double centerLatitude = (latitude1 + latitude2) / 2;
		double centerLongitude = (longitude1 + longitude2) / 2;
		// span is the larger of the two side lengths, in degrees.
		double span = Math.max(Math.abs(latitude1 - latitude2), Math.abs(longitude1 - longitude2));
		int zoom;
		// Identical points give span 0 and the closest zoom, 16, without computing 360/0.
		if (span <= 0) {
			zoom = 16;
		} else {
			// zoom = floor(log2(360 / span)). Span 0.5 gives log2(720) ≈ 9.49, so 9. Span 0.001
			// gives ≈ 18.46, capped to 16. Span 200 gives ≈ 0.85, raised to 2.
			zoom = (int) Math.floor(Math.log(360 / span) / Math.log(2));
			if (zoom > 16) {
				zoom = 16;
			}
			if (zoom < 2) {
				zoom = 2;
			}
		}
		return new GeoPoint(centerLatitude, centerLongitude, (double) zoom);
	}

	/** The centre of all items, or of the saved map centre when there are none. */
	public GeoPoint getItemsCenter() {
		// With no items, the saved centre and the border zoom are used; missing centre prefs read
		// as 0.
		if (mapItems == null || mapItems.size() == 0) {
			return new GeoPoint(parseCenter("latitude_center"), parseCenter("longitude_center"), (double) getBorderZoomLevel());
		}
		// Starting from the opposite extremes lets the first item set all four bounds.
		double minLatitude = 90, maxLatitude = -90, minLongitude = 180, maxLongitude = -180;
		for (int i = 0; i < mapItems.size(); i++) {
			HashMap<String, String> item = mapItems.valueAt(i);
			double latitude = mapListHelper.parseLatitude(item);
			double longitude = mapListHelper.parseLongitude(item);
			minLatitude = Math.min(minLatitude, latitude);
			maxLatitude = Math.max(maxLatitude, latitude);
			minLongitude = Math.min(minLongitude, longitude);
			maxLongitude = Math.max(maxLongitude, longitude);
		}
		// Passes the minimum corner and then the maximum corner.
		return getBoundingCenter(minLatitude, minLongitude, maxLatitude, maxLongitude);
	}

	private double parseCenter(String key) {
		String value = myPreferencesManager.loadStringPreferences(key);
		// An empty preference means unset and reads as 0.
		if (value.equals("")) {
			return 0;
		}
		return Double.valueOf(value);
	}

	/** The zoom that shows the guide's whole region (pref "map_zoom", 12 when missing). */
	public int getBorderZoomLevel() {
		String zoom = myPreferencesManager.loadStringPreferences("map_zoom");
		if (zoom.equals("")) {
			return 12;
		}
		return Integer.valueOf(zoom);
	}

	/*===================================== map views ==========================================*/

	/**
	 * 1 = raster (mbtiles) map, 2 = vector map; the user's choice wins over the server's.
	 */
	public int getOfflineMapType() {
		int type = myPreferencesManager.loadIntPreferences("map_setting_type_user");
		// 0 means the user has not chosen; then server 0 gives raster (1) and any other server
		// value gives vector (2). Example: user 0 with server 3 gives 2; user 1 gives 1 whatever
		// the server holds.
		if (type == 0) {
			if (myPreferencesManager.loadIntPreferences("map_setting_type_server") == 0) {
				type = 1;
			} else {
				type = 2;
			}
		}
		return type;
	}

	/**
	 * Shows the fragment that mapTrigger and the offline map type ask for.
	 */
	public void switchMapView() {
		Fragment fragment;
		// Any open info window is closed before the view changes.
		hidePointInfo();
		if (mapTrigger.equals("list")) {
			// Each fragment is created once and reused on later switches.
			if (listFragment == null) {
				listFragment = new MapListViewFragment();
			}
			fragment = listFragment;
		} else if (mapTrigger.equals("offline_map")) {
			// Type 1 is raster; any other type shows the vector fragment.
			if (getOfflineMapType() == 1) {
				if (rasterMapFragment == null) {
					rasterMapFragment = new RasterMapFragment();
				}
				fragment = rasterMapFragment;
			} else {
				if (offlineMapFragment == null) {
					offlineMapFragment = new OfflineMapFragment();
				}
				fragment = offlineMapFragment;
			}
		} else {
			if (onlineMapFragment == null) {
				onlineMapFragment = new MapFragment();
			}
			fragment = onlineMapFragment;
		}
		easyTracker.send(MapBuilder.createEvent("map", "switch view", mapTrigger, null).build());
		// replace removes whichever fragment was in the container before.
		getSupportFragmentManager().beginTransaction().replace(R.id.base_map_container, fragment).commit();
		highlightTab(mapTrigger);
		// Rebuilds the menu so onCreateOptionsMenu can add or drop the list menu.
		supportInvalidateOptionsMenu();
	}

	public void highlightOfflineTab() {
		highlightTab("offline_map");
	}

	final void highlightTab(String trigger) {
		// One tab gets the title colour when trigger is one of the three values; any other value
		// leaves all three plain.
		int titleColor = new ColorsManager(this).getTitleColor();
		int plainColor = getResources().getColor(R.color.base_map_tab);
		onlineTab.setBackgroundColor(trigger.equals("online_map") ? titleColor : plainColor);
		offlineTab.setBackgroundColor(trigger.equals("offline_map") ? titleColor : plainColor);
		listTab.setBackgroundColor(trigger.equals("list") ? titleColor : plainColor);
	}

	/** Reloads the markers of whichever map view exists. */
	protected void reloadMapViews() {
		// isAdded limits reloads to the attached fragment; a fragment that was created but then
		// replaced is skipped.
		if (onlineMapFragment != null && onlineMapFragment.isAdded()) {
			onlineMapFragment.reloadMap();
		}
		if (offlineMapFragment != null && offlineMapFragment.isAdded()) {
			offlineMapFragment.reloadMap();
		}
		if (rasterMapFragment != null && rasterMapFragment.isAdded()) {
			rasterMapFragment.refreshOverlays();
		}
		if (listFragment != null && listFragment.isAdded()) {
			// The list is refilled through setupMapView for the last known location.
			setupMapView(mapDataLoader.getCurrentLocation(), topCircle, bottomCircle);
			listFragment.updateTip();
		}
	}

	/** Remembers the map view used while picking route points, for the route screen. */
	public void saveMapTriggerForRoute() {
		myPreferencesManager.saveStringPreferences("route_map_trigger", mapTrigger);
	}

	/*===================================== info window ==========================================*/

	/**
	 * Shows the info window of the selected item over the given map layout.
	 */
	protected void setupMapView(HashMap<String, String> pointData, RelativeLayout layout, View view, GoogleMap map) {
		// One helper per layout. When the layout changes, the old window view is removed from its
		// old layout before a new helper is made for the new one.
		if (infoWindowHelper == null || infoWindowLayout != layout) {
			if (infoWindowHelper != null && infoWindowLayout != null) {
				infoWindowLayout.removeView(infoWindowHelper.infoWindow);
			}
			infoWindowHelper = new InfoWindowHelper(this, layout, locationManager);
			infoWindowLayout = layout;
		}
		// The concrete subclass picks the window style: route day, favourite or attractions route,
		// or the plain item window.
		if (this instanceof RouteMapActivity) {
			infoWindowHelper.showRouteDay(pointData, layout, view, map, mapItems);
		} else if (this instanceof FavoriteRouteMapActivity || this instanceof AttractionsRouteMapActivity) {
			infoWindowHelper.showFavoriteRoute(pointData);
		} else {
			infoWindowHelper.showMapListItem(pointData, layout, view, map);
		}
		final View window = infoWindowHelper.infoWindow;
		// Posted so the height is read after the window is laid out; both circles are then lifted
		// above it.
		window.post(new Runnable() {
			@Override
			public void run() {
				setTopControlsOffset(window.getHeight());
				setBottomControlsOffset(window.getHeight());
			}
		});
	}

	/** What the screen shows when no item is selected. */
	protected void initMapContent() {
		hidePointInfo();
	}

	public void hidePointInfo() {
		if (infoWindowHelper != null) {
			infoWindowHelper.hideInfoWindow();
		}
		// resetControls makes both circles visible again, undoing hideCircleButtons.
		selectedMarker = null;
		resetControls();
	}

	public void openContactPage(HashMap<String, String> pointData) {
		easyTracker.send(MapBuilder.createEvent("map", "contact page", "open", null).build());
		Intent intent = new Intent(this, ContactPageActivity.class);
		intent.putExtra("server_id", pointData.get("server_id"));
		intent.putExtra("map_id", pointData.get("map_id"));
		intent.putExtra("user_point", pointData.get("user_point"));
		intent.putExtra("title", pointData.get("name"));
		// The whole item map goes along too; a HashMap is Serializable.
		intent.putExtra("marker", pointData);
		startActivity(intent);
	}

	/*===================================== controls ==========================================*/

	public void hideCircleButtons() {
		topCircle.setVisibility(View.GONE);
		bottomCircle.setVisibility(View.GONE);
	}

	public void setupTopCircleButton(int offset) {
		topCircle.setVisibility(View.VISIBLE);
		setTopControlsOffset(offset);
	}

	public void setupBottomCircleButton(int offset) {
		bottomCircle.setVisibility(View.VISIBLE);
		setBottomControlsOffset(offset);
	}

	public void resetControls() {
		// Guards calls made before onCreate finds the views; both circles are found together
		// there.
		if (topCircle != null) {
			topCircle.setVisibility(View.VISIBLE);
			bottomCircle.setVisibility(View.VISIBLE);
		}
	}

	public void setTopControlsOffset(int offset) {
		setBottomMargin(topCircle, offset);
	}

	public void setBottomControlsOffset(int offset) {
		setBottomMargin(bottomCircle, offset);
	}

	protected void setBottomMargin(View control, int offset) {
		if (control != null) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) control.getLayoutParams();
			// The margin is always rebuilt from circleMargin, so offsets don't add up across
			// calls: with circleMargin 32 px, an offset of 200 gives 232, and a later 0 gives 32.
			params.bottomMargin = circleMargin + offset;
			control.setLayoutParams(params);
		}
	}

	/*===================================== ads, purchase ==========================================*/

	public boolean shouldShowAds() {
		// Ads only when the ads flag is "1" and the user has no offline map access (0).
		return myPreferencesManager.loadStringPreferences("is_show_ads").equals("1")
				&& myPreferencesManager.loadIntPreferences("offline_map_access") == 0;
	}

	/**
	 * True while the offline map is paid and the user has no access to it.
	 */
	boolean isOfflineMapLocked() {
		String isPaid = myPreferencesManager.loadStringPreferences("is_offline_map_paid");
		// Empty or "0" means not paid. Example: paid "1" with access 0 is locked; access 1 unlocks
		// it.
		return !isPaid.equals("") && !isPaid.equals("0")
				&& myPreferencesManager.loadIntPreferences("offline_map_access") != 1;
	}

	/**
	 * A paid offline map asks for the purchase while the user has no access.
	 */
	public void showPurchaseDialog() {
		if (isOfflineMapLocked()) {
			billingHelper.showPurchaseDialog();
		}
	}

	public void restartApp() {
		Helper.restartActivity(this);
		finish();
	}

	/*===================================== offline (vector) map ==========================================*/

	String getOfflineMapName() {
		// The base name for the map folder and files is the stored name with ".zip" removed.
		return myPreferencesManager.loadStringPreferences("offline_map_name").replaceAll(".zip", "");
	}

	File getVectorMapFile() {
		String name = getOfflineMapName();
		// The map file lies in a folder named after the map plus "-gh".
		return new File(Environment.getExternalStorageDirectory() + "/mobotex/" + name + "-gh/", name + ".map");
	}

	File getVectorZipFile() {
		return new File(Environment.getExternalStorageDirectory() + "/mobotex/" + getOfflineMapName() + ".zip");
	}

	/**
	 * True while the download manager still works on the vector map archive.
	 */
	boolean isVectorDownloadRunning() {
		// 0 means no vector download was enqueued.
		long enqueue = downloadHelper.getEnqueue(DownloadHelper.VECTOR_MAP);
		if (enqueue == 0) {
			return false;
		}
		boolean running = false;
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(enqueue);
		Cursor cursor = downloadHelper.getDownloadManager().query(query);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
				// Pending and paused count as running; finished, failed or unknown ids do not.
				running = status == DownloadManager.STATUS_RUNNING
						|| status == DownloadManager.STATUS_PENDING
						|| status == DownloadManager.STATUS_PAUSED;
			}
			cursor.close();
		}
		return running;
	}

	/**
	 * Brings the vector map view in line with the files: the map when it is there, the download
	 * panel otherwise.
	 */
	public void checkOfflineMapState() {
		// Nothing to update until the vector fragment has built its views.
		if (offlineMapFragment == null || offlineMapFragment.rootView == null) {
			return;
		}
		File directory = new File(Environment.getExternalStorageDirectory() + "/mobotex/" + getOfflineMapName() + "-gh/");
		// Checked in order: with the file present, the map shows and the button deletes; with a
		// download running, the toolbar shows with cancel; otherwise a download is started.
		if (getVectorMapFile().exists()) {
			offlineMapFragment.downloadToolbar.setVisibility(View.GONE);
			if (offlineMapFragment.mapView != null) {
				offlineMapFragment.mapView.setVisibility(View.VISIBLE);
			}
			offlineMapFragment.downloadButton.setType("delete", 0);
			offlineMapFragment.downloadButton.setupClickAction(this, offlineMapFragment, directory, easyTracker, true);
		} else if (isVectorDownloadRunning()) {
			offlineMapFragment.downloadToolbar.setVisibility(View.VISIBLE);
			offlineMapFragment.downloadButton.setType("cancel", 0);
			offlineMapFragment.downloadButton.setupClickAction(this, offlineMapFragment, directory, easyTracker, true);
		} else {
			// a locked paid map offers no download: the purchase prompt is the way to it
			offlineMapFragment.downloadToolbar.setVisibility(isOfflineMapLocked() ? View.GONE : View.VISIBLE);
			offlineMapFragment.startDownload();
		}
	}

	public void startOfflineDownload() {
		// A locked paid map never starts a download.
		if (isOfflineMapLocked()) {
			return;
		}
		float size = 0;
		// An empty size preference is passed as 0.
		String sizeString = myPreferencesManager.loadStringPreferences("offline_map_file_size_v2");
		if (!sizeString.equals("")) {
			size = Float.parseFloat(sizeString);
		}
		// The vector archive is the "-v2" variant of the stored map URL.
		String url = myPreferencesManager.loadStringPreferences("offline_map_url").replace(".zip", "-v2.zip");
		easyTracker.send(MapBuilder.createEvent("map", "vector", "start download", null).build());

		// Registered at most once per activity, so repeated downloads don't add receivers.
		if (vectorDownloadReceiver == null) {
			vectorDownloadReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
					// Completions of other downloads are ignored.
					if (id == downloadHelper.getEnqueue(DownloadHelper.VECTOR_MAP)) {
						unzipOfflineMap();
					}
				}
			};
			registerReceiver(vectorDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		}
		downloadHelper.beginDownload(size, url, getOfflineMapName() + ".zip", DownloadHelper.VECTOR_MAP, true);
		if (offlineMapFragment != null && offlineMapFragment.downloadButton != null) {
			offlineMapFragment.showLoading();
		}
	}

	public void stopDownload() {
		easyTracker.send(MapBuilder.createEvent("map", "vector", "stop download", null).build());
		downloadHelper.stopDownload(DownloadHelper.VECTOR_MAP);
	}

	/**
	 * Unpacks a finished vector map archive where it lies (/mobotex/): the archive holds the "-gh"
	 * folder itself (<name>-gh/<name>.map and the graph in <name>-gh/<name>-gh/).
	 */
	public void unzipOfflineMap() {
		File zip = getVectorZipFile();
		// Unzips only an archive that exists and whose download is no longer running.
		if (zip.exists() && !isVectorDownloadRunning()) {
			Log.d(logTag, "unzip " + zip);
			// Without the vector fragment, unzipping runs with no progress views.
			if (offlineMapFragment != null) {
				new UnZipHelper().unzipFile(this, zip, offlineMapFragment.progressBar, offlineMapFragment.progressValue, easyTracker);
			} else {
				new UnZipHelper().unzipFile(this, zip, null, null, easyTracker);
			}
		}
	}

	/*===================================== nested ==========================================*/

	/**
	 * Reloads the items in the background and refills the list and the circle buttons.
	 */
	public class MapController {
		/**
		 * The running reload, or null; cleared when it finishes or is stopped.
		 */
		AsyncTask<Void, Void, SparseArray<HashMap<String, String>>> task;

		public void loadMap() {
			// A running reload is cancelled first, so only the latest result is applied.
			stop();
			task = new AsyncTask<Void, Void, SparseArray<HashMap<String, String>>>() {
				@Override
				protected SparseArray<HashMap<String, String>> doInBackground(Void... params) {
					// Runs on a worker thread here, so getMapItems must not touch views.
					return getMapItems();
				}

				@Override
				protected void onPostExecute(SparseArray<HashMap<String, String>> items) {
					// Back on the main thread, the items are replaced, the info window is closed,
					// and then the list and circles are refilled.
					mapItems = items;
					closeMarkerInfo();
					setupMapView(mapDataLoader.getCurrentLocation(), topCircle, bottomCircle);
					if (listFragment != null && listFragment.isAdded()) {
						listFragment.updateTip();
					}
					task = null;
				}
			};
			task.execute();
		}

		public void stop() {
			if (task != null) {
				// cancel(true) interrupts the worker, and a cancelled task never reaches
				// onPostExecute.
				task.cancel(true);
				task = null;
			}
		}

		public void closeMarkerInfo() {
			hidePointInfo();
		}
	}

	/**
	 * Gives the location the list distances are measured from.
	 */
	public class MapDataLoader {
		public Location getCurrentLocation() {
			if (locationManager == null) {
				return null;
			}
			return locationManager.getLastLocation();
		}
	}

	final class TabClickListener implements View.OnClickListener {
		final String trigger;

		TabClickListener(String trigger) {
			this.trigger = trigger;
		}

		@Override
		public void onClick(View v) {
			// Tapping the active tab does nothing, so its fragment is not replaced again.
			if (!mapTrigger.equals(trigger)) {
				mapTrigger = trigger;
				switchMapView();
			}
		}
	}
}
