/*
 * Loads the GraphHopper routing graph for an OfflineMapFragment off the UI thread and publishes it
 * through the fragment's own fields, not through the task result. onPreExecute raises
 * fragment.graphLoading. runTask builds a mobile GraphHopper and loads it from an external-storage
 * folder chosen by the transport type. handleResult then either starts another load or clears
 * graphLoading and resets loadAttempts. OfflineMapFragment.isGraphReady reads graphHopper and
 * graphLoading, so the flag has to stay true until the result has been handled.
 */
package com.beldario.appid1402.map_module;

import android.graphics.Path;
import android.os.Environment;
import android.util.Log;

import com.graphhopper.GraphHopper;

import java.io.File;

class GraphLoadTask extends SafeAsyncTask<Void, Void, Path> {

	final OfflineMapFragment fragment;
	final String transportType;
	
	GraphLoadTask(OfflineMapFragment fragment, String transportType) {
		this.fragment = fragment;
		this.transportType = transportType;
	}
	
	// Set before the task is queued, so a thread that starts waiting right after loadGraph does not
	// take the previous graph for ready.
	@Override protected void onPreExecute() {
		fragment.graphLoading = true;
	}

	@Override protected Path runTask(Void... params) {
		// Counts each run so handleResult can cap the retries; only handleResult puts the counter
		// back to 0, once it gives up or succeeds.
		fragment.loadAttempts++;
		fragment.graphLoading = true;
		// Replaces the fragment's graph at once, so while this load runs isGraphReady depends on
		// graphLoading and not on graphHopper being non-null.
		fragment.graphHopper = new GraphHopper().forMobile();
		fragment.graphHopper.setCHShortcuts("fastest");
		File folder;
		
		// "car" reads from the shared mobotex folder. Any other value, including the "foot" passed
		// by startRouteCalculation, reads the per-map "<mapName>-gh" folder, which also holds the
		// .map file that getMapFile renders.
		if (transportType.equals("car")) {
			Log.d(fragment.logTag, "Auto");
			folder = new File(Environment.getExternalStorageDirectory(), "/mobotex/");
		}
		else {
			Log.d(fragment.logTag, "Foot");
			folder = new File(Environment.getExternalStorageDirectory(), "/mobotex/" + fragment.mapName + "-gh/");
		}
		
		// The graph path is folder plus mapName; for example, foot with mapName "city" gives
		// mobotex/city-gh/city.
		fragment.graphHopper.load(new File(folder, fragment.mapName).getAbsolutePath());
		Log.d(fragment.logTag, "found graph " + fragment.graphHopper.getGraph().toString() + ", nodes:" + fragment.graphHopper.getGraph().getNodes());
		return null;
	}
	
	protected void handleResult(Path result) {
		if(hasError()) {
			Log.d(fragment.logTag, "An error happend while creating graph:" + getErrorMessage());
			// runTask increments the count on each run, so failures at counts 1 and 2 start
			// another load and the third failure falls through to the reset. One request therefore
			// runs at most three loads.
			if(fragment.loadAttempts < 3) {
				// Счетчик попыток сохраняется до окончания повторной загрузки
				fragment.loadGraph(transportType);
				return;
			}
		}
		else {
			Log.d(fragment.logTag, "Finished loading graph.");
		}
		
		// Reached on success or after the third failure; clearing graphLoading is what lets
		// waiting GraphReadyWaitThread instances stop polling.
		fragment.loadAttempts = 0;
		fragment.graphLoading = false;
	}

	/**
	 * Runs on the UI thread, so any retry through loadGraph is started from there.
	 */
	@Override protected void onPostExecute(Path result) {
		handleResult(result);
	}

}
