package com.beldario.appid1402.map_module;

import android.content.DialogInterface;

class AddressSearchFragment$6 implements android.content.DialogInterface.OnClickListener {

	final AddressSearchFragment this$0;

	AddressSearchFragment$6(AddressSearchFragment addresssearchfragment) {
		this$0 = addresssearchfragment;
	}

	/**
	 * This dialog button does nothing beyond the dialog's default dismissal.
	 */
	public void onClick(DialogInterface dialog, int which) {
	}
}
