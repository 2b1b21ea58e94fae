package com.beldario.appid1402.map_module.route;

import android.widget.Button;
import android.widget.TextView;

/**
 * The class for recycled view.
 */
class DownloadViewHolder {
	
	/**
	 * Holds the views of one downloaded route row.
	 */
	TextView titleView; // the title of the route
	TextView descriptionView;
	TextView countView; // the number of days
	Button openButton;
	
}
