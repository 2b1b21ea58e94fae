/*
 * Puts the routing panel into its loading state, with the loader shown and the delete icon hidden.
 * routeAndCenter posts it through runOnUiThread, and RouteCalculationTask.showResult reverses it
 * on success.
 */
package com.beldario.appid1402.map_module;

import android.view.View;

class ShowRouteResultsRunnable implements Runnable {
    final OfflineMapFragment fragment;
	
	ShowRouteResultsRunnable(OfflineMapFragment fragment) {
	    this.fragment = fragment;
	}
	
	@Override
	public void run() {
        fragment.routingDeleteIcon.setVisibility(View.GONE);
        fragment.routingLoader.setVisibility(View.VISIBLE);
		fragment.routingInfo.setVisibility(View.VISIBLE);
	};
}
