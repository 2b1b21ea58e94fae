/*
 * Builds and drives an info panel pinned to the bottom of a map screen. The constructor picks one
 * of three layouts by the host activity's type and adds the panel to the given layout, hidden.
 * Each show method stores the tapped point's string map in pointData, makes the panel visible,
 * fills its views and wires click listeners. showMapListItem offers favorite, share and routing
 * actions, and routing may switch to the offline map and poll a background thread until the
 * offline graph is ready. showFavoriteRoute hands a point back to the calling screen, and
 * showRouteDay reorders or deletes a route day's points through routeOrder, writing my_order to
 * the route points table and refreshing the maps.
 */
package com.beldario.appid1402.map_module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.squareup.picasso.Picasso;
import com.beldario.appid1402.R;
import com.beldario.appid1402.database.RoutePointsTable;
import com.beldario.appid1402.database.RouteTable;
import com.beldario.appid1402.helper.ColorsManager;
import com.beldario.appid1402.helper.Helper;
import com.beldario.appid1402.helper.MyPreferencesManager;
import com.beldario.appid1402.helper.Settings;
import com.beldario.appid1402.map_module.contact_page.RouteContactActivity;
import com.beldario.appid1402.map_module.easymap.EasyMapActivity;
import com.beldario.appid1402.map_module.route.AttractionsRouteMapActivity;
import com.beldario.appid1402.map_module.route.FavoriteRouteMapActivity;
import com.beldario.appid1402.map_module.route.RouteMapActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.mapsforge.map.android.view.MapView;

public class InfoWindowHelper {
	final String logTag = "InfoWindowHelper";
	/**
	 * Host screen whose public fields (mapTrigger, offlineMapFragment, rasterMapFragment,
	 * onlineMapFragment) this helper reads and writes directly.
	 */
	BaseMapActivity mapActivity;
	public View infoWindow;
	/**
	 * Point most recently shown, keyed by strings such as latitude, longitude, server_id, name and
	 * icon_url; the routing thread reads its coordinates as the destination.
	 */
	HashMap<String, String> pointData;
	MyLocationManager locationManager;
	/**
	 * Last known position; a value of 0 means no fix, and these fields keep an earlier fix across
	 * routing calls.
	 */
	double myLatitude = 0;
	double myLongitude = 0;
	
	/**
	 * The inflated view has no parent, so its size and position come only from
	 * relativeLayoutParams: full width, height wrapped to content, aligned to the parent's bottom.
	 */
	public InfoWindowHelper(BaseMapActivity mapActivity, RelativeLayout mainLayout, MyLocationManager locationManager) {
		this.mapActivity = mapActivity;
		this.locationManager = locationManager;
		
		LayoutInflater inflater = (LayoutInflater) this.mapActivity
                .getSystemService(this.mapActivity.LAYOUT_INFLATER_SERVICE);
		
		if(this.mapActivity instanceof RouteMapActivity) {
			infoWindow = inflater.inflate(R.layout.route_day_item_infowindow, null);
		} else if (this.mapActivity instanceof FavoriteRouteMapActivity || this.mapActivity instanceof AttractionsRouteMapActivity) {
			infoWindow = inflater.inflate(R.layout.favorite_route_infowindow, null);
		} else {
			infoWindow = inflater.inflate(R.layout.infowindow, null);
		}
		
		// Must be set here, because showMapListItem and showFavoriteRoute send analytics events
		// through it on every call.
		tracker = EasyTracker.getInstance(this.mapActivity);
		
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		// On the easy map, when ads are shown and a banner number is stored, the panel is raised
		// by a 50 dp bottom margin.
		if(this.mapActivity instanceof EasyMapActivity) {
			String bannerNumber = this.mapActivity.myPreferencesManager.loadStringPreferences("admob_number_banner");
			if(this.mapActivity.shouldShowAds() && bannerNumber.equals("") == false) {
				Helper helper = new Helper(this.mapActivity);
				relativeLayoutParams.setMargins(0, 0, 0, (int) helper.dipToPixel(50));
			}
		}
		
		mainLayout.addView(infoWindow, relativeLayoutParams);
		
		// Starts hidden; every show method calls showInfoWindow before it fills the views.
		infoWindow.setVisibility(View.GONE);
	}
	
	public void showInfoWindow(){
		if(infoWindow != null) {
			infoWindow.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Only hides the panel; its texts and listeners stay until the next show call replaces them.
	 */
	public void hideInfoWindow(){
		Log.d(logTag, "Info window status = " + infoWindow);
		if(infoWindow != null) {
			infoWindow.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Every event sent through it uses category "map" and action "info window", with the label
	 * naming the user action.
	 */
	EasyTracker tracker;
	/**
	 * Fills the list-item panel for one point. The view and map arguments go only to
	 * FavoriteHelper's click listener. Each listener captures this call's pointData, so a tap acts
	 * on the point shown when that listener was set.
	 */
	public void showMapListItem (HashMap<String, String> pointData, RelativeLayout mainLayout, View view, GoogleMap map) {		
		this.pointData = pointData;
		
		showInfoWindow();
		
		tracker.send(MapBuilder.createEvent("map", "info window", "loads", null).build());
		
		// Captured by the routing listener and passed to routeWithCurrentLocation, which stores
		// the chosen map type through it.
		MyPreferencesManager mpm = new MyPreferencesManager(mapActivity);
		
		ImageView mapListIcon = (ImageView) infoWindow.findViewById(R.id.map_list_icon);
		LinearLayout infowindowControl = (LinearLayout) infoWindow.findViewById(R.id.infowindow_control);
		TextView mapListTitle = (TextView) infoWindow.findViewById(R.id.map_list_title);
		TextView mapListAddress = (TextView) infoWindow.findViewById(R.id.map_list_address);
		ImageView mapListFavorite = (ImageView) infoWindow.findViewById(R.id.map_list_favorite);
		ImageView mapListShare = (ImageView) infoWindow.findViewById(R.id.map_list_share);
		ImageView mapListRouting = (ImageView) infoWindow.findViewById(R.id.map_list_routing);
		RelativeLayout mapListItemLayout = (RelativeLayout) infoWindow.findViewById(R.id.map_list_item_layout);
		
		// On the favorite-route screen a tap returns the point to the caller as latitude and
		// longitude Floats plus search_server_id, then closes; anywhere else it opens the point's
		// contact page. The point must hold parseable latitude and longitude strings for the first
		// case.
		mapListItemLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(mapActivity instanceof FavoriteRouteMapActivity) {
					Intent result = new Intent();

					result.putExtra("latitude", Float.valueOf(pointData.get("latitude")));
					result.putExtra("longitude", Float.valueOf(pointData.get("longitude")));
					result.putExtra("search_server_id", pointData.get("server_id"));
					
					mapActivity.setResult(Activity.RESULT_OK, result);
					mapActivity.finish();
				} else {
					tracker.send(MapBuilder.createEvent("map", "info window", "open details press", null).build());
					mapActivity.openContactPage(pointData);
				}
			}
		});
		
		LinearLayout infowindowSeparator = (LinearLayout) infoWindow.findViewById(R.id.infowindow_separator);
		
		// On the favorite-route screen the control row and its separator are hidden, so tapping
		// the body is the only action left.
		if(mapActivity instanceof FavoriteRouteMapActivity) {
			infowindowControl.setVisibility(View.GONE);
			infowindowSeparator.setVisibility(View.GONE);
		} else {
			infowindowControl.setVisibility(View.VISIBLE);
			infowindowSeparator.setVisibility(View.VISIBLE);
		}
		
		String serverId = pointData.get("server_id");
		
		// FavoriteHelper sets the icon for this server id and attaches the toggle listener; view
		// and map are passed through so it can work on the current map.
		FavoriteHelper favoriteHelper = new FavoriteHelper(this.mapActivity);
		favoriteHelper.setFavoriteIcon(serverId, mapListFavorite, null, null);
		favoriteHelper.setFavoriteClickListener(mapListFavorite, pointData, view, map);
		
		String mapSettingType = new MapHelper().getMapNameByServerId(this.mapActivity, serverId);
		
		TextView mapListType = (TextView) infoWindow.findViewById(R.id.map_list_type);
		// findViewById returns null when the inflated layout has no map_list_type view, so the map
		// name is shown only in layouts that have one.
		if(mapListType != null) {
			mapListType.setText(mapSettingType);
		}
		
		// Shares plain text made of the name and raw coordinates, e.g. "Museum (55.75, 37.61)".
		mapListShare.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				tracker.send(MapBuilder.createEvent("map", "info window", "share press", null).build());
				
				Intent sendIntent = new Intent();
			    sendIntent.setAction(Intent.ACTION_SEND);
			    sendIntent.putExtra(Intent.EXTRA_TEXT, pointData.get("name") + " (" + pointData.get("latitude") + ", " + pointData.get("longitude") + ")");
			    sendIntent.setType("text/plain");
			    
			    mapActivity.startActivity(sendIntent);
			}
		});
		
		mapListRouting.setOnClickListener(new View.OnClickListener() {
			// This keeps the selected dialog item. It is reset to 0 when a dialog opens, so it
			// matches the preselected item 0 even after a dialog was cancelled.
			int choice = 0;
			@Override
			public void onClick(View v) {
				
				tracker.send(MapBuilder.createEvent("map", "info window", "routing press", null).build());
				
				// The offline routing data is looked for next to the offline map: a stored name
				// such as "city.zip" becomes "city", giving a city-gh folder nested in another
				// city-gh folder under external storage.
				String offlineMapName = mpm.loadStringPreferences("offline_map_name").replaceAll(".zip", "");
				
				File ghFolder = new File(Environment.getExternalStorageDirectory(), "/mobotex/" + offlineMapName + "-gh/" + offlineMapName + "-gh/");
				
				// Without that folder the route is made by car without asking; with it, a dialog
				// offers foot (item 0, preselected) or car.
				if(!ghFolder.exists()) {
					routeWithCurrentLocation(mpm, "car");
				} else {
				
					AlertDialog.Builder b = new AlertDialog.Builder(mapActivity);
					choice = 0;
					
					String[] routeBy = new String[]{
							mapActivity.getString(R.string.default_by_foot),
							mapActivity.getString(R.string.default_by_car)                   
                    };
					
					b.setSingleChoiceItems(routeBy, 0, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.d(logTag, "i= " + which);
							// which is the index into routeBy, so 0 means foot and 1 means car.
							choice = which;
						}
					});
					b.setPositiveButton(mapActivity.getString(R.string.default_ok), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Choice 0 maps to "foot" and any other value to "car".
							if(choice == 0) {
								routeWithCurrentLocation(mpm, "foot");
								choice = 0;
							} else {
								routeWithCurrentLocation(mpm, "car");
								choice = 0;
							}
						}
					});
					b.setNegativeButton(mapActivity.getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
					
					b.show();
				}
			}
		});
		
		String iconUrl = this.pointData.get("icon_url");
		
		// A missing or empty icon URL falls back to the small no-image drawable.
		if(iconUrl != null && iconUrl.equals("") == false) {
			Picasso.with(mapActivity).load(pointData.get("icon_url")).into(mapListIcon);
		} else {
			Picasso.with(mapActivity).load(R.drawable.ic_noimage_small).into(mapListIcon);
		}
		
		Object mapListTitleObject = pointData.get("name");
		
		// The title changes only when the point has a name, so a nameless point leaves the
		// previous point's title in place.
		if(mapListTitleObject != null) {
			mapListTitle.setText(mapListTitleObject.toString());
		}
						
		// Shows the raw coordinate strings, e.g. "55.75, 37.61"; string concatenation prints a
		// missing value as "null".
		mapListAddress.setText(pointData.get("latitude") + ", " + pointData.get("longitude"));
	}
	
	/**
	 * Gets the current fix, makes sure an offline map is in view, then asks the offline fragment
	 * to load the routing graph for routeBy ("foot" or "car") and routes from the fix to
	 * pointData's coordinates.
	 */
	private void routeWithCurrentLocation(MyPreferencesManager mpm, String routeBy) {
		
		Log.d(logTag, "myLocationManager= " + locationManager);
		Log.d(logTag, "myLocationManager.getLocation()= " + locationManager.getLastLocation());
		
		if(locationManager != null && locationManager.getLastLocation() != null) {
			Log.d(logTag, "Получим текущие координаты");
			myLatitude = locationManager.getLastLocation().getLatitude();
			myLongitude = locationManager.getLastLocation().getLongitude();
		}
		
		// A coordinate of exactly 0 is treated as "no fix", and no route is made. myLatitude and
		// myLongitude are fields, so a fix from an earlier call is reused when there is no current
		// location.
		if(myLatitude == 0 || myLongitude == 0) {
			Toast.makeText(this.mapActivity, mapActivity.getString(R.string.map_my_position_not_found), Toast.LENGTH_SHORT).show();
			return;
		} else {
			// Coming from the online map, the offline tab is highlighted, mapTrigger becomes
			// "offline_map", map type 2 is stored and the view is switched; already offline, only
			// a stored type of 1 is changed to 2 and switched.
			if(mapActivity.mapTrigger.equals("online_map")) {
				
				mapActivity.highlightOfflineTab();
				
				mapActivity.mapTrigger = "offline_map";
				
				mpm.saveIntPreferences("map_setting_type_user", 2);
				mapActivity.switchMapView();
			} else {
				int mapSettingTypeChecked = mapActivity.getOfflineMapType();

				if(mapSettingTypeChecked == 1) {					
					mpm.saveIntPreferences("map_setting_type_user", 2);
					mapActivity.switchMapView();
				}
			}
		}
		
		// No route is requested when the host has no offline map fragment.
		if(mapActivity.offlineMapFragment != null) {
			mapActivity.offlineMapFragment.loadGraph(routeBy);
			
			// waits up to six seconds for offline routing to become ready, then builds the route
			new Thread() {
				int tries = 0;
				@Override
				public void run() {
					// This polls once a second for up to six tries, about six seconds.
					// routeBetween is then called even if routing is still not ready.
					while(!mapActivity.offlineMapFragment.isGraphReady() && tries < 6) {
						tries++;
						try {
							sleep(1000);
						} catch (InterruptedException e) {
						}
						Log.d(logTag, "x= " + tries);
					}
					
					// Both destination strings go through Double.valueOf, so pointData must still
					// hold numeric latitude and longitude here.
					mapActivity.offlineMapFragment.routeBetween(myLatitude, myLongitude, Double.valueOf(pointData.get("latitude")), Double.valueOf(pointData.get("longitude")));
				}
			}.start();	
		}
	}
	
	/**
	 * Fills the favorite-route panel: the add button shows whether the point's server id already
	 * belongs to a route, and both buttons take the title color from ColorsManager.
	 */
	public void showFavoriteRoute(HashMap<String, String> pointData)  {
		this.pointData = pointData;
		
		showInfoWindow();
		
		ColorsManager colorsManager = new ColorsManager(this.mapActivity);
		int titleColor = colorsManager.getTitleColor();
		
		tracker.send(MapBuilder.createEvent("map", "info window", "loads", null).build());
		
		ImageView favoriteRouteIcon = (ImageView) infoWindow.findViewById(R.id.favorite_route_infowindow_icon);
		TextView favoriteRouteTitle = (TextView) infoWindow.findViewById(R.id.favorite_route_infowindow_title);
		TextView favoriteRouteAddress = (TextView) infoWindow.findViewById(R.id.favorite_route_infowindow_address);
		TextView favoriteRouteRouteinfo = (TextView) infoWindow.findViewById(R.id.favorite_route_infowindow_routeinfo);
		
		Button favoriteRouteAdd = (Button) infoWindow.findViewById(R.id.favorite_route_infowindow_add);
		favoriteRouteAdd.setBackgroundColor(titleColor);
		
		RoutePointsTable routePointsTable = new RoutePointsTable(this.mapActivity);
		// The first matching route point's map_id is the id of the route that holds this point.
		SparseArray<HashMap<String, String>> routePointsList = routePointsTable.select(new String[]{"map_id"}, "server_id=?", new String[]{this.pointData.get("server_id")});
		routePointsTable.closeDatabase();
		
		RouteTable routeTable = new RouteTable(this.mapActivity);
		
		if(routePointsList.size() > 0) {
			SparseArray<HashMap<String, String>> routesList = null;
			
			// With a route table version above 1 the lookup is also limited to this app's id;
			// version 1 matches on id alone.
			if(routeTable.getVersion() > 1) {
				Settings settings = new Settings();
				routesList = routeTable.select(new String[]{"name"}, "id=? AND app_id=?", new String[]{routePointsList.get(0).get("map_id"), settings.getAppId(this.mapActivity)});
			} else {
				routesList = routeTable.select(new String[]{"name"}, "id=?", new String[]{routePointsList.get(0).get("map_id")});
			}
			
			Log.d(logTag, "routesList= " + routesList);
			
			routeTable.closeDatabase();
			
			// A match turns the add button light gray and labels it with the route name; with no
			// match the route text and button keep what they held before.
			if(routesList.size() > 0) {
				favoriteRouteRouteinfo.setText(routesList.get(0).get("name"));
				favoriteRouteAdd.setBackgroundColor(Color.LTGRAY);
				favoriteRouteAdd.setText(routesList.get(0).get("name"));
			}
		} else {
			favoriteRouteRouteinfo.setText("");
			favoriteRouteAdd.setText(this.mapActivity.getString(R.string.default_add));
		}
			
		// The route points table is queried again at tap time. An unused point is returned to the
		// caller the same way as a body tap on the favorite-route screen; an already added point
		// only gets a message dialog.
		favoriteRouteAdd.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				mapActivity.saveMapTriggerForRoute();
				
				RoutePointsTable routePointsTable = new RoutePointsTable(mapActivity);
				SparseArray<HashMap<String, String>> routePointsList = routePointsTable.select(new String[]{"id"}, "server_id=?", new String[]{pointData.get("server_id")});
				routePointsTable.closeDatabase();
				
				if(routePointsList.size() == 0) {
					Intent intent = new Intent();
					
					intent.putExtra("latitude", Float.valueOf(pointData.get("latitude")));
					intent.putExtra("longitude", Float.valueOf(pointData.get("longitude")));
					intent.putExtra("search_server_id", pointData.get("server_id"));
					
					mapActivity.setResult(Activity.RESULT_OK, intent);
					mapActivity.finish();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(mapActivity);
					builder.setMessage(mapActivity.getString(R.string.point_already_added_to_route));
					builder.setPositiveButton(mapActivity.getString(R.string.default_ok),
		                    new DialogInterface.OnClickListener() {
		                        public void onClick(DialogInterface dialog, int id) {
		                        	
		                        }
		                    }
		                );
					builder.show();
				}
			}
		});
		
		// Closes the screen without setting a result here.
		Button favoriteRouteCancel = (Button) infoWindow.findViewById(R.id.favorite_route_infowindow_cancel);
		favoriteRouteCancel.setBackgroundColor(titleColor);
		favoriteRouteCancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				mapActivity.finish();
			}
		});
		
		String iconUrl = this.pointData.get("icon_url");
		
		if(iconUrl != null && iconUrl.equals("") == false) {
			Picasso.with(this.mapActivity).load(this.pointData.get("icon_url")).into(favoriteRouteIcon);
		} else {
			Picasso.with(this.mapActivity).load(R.drawable.ic_noimage_small).into(favoriteRouteIcon);
		}
		
		Object name = pointData.get("name");
		
		if(name != null) {
			favoriteRouteTitle.setText(name.toString());
		}
		
		favoriteRouteAddress.setText(pointData.get("latitude") + ", " + pointData.get("longitude"));
	}
	
	/**
	 * Points of one route day, read by key 0 to size-1.
	 */
	SparseArray<HashMap<String, String>> dayItems;
	/**
	 * Ids of dayItems in display order; an id's index is the my_order value saveRouteOrder writes
	 * for it.
	 */
	String[] routeOrder;
	/**
	 * Fills the route-day panel for one point. position comes from my_order and is used as that
	 * point's index in routeOrder, so my_order must match the order of dayItems.
	 */
	public void showRouteDay(HashMap<String, String> pointData, RelativeLayout mainLayout, final View view, final GoogleMap map, SparseArray<HashMap<String, String>> dayItems) {
		this.pointData = pointData;
		this.dayItems = dayItems;
		
		buildRouteOrder();
		
		showInfoWindow();

		// Integer.parseInt throws unless my_order is an integer string.
		final int position = Integer.parseInt(this.pointData.get("my_order"));
		
		LinearLayout routeDayFromTo = (LinearLayout) infoWindow.findViewById(R.id.route_day_from_to);
		
		ImageView routeDayIcon = (ImageView) infoWindow.findViewById(R.id.route_day_icon);		
		String iconUrl = this.pointData.get("icon_url");

		if(iconUrl != null && iconUrl.equals("") == false) {
			routeDayIcon.setVisibility(View.VISIBLE);
			Picasso.with(this.mapActivity).load(iconUrl).placeholder(R.drawable.ic_noimage_small).into(routeDayIcon);
		} else {
			routeDayIcon.setVisibility(View.GONE);
		}
		
		LinearLayout routeDayOrder = (LinearLayout) infoWindow.findViewById(R.id.route_day_order_main);
		
		ImageView routeDayOrderUp = (ImageView) infoWindow.findViewById(R.id.route_day_order_up);
		
		// INVISIBLE rather than GONE keeps the arrow's space, so the first item's row does not
		// shift.
		if(position == 0) {
			routeDayOrderUp.setVisibility(View.INVISIBLE);
		} else {
			routeDayOrderUp.setVisibility(View.VISIBLE);
		}
		
		// Swaps the point with the one before it, e.g. ["7","3","9"] at position 1 becomes
		// ["3","7","9"], then my_order 0, 1, 2 is saved and the route is reloaded.
		routeDayOrderUp.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(position > 0) {
					String temp = routeOrder[position - 1];
					routeOrder[position - 1] = routeOrder[position];
					routeOrder[position] = temp;
					
					saveRouteOrder(view, map);
					
					((RouteMapActivity) mapActivity).reloadRoute();
				}
			}
		});
		
		ImageView routeDayOrderDown = (ImageView) infoWindow.findViewById(R.id.route_day_order_down);
		
		// The point is last when position + 1 equals the day's size, so it cannot move down.
		if(position + 1 == dayItems.size()) {
			routeDayOrderDown.setVisibility(View.INVISIBLE);
		} else {
			routeDayOrderDown.setVisibility(View.VISIBLE);
		}
		
		routeDayOrderDown.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Bounds the swap by routeOrder's length rather than dayItems' size.
				if(position + 1 < routeOrder.length) {
					String temp = routeOrder[position + 1];
					routeOrder[position + 1] = routeOrder[position];
					routeOrder[position] = temp;
					
					saveRouteOrder(view, map);
					
					((RouteMapActivity) mapActivity).reloadRoute();
				}
			}
		});
		
		// A tap opens the route contact page with the point id as an Integer and map_id as a
		// String.
		routeDayOrder.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mapActivity, RouteContactActivity.class);
				
				intent.putExtra("id", Integer.valueOf(pointData.get("id")));
				intent.putExtra("map_id", pointData.get("map_id"));
    			
				mapActivity.startActivity(intent);
			}
		});
		
		// A long press asks for confirmation, then deletes the point's row and drops its id from
		// routeOrder.
		routeDayOrder.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mapActivity);
                
                builder.setMessage(mapActivity.getString(R.string.default_delete) + "?");
                builder.setPositiveButton(mapActivity.getString(R.string.default_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        	deleteRoutePoint(routeOrder[position]);

                        	// Copies every id except the deleted one, e.g. ["3","7","9"] at
                        	// position 1 becomes ["3","9"], which saveRouteOrder stores as
                        	// my_order 0 and 1.
                        	String[] temp = new String[routeOrder.length - 1];
                        	
                        	int y = 0;
                        	for(int i = 0; i < routeOrder.length; i++) {
                        		String value = routeOrder[i];
                        		Log.d(logTag, "i= " + i);
                        		Log.d(logTag, "value= " + value);
                        		if(value.equals(routeOrder[position]) == false) {
                        			Log.d(logTag, "new i= " + i);
                            		Log.d(logTag, "new value= " + value);                        			
                        			temp[y] = value;
                        			y++;
                        		}
                        	}
                        	
                        	routeOrder = temp;
                        	
                        	saveRouteOrder(view, map);
                        	
                        	buildRouteOrder();
							
							((RouteMapActivity) mapActivity).reloadRoute();
                        }
                    });
                builder.setNegativeButton(mapActivity.getString(R.string.default_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            
                        }
                    });
                builder.show();				
				// Returning true consumes the long press, so the tap listener does not also fire.
				return true;
			}
		});
		
		TextView routeDayOrderCount = (TextView) infoWindow.findViewById(R.id.route_day_order);
		// Shows position 1-based; from and to label the leg to the next point, e.g. position 2
		// shows 3 and 4.
		routeDayOrderCount.setText("" + (position + 1));
		
		TextView routeDayName = (TextView) infoWindow.findViewById(R.id.route_day_name);
		routeDayName.setText(pointData.get("name"));

		TextView routeDayFrom = (TextView) infoWindow.findViewById(R.id.route_day_from);
		routeDayFrom.setText("" + (position + 1));
		
		TextView routeDayTo = (TextView) infoWindow.findViewById(R.id.route_day_to);
		routeDayTo.setText("" + (position + 2));			
	
		TextView routeDayDistance = (TextView) infoWindow.findViewById(R.id.route_day_distance);
		
		// A missing or non-numeric distance leaves 0.
		double distanceInMeters = 0;
		try {
			distanceInMeters = Double.parseDouble(pointData.get("distance"));
		} catch(Exception e) {
			
		}
		
		
		// "#.##" keeps at most two decimals and drops trailing zeros: 1234.567 gives "1234.57",
		// 12.0 gives "12".
		DecimalFormat decimalFormat = new DecimalFormat("#.##");  
		String distanceText = decimalFormat.format(distanceInMeters);
		
		// Only a point with a successor shows the leg row and its distance; the last point hides
		// both.
		if(position + 1 < dayItems.size()) {
			routeDayFromTo.setVisibility(View.VISIBLE);
			routeDayDistance.setText(distanceText + " m.");
		} else {
			routeDayFromTo.setVisibility(View.GONE);
			routeDayDistance.setText("");
		}
	}

	/**
	 * Copies each day item's id into routeOrder by key; the keys must run 0 to size-1, since a
	 * missing key gives null from SparseArray.get.
	 */
	final void buildRouteOrder() {
		routeOrder = new String[dayItems.size()];

        for(int i = 0; i < dayItems.size(); i++) {
            HashMap<String, String> item = dayItems.get(i);

            Log.d(logTag, "stack= " + item.get("id"));
            Log.d(logTag, "my_order= " + item.get("my_order"));

            routeOrder[i] = item.get("id");
        }
	}
	
	/**
	 * Writes each id's array index as its my_order, one update per row, then closes the table and
	 * refreshes the maps so they show the new order.
	 */
	private void saveRouteOrder(View view, GoogleMap map) {
		RoutePointsTable routePointsTable = new RoutePointsTable(mapActivity);
		
		for(int i = 0; i < routeOrder.length; i++) {
			ContentValues values = new ContentValues();
    	
    		values.put("my_order", i);
    		
    		Log.d(logTag, "new stack= " + routeOrder[i]);

    		routePointsTable.update(values, "id=?", new String[]{routeOrder[i]});
		}
		
		routePointsTable.closeDatabase();
		
		refreshMapViews(view, map);
	}
	
	/**
	 * Removes only the row; the caller keeps routeOrder and the stored order in step.
	 */
	private void deleteRoutePoint(String id) {
		RoutePointsTable routePointsTable = new RoutePointsTable(mapActivity);
    	
    	routePointsTable.delete("id=?", new String[]{id});
    	
    	routePointsTable.closeDatabase();
	}
	
	/**
	 * Reloads the host's map items, then refreshes whichever maps apply: a mapsforge MapView
	 * reloads the offline fragment, an osmdroid MapView refreshes the raster overlays, and a
	 * non-null GoogleMap reloads the online fragment. The view and map checks are independent, so
	 * more than one refresh can happen.
	 */
	private void refreshMapViews(View view, GoogleMap map) {
		mapActivity.getMapItems();
		
		if(view != null) {
			if(view instanceof MapView && mapActivity.offlineMapFragment != null) {
				mapActivity.offlineMapFragment.reloadMap();
			}
			
			if(view instanceof org.osmdroid.views.MapView && mapActivity.rasterMapFragment != null) {
				mapActivity.rasterMapFragment.refreshOverlays();
			}
		}
		
		if(map != null) {
			if(mapActivity.onlineMapFragment != null) {
				mapActivity.onlineMapFragment.reloadMap();
			}
		}
	}
}
