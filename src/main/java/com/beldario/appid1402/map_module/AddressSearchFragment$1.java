package com.beldario.appid1402.map_module;

import android.graphics.Color;
import android.view.View;

import com.beldario.appid1402.R;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * Selects offline search. The radio buttons are kept mutually exclusive by hand, and the chosen
 * one gets the highlight colour.
 */
class AddressSearchFragment$1 implements View.OnClickListener {

	final AddressSearchFragment this$0;

	AddressSearchFragment$1(AddressSearchFragment addresssearchfragment) {
		this$0 = addresssearchfragment;
	}

	public void onClick(View v) {
		this$0.tracker.send(MapBuilder.createEvent("search", "address search", "offline check", null)
		 				.build());
		this$0.onlineRadio.setChecked(false);
		this$0.offlineRadio.setBackgroundColor(this$0.getResources().getColor(
		 		 R.color.Lavender));
		this$0.onlineRadio.setBackgroundColor(Color.WHITE);
		this$0.offlineRadio.setChecked(true);
	}
}
