package com.beldario.appid1402.map_module;

import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class AddressSearchFragment$3 implements android.widget.TextView.OnEditorActionListener {

	final AddressSearchFragment this$0;

	AddressSearchFragment$3(AddressSearchFragment addresssearchfragment) {
		this$0 = addresssearchfragment;
	}

	/**
	 * Action id 6 is the IME "done" action. It hides the keyboard, assuming the activity has a
	 * focused view.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == 6) {
			InputMethodManager imm = (InputMethodManager) this$0.activity
					.getSystemService("input_method");
			imm.hideSoftInputFromWindow(this$0.activity.getCurrentFocus()
					.getWindowToken(), 0);
			return true;
		} else {
			return false;
		}
	}
}
