package com.beldario.appid1402.helper;

/**
 * Applies a single progress sample to the UI views, so it must run on the UI thread.
 */
class DownloadHelper$5$1 implements Runnable {
	final DownloadHelper$5 progressTask;
	final int bytesDownloaded;
	final int bytesTotal;
	final int progress;

	DownloadHelper$5$1(DownloadHelper$5 outer, int bytesDownloaded, int bytesTotal, int progress) {
		this.progressTask = outer;
		this.bytesDownloaded = bytesDownloaded;
		this.bytesTotal = bytesTotal;
		this.progress = progress;
	}

	@Override
	public void run() {
		// Nothing is updated when downloaded equals total, so the views keep the last partial
		// value once the download is complete.
		if ((this.progressTask.button != null) && (this.bytesDownloaded != this.bytesTotal)) {
			this.progressTask.button.setType("cancel", this.progress);
		}
		if ((this.progressTask.progressBar != null) && (this.bytesDownloaded != this.bytesTotal)) {
			this.progressTask.progressBar.setProgress(this.progress);
		}
		if ((this.progressTask.textProgress != null) && (this.bytesDownloaded != this.bytesTotal)) {
			this.progressTask.textProgress.setText(this.progress + "%");
		}
	}
}
