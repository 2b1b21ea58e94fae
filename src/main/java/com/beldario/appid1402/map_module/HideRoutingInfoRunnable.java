/*
 * Hides the fragment's routing info panel; clearRoutes posts it with runOnUiThread so the view is
 * only touched on the UI thread.
 */
package com.beldario.appid1402.map_module;

import android.view.View;

class HideRoutingInfoRunnable implements Runnable {
    final OfflineMapFragment fragment;
	
	HideRoutingInfoRunnable(OfflineMapFragment fragment) {
	    this.fragment = fragment;
	}
	
	@Override
	public void run() {
		fragment.routingInfo.setVisibility(View.GONE);
	};
}
