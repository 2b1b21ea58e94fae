/*
 * Holds the child views of one marker row; MarkersAdapter.getView fills a new one on each call and
 * does not keep it.
 */
package com.beldario.appid1402.map_module;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class MarkerViewHolder {
    TextView typeView;
    TextView titleView;
    TextView distanceView;
    TextView openView;
    ImageView iconView;
    ImageView recommendedView;
    ImageView shareView;
    ImageView onMapView;
    ImageView favoriteView;
    LinearLayout mainLayout;
}
