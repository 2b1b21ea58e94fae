package com.beldario.appid1402.map_module;

import android.view.View;

class AddressSearchFragment$4 implements
		android.view.View.OnFocusChangeListener {

	final AddressSearchFragment this$0;

	AddressSearchFragment$4(AddressSearchFragment addresssearchfragment) {
		this$0 = addresssearchfragment;
	}

	public void onFocusChange(View v, boolean hasFocus) {
		// The search-field callback runs only while the edit text is focusable in touch mode,
		// whatever the focus direction.
		boolean isFocusble = this$0.searchEditText.isFocusableInTouchMode();

		if (isFocusble) {
			this$0.typeController.onSearchFieldFocus();
		}
	}
}
