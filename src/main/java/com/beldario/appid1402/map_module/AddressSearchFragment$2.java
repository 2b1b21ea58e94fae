package com.beldario.appid1402.map_module;

import android.graphics.Color;
import android.view.View;

import com.beldario.appid1402.R;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * Selects online search, keeping the two radio buttons exclusive and highlighting the online one.
 */
class AddressSearchFragment$2 implements View.OnClickListener {

	final AddressSearchFragment this$0;

	AddressSearchFragment$2(AddressSearchFragment addresssearchfragment) {
		this$0 = addresssearchfragment;
	}

	public void onClick(View v) {
		this$0.tracker.send(MapBuilder.createEvent("search", "address search", "online check", null)
		 				.build());
		this$0.onlineRadio.setChecked(true);
		this$0.onlineRadio.setBackgroundColor(this$0.getResources().getColor(
		 		 R.color.Lavender));
		this$0.offlineRadio.setBackgroundColor(Color.WHITE);
		this$0.offlineRadio.setChecked(false);
	}
}
