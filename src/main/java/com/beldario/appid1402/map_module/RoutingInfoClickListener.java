/*
 * A click on the routing info panel sends an analytics event and clears every drawn route. That
 * also hides the panel and forgets the saved responses.
 */
package com.beldario.appid1402.map_module;

import android.view.View;

class RoutingInfoClickListener implements View.OnClickListener {

    @Override
	public void onClick(View view) {
    	fragment.activity.easyTracker.send(
	            com.google.analytics.tracking.android.MapBuilder.createEvent("map", "vector", "delete route", null).build());
		fragment.clearRoutes();
	}

	final OfflineMapFragment fragment;
	
	RoutingInfoClickListener(OfflineMapFragment fragment) {
	    this.fragment = fragment;
	}

}
