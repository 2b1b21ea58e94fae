/*
 * Holds the views of one favorite row, filled by FavoriteRouteAdapter.getView.
 */
package com.beldario.appid1402.map_module.route;

import android.widget.ImageView;
import android.widget.TextView;

class FavoriteViewHolder {
	
	TextView titleView;
	TextView distanceView;
	TextView typeView;
	ImageView iconView;
	TextView addButton;
	TextView routeNumberView;
	
}
