/*
 * Lists routes fetched from a server as JSON objects, each with a title, a description and a
 * points array holding one array per day, and replaces the stored route with the one the user
 * opens. The open button counts this app's existing days and, if there are any, asks for
 * confirmation before openRoute runs. openRoute passes the points to saveDays, which deletes the
 * current days and their points and inserts one day per inner array. linkPoints then reads the new
 * day ids back, saves each point to its day through RoutePointSaveHelper, and finishes
 * DownloadRouteActivity when done.
 */
package com.beldario.appid1402.map_module.route;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1402.R;
import com.beldario.appid1402.database.RoutePointsTable;
import com.beldario.appid1402.database.RouteTable;
import com.beldario.appid1402.helper.ColorsManager;
import com.beldario.appid1402.helper.Settings;

import java.util.HashMap;

/**
 * The adapter for list of routes downloaded from server.  
 */
public class RouteDownloadAdapter extends BaseAdapter {

	Context context;
	org.json.simple.JSONArray items;
	EasyTracker tracker;
	/**
	 * Used to limit day queries and deletes to this app when the route table version is above 1.
	 */
	String appId = "";
	
	public RouteDownloadAdapter(Context context, org.json.simple.JSONArray items, EasyTracker tracker) {
		this.context = context;
		this.items = items;
		this.tracker = tracker;
		Settings settings = new Settings();
		this.appId = settings.getAppId(context);
	}
	
	public int getCount() {
		// Expects items to be non-null.
		return items.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View currentView, ViewGroup parent) {
		final DownloadViewHolder holder = new DownloadViewHolder();
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(currentView == null) {
			currentView = inflater.inflate(R.layout.route_download_item, parent, false);
		}
		holder.titleView = (TextView) currentView.findViewById(R.id.route_download_item_title);
		holder.descriptionView = (TextView) currentView.findViewById(R.id.route_download_item_desc);
		holder.countView = (TextView) currentView.findViewById(R.id.route_download_item_count);
		holder.openButton = (Button) currentView.findViewById(R.id.route_download_item_open);
		holder.openButton.setBackgroundColor(new ColorsManager(context).getTitleColor());

		// Captured for the click listener below. Each bind sets a new listener, so a recycled row
		// opens the item it currently shows.
		final Object item = items.get(position);
		if(item != null) {
			org.json.simple.JSONObject downloadItem = (org.json.simple.JSONObject)item;
			Object resultObj = downloadItem.get("title");
			if(resultObj != null) {
				holder.titleView.setText(resultObj.toString());
			}
			resultObj = downloadItem.get("description");
			if(resultObj != null) {
				holder.descriptionView.setText(resultObj.toString());
			}
			resultObj = downloadItem.get("points");
			if(resultObj != null) {
				org.json.simple.JSONArray temp = (org.json.simple.JSONArray)resultObj;
				// There is one inner array per day, so e.g. [[a,b],[c]] shows "Total days: 2".
				holder.countView.setText("Total days: "+temp.size());
			}
		}
		holder.openButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RouteTable rt = new RouteTable(context);
				SparseArray<HashMap<String, String>> days;
				// Created first so the select works even when no route was ever stored.
				rt.createTableIfNotExists();
				if (rt.getVersion() > 1) {
					days = rt.select(new String[]{"id"}, "app_id=?", new String[]{appId});
				} else {
					days = rt.select(new String[]{"id"});
				}
				rt.closeDatabase();
				// Existing days would be overwritten, so the user must confirm; Cancel leaves
				// everything unchanged.
				if (days.size() > 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(context.getString(R.string.your_route_will_deleted));
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							openRoute(item);
						}
                    });
                    builder.setNegativeButton(context.getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
                    });
                    builder.show();
				} else {
					openRoute(item);
				}
			}
		});
		return currentView;
	}
	
	/**
	 * Replaces the stored route with the chosen one when the user clicks the open button. 
	 * @param routeData - route object containing title and points
	 */
	private void openRoute(Object routeData) {
		// The event is sent before the null check, so it is recorded for every tap that reaches
		// this method.
		tracker.send(MapBuilder.createEvent("route activity", "download", "download press = "+context.getPackageName(), null).build());
		if(routeData != null) {
			org.json.simple.JSONObject downloadItem = (org.json.simple.JSONObject)routeData;
			Object resultObj = downloadItem.get("title");
			String routeTitle = null;
			if(resultObj != null) {
				routeTitle  = resultObj.toString(); 
			}
			resultObj = downloadItem.get("description");
			String routeDescription = null;
			if(resultObj != null) {
				routeDescription = resultObj.toString(); 
			}
			// A missing points key leaves json null, and saveDays then changes nothing.
			org.json.simple.JSONArray json = null;
			resultObj = downloadItem.get("points");
			if(resultObj != null) {
				json = (org.json.simple.JSONArray)resultObj;
			}
			saveDays(json);
		}
    }
    
    /**
	 * Creates days for trip and invokes the method to link points to new days.
	 * @param routeJson - array of arrays of points
	 */
	private void saveDays(org.json.simple.JSONArray routeJson) {
		if (routeJson != null) {
			RouteTable rt = new RouteTable(context);
			// Deletes only this app's days when the table has app_id (version above 1), otherwise
			// every day.
			if (rt.getVersion() > 1) {
				rt.delete("app_id=?", new String[]{appId});
			} else {
				rt.delete();
			}
			RoutePointsTable rpt = new RoutePointsTable(context);
			if (rpt.isTableExists()) {
				// Points whose day is gone, those of the days just deleted, go; other apps' days keep
				// theirs.
				rpt.delete("map_id NOT IN (SELECT id FROM route)", null);
			}
			rpt.closeDatabase();
			// Inserts one row per downloaded day, named "Day 1", "Day 2" and so on, with type
			// user.
			for (int i = 0; i < routeJson.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("name", "Day" + " " + (i + 1));
				values.put("type", "user");
				if (rt.getVersion() > 1) {
					values.put("app_id", appId);
				}
				rt.insert(values);
			}
			rt.closeDatabase();
			linkPoints(routeJson);
		}
	}
	
	/**
	 * Saves the points of each downloaded day to the matching new day and closes the download screen.
	 * @param json - array of arrays of points
	 */
	private void linkPoints(org.json.simple.JSONArray json) {
		RoutePointSaveHelper saveHelper = new RoutePointSaveHelper(context);
		SparseArray<HashMap<String, String>> days;
		RouteTable rt = new RouteTable(context);
		if (rt.getVersion() > 1) {
			days = rt.select(new String[]{"id"}, "app_id=?", new String[]{appId});
		} else {
			days = rt.select(new String[]{"id"});
		}
		rt.closeDatabase();
		// Days and downloaded arrays are paired by index, so this relies on select returning the
		// new days in insertion order. If the counts differ, no point is saved and the screen
		// stays open.
		if (days.size() == json.size()) {
			for (int i = 0; i < json.size(); i++) {
				String mapId = days.get(i).get("id");
				Object day = json.get(i);
				if (day != null) {
					org.json.simple.JSONArray arr = (org.json.simple.JSONArray) day;
					for (int j = 0; j < arr.size(); j++) {
						Object point = arr.get(j);
						if(point != null) {
							// Each point is passed as its JSON text to addPointFromServer,
							// together with the id of the day it belongs to.
							saveHelper.addPointFromServer(point.toString(), mapId);
						}
					}
				}
			}
			// Closes the download screen only when the context is that activity.
			if (context instanceof DownloadRouteActivity) {
				((DownloadRouteActivity) context).finish();
			}
		}
	}
	
}
