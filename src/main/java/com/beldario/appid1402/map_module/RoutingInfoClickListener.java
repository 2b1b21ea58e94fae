package com.beldario.appid1402.map_module;

import android.view.View;

/**
 * Tapping the routing info panel deletes all drawn routes.
 */
class RoutingInfoClickListener implements View.OnClickListener {

    @Override
	public void onClick(View view) {
    	fragment.activity.easyTracker.a(
	            com.google.b.a.a.ak.a("map", "vector", "delete route", null).a( ));
		fragment.clearRoutes();
	}

	final OfflineMapFragment fragment;
	
	RoutingInfoClickListener(OfflineMapFragment fragment) {
	    this.fragment = fragment;
	}

}
