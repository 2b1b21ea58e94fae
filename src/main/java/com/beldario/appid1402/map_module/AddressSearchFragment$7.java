package com.beldario.appid1402.map_module;

import android.content.DialogInterface;

class AddressSearchFragment$7 implements android.content.DialogInterface.OnClickListener {

	final AddressSearchFragment this$0;

	AddressSearchFragment$7(AddressSearchFragment addresssearchfragment) {
		this$0 = addresssearchfragment;
	}

	/**
	 * Switches the search to online when this dialog button is pressed.
	 */
	public void onClick(DialogInterface dialog, int which) {
		this$0.startOnlineSearch();
	}
}
