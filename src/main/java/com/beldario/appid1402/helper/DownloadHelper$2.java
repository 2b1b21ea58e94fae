package com.beldario.appid1402.helper;

import android.content.DialogInterface;

import com.beldario.appid1402.map_module.BaseMapActivity;

/**
 * Cancel handler of the no-Wi-Fi dialog: it refreshes the map screen state, since no download was
 * started.
 */
class DownloadHelper$2 implements DialogInterface.OnClickListener {
	final DownloadHelper helper;

	DownloadHelper$2(final DownloadHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if ((this.helper.activity instanceof BaseMapActivity)) {
			BaseMapActivity activityMap = (BaseMapActivity) this.helper.activity;

			activityMap.checkOfflineMapState();

			// Refreshing only if the root view exists means the fragment's view has already been
			// built.
			if ((activityMap.offlineMapTypeFragment != null) && (activityMap.offlineMapTypeFragment.rootView != null)) {
				activityMap.offlineMapTypeFragment.updateDownloadState();
			}
		}
	}
}
