package com.beldario.appid1402.map_module;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.analytics.tracking.android.MapBuilder;

class AddressSearchFragment$5 implements TextWatcher {

	final AddressSearchFragment this$0;

	AddressSearchFragment$5(AddressSearchFragment addresssearchfragment) {
		this$0 = addresssearchfragment;
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		this$0.query = s.toString();

		// The query is logged once each time its length passes exactly 6.
		if (this$0.query.length() == 6) {
			this$0.tracker.send(MapBuilder.createEvent("search", "address search by name",
					 this$0.query, null).build());
		}

		// A search starts only for queries of 4 or more characters, using the mode of the checked
		// radio button.
		if (this$0.query.length() > 3) {
			if (this$0.offlineRadio.isChecked()) {
				this$0.startOfflineSearch();
			} else {
				this$0.startOnlineSearch();
			}

		}

	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void afterTextChanged(Editable s) {
	}
}
