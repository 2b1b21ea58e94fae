/*
 * Lists favorite map markers as rows, each showing name, distance, map name, icon and the route
 * day the marker already belongs to, and lets a tap add the marker to the route. The constructor
 * resolves the map name once from the first marker's map_id in MapList. getView then reads each
 * row's route membership from RoutePointsTable and RouteTable. A row tap goes to addPointToRoute,
 * which either returns the marker's coordinates and server_id to the calling activity as its
 * result and finishes it, or shows a notice if a route point with that server_id already exists.
 */
package com.beldario.appid1402.map_module.route;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1402.R;
import com.beldario.appid1402.database.MapList;
import com.beldario.appid1402.database.RoutePointsTable;
import com.beldario.appid1402.database.RouteTable;
import com.beldario.appid1402.helper.ColorsManager;
import com.beldario.appid1402.helper.Settings;
import com.beldario.appid1402.map_module.BaseMapActivity;
import com.beldario.appid1402.map_module.FavoriteHelper;
import com.beldario.appid1402.map_module.MarkerItem;

import java.util.HashMap;
import java.util.Locale;

/**
 * The adapter for list representation of map markers.
 * All markers are stored in some place e.g. an array.
 */
public class FavoriteRouteAdapter extends BaseAdapter {

	final String TAG = "MarkersAdapter";

	Context context;
	MarkerItem markers[];
	EasyTracker tracker;
	FavoriteHelper favoriteHelper;
	/**
	 * Title color from ColorsManager, read once and reused for the add button background and the
	 * distance text of every row.
	 */
	int titleColor;
	/**
	 * Stays empty unless the constructor finds a matching map row; the same value is shown in
	 * every row's type view.
	 */
	String mapName = "";
	String appId = "";
	
	public FavoriteRouteAdapter(Context context, MarkerItem markers[], EasyTracker tracker) {
		this.context = context;
		this.markers = markers;
		this.tracker = tracker;
		this.titleColor = new ColorsManager(this.context).getTitleColor();
		Settings settings = new Settings();
		appId = settings.getAppId(this.context);
		MapList mapList = new MapList(this.context, settings.getDbFileName(this.context));
		String mapId = "";
		// Only the first marker's map_id is looked up, so all rows get one map name. A null or
		// empty array leaves mapId empty and skips the query.
		if(this.markers != null && this.markers.length > 0) {
			mapId = this.markers[0].info.get("map_id");
		}
		if(mapList.isTableExists() && mapId != null && !mapId.equals("")) {
			SparseArray<HashMap<String, String>> mapData = mapList.select(new String[]{"map_name"}, "map_id=?", new String[]{mapId},null,null,null,null);
			mapList.closeDatabase();
			if(mapData != null && mapData.size() > 0) {
				mapName = mapData.get(0).get("map_name");
			}
		}
		favoriteHelper = new FavoriteHelper(this.context);
	}
	
	/**
	 * Adds point to the route. 
	 * @param marker point
	 */
	private void addPointToRoute(HashMap<String, String> marker) {
		if (context instanceof BaseMapActivity) {
			((BaseMapActivity)context).saveMapTriggerForRoute();
		}
		//Check that the point is already added
		RoutePointsTable routePointsTable = new RoutePointsTable(context);
		SparseArray<HashMap<String, String>> check = routePointsTable.select(
				new String[]{"id"}, "server_id=?", 
				new String[]{marker.get("server_id")});
		// No route point has this server_id yet, so an analytics event is sent and the marker is
		// handed back as the activity result. latitude and longitude are parsed from strings into
		// Float extras, so a non-numeric value throws NumberFormatException.
		if (check.size() == 0) {
			tracker.send(MapBuilder.createEvent("route activity", "add", "add from list", null).build());
			Intent data = new Intent();
			data.putExtra("latitude", Float.valueOf(marker.get("latitude")));
			data.putExtra("longitude", Float.valueOf(marker.get("longitude")));
	        data.putExtra("search_server_id", marker.get("server_id"));
	        // Requires the context to be an Activity; the caller receives RESULT_OK with these
	        // three extras in its onActivityResult.
	        Activity activity = (Activity)context;
	        activity.setResult(Activity.RESULT_OK, data);
	        activity.finish();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
	        builder.setMessage(context.getString(R.string.point_already_added_to_route));
	        // The OK button only dismisses the dialog; nothing is added.
	        builder.setPositiveButton(context.getString(R.string.default_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
	        });
	        builder.show();
		}
	}
	
	public void setMarkers(MarkerItem markers[]) {
		this.markers = markers;
		this.notifyDataSetChanged();
	}
	
	public int getCount() {
		// Expects markers to be non-null; setMarkers replaces the array and refreshes the list.
		return markers.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View currentView, ViewGroup parent) {
		// A fresh holder is filled on every call, while the row view itself is reused whenever the
		// list passes one in.
		final FavoriteViewHolder holder = new FavoriteViewHolder();
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(currentView == null) {
			currentView = inflater.inflate(R.layout.favorite_route_adapter, parent, false);
		}
		holder.titleView = (TextView) currentView.findViewById(R.id.favorite_route_adapter_title);
		holder.distanceView = (TextView) currentView.findViewById(R.id.favorite_route_adapter_cite);
		holder.typeView = (TextView) currentView.findViewById(R.id.favorite_route_adapter_type);
		holder.iconView = (ImageView) currentView.findViewById(R.id.favorite_route_adapter_icon);
		holder.addButton = (TextView) currentView.findViewById(R.id.favorite_route_adapter_add);
		holder.routeNumberView = (TextView) currentView.findViewById(R.id.favorite_route_adapter_route_number);
		final HashMap<String, String> marker = markers[position].info;
		// Reset on each bind because a recycled row may still carry the gray background that is
		// set below for points already in a route.
		holder.addButton.setBackgroundColor(titleColor);
		Object resultObj = marker.get("name");
		if(resultObj != null) {
			holder.titleView.setText(resultObj.toString());
		}
		// A distance of 0 shows no distance.
		if (markers[position].distance != 0) {
			float distance = 0;
			if (Locale.getDefault().getCountry().equals("US") || Locale.getDefault().getCountry().equals("GB")) { 
				// Distances are treated as kilometers; US and GB locales see miles instead, e.g.
				// 3.218688 km / 1.609344 = 2.00 mi.
				distance = (float)(markers[position].distance / 1.609344);
				holder.distanceView.setText(String.format("%.2f", distance) + " " + context.getString(R.string.default_mills));
			} else {
				distance = markers[position].distance;
				holder.distanceView.setText(String.format("%.2f", distance) + " " + context.getString(R.string.default_kilometers));
			}
			holder.distanceView.setTextColor(titleColor);
		} else {
			// Cleared so that a recycled row does not keep an earlier marker's distance.
			holder.distanceView.setText("");
		}
		RoutePointsTable routePoints = new RoutePointsTable(context);
		// Makes sure the select below has a table to query, e.g. before any route point was ever
		// saved.
		routePoints.createTableIfNotExists();
		SparseArray<HashMap<String, String>> result = routePoints.select(new String[]{"map_id"},"server_id=?",new String[]{marker.get("server_id")});
		if (result.size() > 0) {
			HashMap<String, String> item = result.get(0);
			RouteTable routeTable = new RouteTable(context);
			
			SparseArray<HashMap<String, String>> days;
			// With a table version above 1, the day lookup is also limited to this app's app_id;
			// otherwise the day is matched by id alone.
			if (routePoints.getVersion() > 1) {
				days = routeTable.select(new String[]{"name"}, "id=? AND app_id=?", 
						new String[]{item.get("map_id"), appId});
			} else {
				days = routeTable.select(new String[]{"name"}, "id=?", 
						new String[]{item.get("map_id")});
			}
			routeTable.closeDatabase();
			// The first matching day's name, upper-cased, labels both the route number and the
			// button. The gray background marks the point as already in a route.
			holder.routeNumberView.setText(days.get(0).get("name").toUpperCase());
			holder.addButton.setText(days.get(0).get("name").toUpperCase());
			holder.addButton.setBackgroundColor(Color.GRAY);
		} else {
			holder.routeNumberView.setText(context.getString(R.string.no_route).toUpperCase());
			holder.addButton.setText(context.getString(R.string.default_add));
		}
		resultObj = marker.get("icon_url");
		// Picasso loads the icon asynchronously and shows a placeholder meanwhile; a missing or
		// empty URL hides the icon view.
		if (resultObj != null && !resultObj.equals("")) {
			holder.iconView.setVisibility(View.VISIBLE);
			com.squareup.picasso.Picasso.with(context).load(resultObj.toString()).placeholder(R.drawable.ic_noimage_small).into(holder.iconView);
		} else {
			holder.iconView.setVisibility(View.GONE);
		}
		if (mapName != null && !mapName.equals("")) {
			holder.typeView.setText(mapName);
		} else {
			holder.typeView.setText("");
		}
		// The whole row, not just the add view, triggers adding. Each bind sets a new listener, so
		// a recycled row acts on the marker it currently shows.
		currentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addPointToRoute(marker);
			}
		});
		return currentView;
	}
	
}
