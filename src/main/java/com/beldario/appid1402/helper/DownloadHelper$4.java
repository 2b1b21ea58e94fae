package com.beldario.appid1402.helper;

import android.content.DialogInterface;

import com.beldario.appid1402.start.StartActivity;

/**
 * When the database cannot be downloaded, the app cannot go on, so the activity is closed.
 */
class DownloadHelper$4 implements DialogInterface.OnClickListener {
	final DownloadHelper helper;

	DownloadHelper$4(final DownloadHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if ((this.helper.activity instanceof StartActivity)) {
			// The receiver is unregistered before finish so it does not outlive the activity.
			this.helper.activity.unregisterReceiver(((StartActivity) this.helper.activity).downloadReceiver);
		}
		this.helper.activity.finish();
	}
}
