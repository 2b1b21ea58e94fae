package com.beldario.appid1402.helper;

import android.app.DownloadManager;
import android.database.Cursor;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldario.appid1402.menu.DownloadButton;

/**
 * Polls the download manager once a second and posts the progress until the download ends or is
 * missing.
 */
class DownloadHelper$5 implements Runnable {
	final DownloadHelper helper;
	final int objectType;
	final DownloadButton button;
	final ProgressBar progressBar;
	final TextView textProgress;

	DownloadHelper$5(final DownloadHelper helper, final int objectType, final DownloadButton button, final ProgressBar paramProgressBar, final TextView paramTextView) {
		this.helper = helper;
		this.objectType = objectType;
		this.button = button;
		progressBar = paramProgressBar;
		textProgress = paramTextView;
	}

	@Override
	public void run() {
		String LOG_TAG = "DownloadHelper";

		helper.downloading = true;
		// This thread's own flag: a finished or missing download ends this poller only, not the
		// pollers of the other types on the same helper.
		boolean polling = true;

		while (helper.downloading && polling) {
			SystemClock.sleep(1000L);

			DownloadManager.Query q = new DownloadManager.Query();

			// The id is read again on every pass, so a new download of the same type is followed.
			long enqueue = helper.getEnqueue(objectType);

			Log.d(LOG_TAG, "enqueue = " + enqueue);

			q.setFilterById(enqueue);

			Cursor cursor = helper.dm.query(q);

			if (cursor.moveToFirst()) {
				int bytes_downloaded = cursor.getInt(cursor.getColumnIndex("bytes_so_far"));

				int bytes_total = cursor.getInt(cursor.getColumnIndex("total_size"));

				int dl_status = cursor.getInt(cursor.getColumnIndex("status"));

				// Status 8 is DownloadManager.STATUS_SUCCESSFUL; the loop ends after this pass.
				if (dl_status == 8) {
					polling = false;
				}

				// Multiplying by 100L avoids int overflow, e.g. 30000000 of 60000000 bytes gives
				// 50. While the size is not known yet (-1, or 0) the progress is 0.
				final int dl_progress = bytes_total > 0 ? (int)(bytes_downloaded * 100L / bytes_total) : 0;

				helper.activity.runOnUiThread(new DownloadHelper$5$1(this, bytes_downloaded, bytes_total, dl_progress));
			} else {
				// No row means the id was removed or is unknown, so polling stops.
				polling = false;
			}

			cursor.close();
		}
	}
}
