/*
 * Lets the user choose how many day routes to keep, from 1 to 31, and makes the stored "user"
 * routes match that count. On OK, the current routes are read from RouteTable, filtered by app id
 * when the database version is above 1. Missing days are inserted as "Day N", surplus days are
 * removed together with their points after a confirmation alert, and an empty table is filled
 * starting from "Day 1". Each finished path dismisses the dialog, closes the route table and asks
 * a hosting RouteActivity to refresh its list.
 */
package com.beldario.appid1402.map_module.route;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1402.R;
import com.beldario.appid1402.database.RoutePointsTable;
import com.beldario.appid1402.database.RouteTable;
import com.beldario.appid1402.helper.Settings;
import com.beldario.appid1402.helper.SubActivity;

import java.util.HashMap;

public class RouteDaysDialog {
	final String tag = "ShowCreateRoutesDialog";
	/**
	 * Starts at 1, the picker's minimum, and changes only through the picker listener, so pressing
	 * OK without moving the wheel asks for one day.
	 */
	int dayCount = 1;
	/**
	 * The id column is read so that surplus routes can be deleted by id together with their
	 * points.
	 */
	final String[] routeColumns = new String[] {"name", "type", "id"};
	Activity activity;
	
	/**
	 * Read once in the constructor and used both as a select filter and as the app_id of new rows.
	 */
	String appId = "";
	
	public RouteDaysDialog(Activity activity) {
		this.activity = activity;
		Settings settings = new Settings();
		appId = settings.getAppId(activity);
	}
	
	/**
	 * Does nothing unless the dialog was opened from a RouteActivity.
	 */
	void onRoutesChanged() {
		if (activity instanceof RouteActivity)
			((RouteActivity) activity).refreshRouteList();
	}
	
	public void showRouteDaysDialog() {
		final Dialog dialog = new Dialog(activity);
		dialog.setTitle( activity.getString(R.string.enter_number_routes) );
		dialog.setContentView(R.layout.route_dialog);
		
		Button ok = (Button) dialog.findViewById(R.id.route_dialog_ok);
		Button cancel = (Button) dialog.findViewById(R.id.route_dialog_cancel);
		NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.route_dialog_picker);
		
        picker.setMaxValue(31);
        picker.setMinValue(1);
        // Stops the wheel from jumping from 31 back to 1 and the reverse.
        picker.setWrapSelectorWheel(false);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal){
                dayCount = newVal;
            }
        });
        
        ok.setOnClickListener(new View.OnClickListener() {
			// Held as a field of the listener rather than as a local, because the alert's OK
			// handler reassigns it after every deletion, and Java does not let an inner class
			// reassign a captured local.
			SparseArray<HashMap<String, String>> days;
			
			@Override
			public void onClick(View view) {
				if (activity instanceof SubActivity)
					((SubActivity) activity).easyTracker.send(MapBuilder.createEvent("route activity", "routes list", "picker ok press", null).build());
				
				final RouteTable routeTable = new RouteTable(activity);
				// Above version 1 the rows carry an app_id, so only rows with this app's id are
				// counted.
				if (routeTable.getVersion() > 1) // if dbVersion > 1 app_id is needed
					days = routeTable.select(routeColumns, "type=? AND app_id=?", new String[] {"user", appId});
				else
					days = routeTable.select(routeColumns, "type=?", new String[] {"user"});
				
				// add missing days
				if (days.size() > 0 && days.size() < dayCount) {
					// Example: 2 stored and 5 picked gives 3 inserts named Day 3, Day 4 and Day 5.
					// The loop does not select again, so days.size() stays at 2 while i counts up.
					int newDayCount = dayCount - days.size();
									
					for (int i = 0; i < newDayCount; i++) {
						ContentValues cv = new ContentValues();
						cv.put("name", "Day " + (days.size() + i + 1));
						cv.put("type", "user");
						if (routeTable.getVersion() > 1) // if dbVersion > 1 app_id is needed
							cv.put("app_id", appId);
						routeTable.insert(cv);
					}		
				}
				// delete dialog
				else if (days.size() > 0 && days.size() > dayCount) {
					AlertDialog.Builder alert = new AlertDialog.Builder(activity);
					// Used only for the message; the OK handler works out its own count.
					int deleteCount = days.size() - dayCount;
					alert.setMessage("The new number of days is less than the current one. Remove " + deleteCount + " days?");
					
					alert.setPositiveButton(activity.getString(R.string.default_ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// This is computed again here because dayCount and days may change
								// between showing the alert and pressing OK.
								int deleteCount = days.size() - dayCount;
								
								// Each pass removes the last entry of days and then selects again, so
								// the next pass sees the new last route. Example: 5 stored and 2
								// picked gives 3 passes.
								for (int j = 0; j < deleteCount; j++) {
									String lastRouteId = days.get(days.size() - 1).get("id");
									Log.d(tag, "Route id= " + lastRouteId);
									routeTable.delete("id=?", new String[] {lastRouteId});
									
									// delete points inside current route
									RoutePointsTable routePoinsTable = new RoutePointsTable(activity);
									// Points belong to a route through map_id, so they are removed
									// by the same id as the route row.
									routePoinsTable.delete("map_id=?", new String[] {lastRouteId});
									routePoinsTable.closeDatabase();
									
									// update list
									if (routeTable.getVersion() > 1) // if dbVersion > 1 app_id is needed
										days = routeTable.select(routeColumns, "type=? AND app_id=?", new String[] {"user", appId});
									else
										days = routeTable.select(routeColumns, "type=?", new String[] {"user"});
								}
								
								// Closing and refreshing happen here rather than after
								// alert.show(), because the user answers the alert later.
								dialog.dismiss();
								routeTable.closeDatabase();
								onRoutesChanged();
							}
					});
					
					alert.setNegativeButton(activity.getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// Cancelling the alert keeps every route but still closes the picker
							// dialog and the table.
							dialog.dismiss();
							routeTable.closeDatabase();
							onRoutesChanged();
						}
					});
					
					alert.show();
					// Returns before the dismiss and close at the end of onClick, which would
					// otherwise close the route table while the alert still needs it.
					return;
				}
				else if (days.size() == 0)
				for (int i = 0; i < dayCount; i++) {
					ContentValues cv = new ContentValues();
					cv.put("name", "Day " + (i + 1));
					cv.put("type", "user");
					if (routeTable.getVersion() > 1) // if dbVersion > 1 app_id is needed
						cv.put("app_id", appId);
					routeTable.insert(cv);
				}
				
				dialog.dismiss();
				routeTable.closeDatabase();
				onRoutesChanged();
			}
		});
        
        cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
        });
        
        dialog.show();
	}
}
