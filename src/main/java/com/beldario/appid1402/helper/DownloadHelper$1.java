package com.beldario.appid1402.helper;

import android.content.DialogInterface;

/**
 * OK handler of the no-Wi-Fi dialog: the user accepts downloading without Wi-Fi.
 */
class DownloadHelper$1 implements DialogInterface.OnClickListener {
	final DownloadHelper helper;
	final float fileDataSize;
	final String fileUrl;
	final String fileName;
	final int objectType;

	DownloadHelper$1(final DownloadHelper helper, final float fileDataSize, final String fileUrl, final String fileName, final int objectType) {
		this.helper = helper;
		this.fileDataSize = fileDataSize;
		this.fileUrl = fileUrl;
		this.fileName = fileName;
		this.objectType = objectType;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// false lifts the Wi-Fi-only limit on the request.
		this.helper.startDownload(this.fileDataSize, this.fileUrl, this.fileName, false, this.objectType);

		this.helper.registerProgressForMapButton();

		this.helper.registerFragmentForRightDrawer();
	}
}
