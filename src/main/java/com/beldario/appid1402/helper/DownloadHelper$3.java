package com.beldario.appid1402.helper;

import android.content.DialogInterface;

/**
 * Dismiss-only handler for the no-space dialog in startDownload.
 */
class DownloadHelper$3 implements DialogInterface.OnClickListener {
	final DownloadHelper helper;

	DownloadHelper$3(final DownloadHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
