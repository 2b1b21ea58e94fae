/*
 * Routes one segment with the fragment's GraphHopper in the background, then shows the outcome on
 * the UI thread. doInBackground records the kind of failure in errorType. showResult either shows
 * an error toast, or centers on the end point, appends the response to routeResponses and draws it
 * through handleRouteResult.
 */
package com.beldario.appid1402.map_module;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.graphhopper.GHRequest;
import com.graphhopper.GHResponse;
import com.graphhopper.util.StopWatch;
import com.beldario.appid1402.R;

import java.util.logging.Level;

import org.mapsforge.core.model.LatLong;

class RouteCalculationTask extends AsyncTask<Void, Void, GHResponse> {
	final OfflineMapFragment fragment;
	final double startLatitude;
	final double startLongitude;
	final double endLatitude;
	final double endLongitude;
	final boolean outsideBorder;
	/**
	 * 0 means no failure was caught. 1 is an IllegalStateException, shown as map not found. 2 is a
	 * NullPointerException or any other RuntimeException, shown as route not found.
	 */
	int errorType = 0;
		
	RouteCalculationTask(OfflineMapFragment fragment, double startLatitude, double startLongitude, double endLatitude,
			double endLongitude, boolean outsideBorder) {
		this.fragment = fragment;
		this.startLatitude = startLatitude;
		this.startLongitude = startLongitude;
		this.endLatitude = endLatitude;
		this.endLongitude = endLongitude;
		this.outsideBorder = outsideBorder;
	}
		
	@Override protected GHResponse doInBackground(Void... v) {
		
		GHResponse result = null;
		GHRequest request;
		
		// A start with latitude or longitude of 0, as routeBetween produces when the centre
		// preferences are empty, skips routing. The result is then null with errorType 0, so only
		// the analytics event is sent and no toast appears.
		if(startLatitude != 0 && startLongitude != 0) {
			try {
				StopWatch sw = new StopWatch().start();
				request = new GHRequest(startLatitude, startLongitude, endLatitude, endLongitude).
	                    setAlgorithm("dijkstrabi").putHint("instructions", false).putHint("douglas.minprecision", 1);
				result = fragment.graphHopper.route(request);
			} catch (IllegalStateException e) {
				fragment.logger.log(Level.SEVERE, "IllegalStateException", e);
				errorType = 1;
			} catch (NullPointerException e) {
				fragment.logger.log(Level.SEVERE, "NullPointerException", e);
				errorType = 2;
			} catch (RuntimeException e) {
				fragment.logger.log(Level.SEVERE, "RuntimeException", e);
				errorType = 2;
			}
		}
		return result;
	}
		
	protected void showResult(GHResponse result) {
		// The outside-border toast is shown whether or not routing succeeded.
		if(outsideBorder) {
			Toast.makeText(fragment.activity, fragment.getString(R.string.location_outside_the_map), Toast.LENGTH_LONG).show();
		}
		// A response that was not found counts as an error even when nothing was thrown. The toast
		// then depends on errorType, and the loader state set by the caller is left as it was.
		if (result == null || !result.isFound()) {
			fragment.activity.easyTracker.send(
		            com.google.analytics.tracking.android.MapBuilder.createEvent("map", "vector", "end calc route with error", null).build());
			if(errorType == 1) {
				Toast.makeText(fragment.activity, fragment.getString(R.string.routing_map_not_found), Toast.LENGTH_SHORT).show();
			}
			else if(errorType == 2) {
				Toast.makeText(fragment.activity, fragment.getString(R.string.routing_route_not_found), Toast.LENGTH_SHORT).show();
			}
	
			return;
		}

		Log.d(fragment.logTag, "calc success");
		fragment.activity.easyTracker.send(
	            com.google.analytics.tracking.android.MapBuilder.createEvent("map", "vector", "end calc route success", null).build());
		// Center on route end
		fragment.mapView.getModel().mapViewPosition.setCenter(new LatLong(this.endLatitude, this.endLongitude));
		
		// Appended so that showRouteResults can redraw it after the fragment resumes.
		fragment.routeResponses.add(fragment.routeResponses.size(), result);
		fragment.routingInfo.setVisibility(View.VISIBLE);
        fragment.routingDeleteIcon.setVisibility(View.VISIBLE);
        fragment.routingLoader.setVisibility(View.GONE);
		fragment.handleRouteResult(result);
	}

	@Override protected void onPostExecute(GHResponse result) {
		showResult(result);
	}
}
