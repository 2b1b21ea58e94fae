/*
 * Polls the fragment once a second, up to seven times, for a loaded graph and then asks it to
 * route between two points. calculateRouteFromMaps checks readiness again and does nothing if the
 * graph is still not ready.
 */
package com.beldario.appid1402.map_module;

import java.util.HashMap;

class GraphReadyWaitThread extends Thread {
	final OfflineMapFragment fragment;
	final HashMap<String, String> startPointData;
	final HashMap<String, String> endPointData;
	int retryCount = 0;
	
	GraphReadyWaitThread(OfflineMapFragment fragment, HashMap<String, String> startPointData, HashMap<String, String> endPointData) {
		this.fragment = fragment;
		this.startPointData = startPointData;
		this.endPointData = endPointData;
	}
	
	@Override
	public void run(){
		// At most seven one-second sleeps, so the wait ends after about seven seconds even if the
		// graph never becomes ready.
		while(!fragment.isGraphReady() && retryCount < 7) {
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				// An interrupt ends the thread without routing.
				return;
			}
			retryCount++;
		}
		fragment.calculateRouteFromMaps(startPointData, endPointData);
	}
}
