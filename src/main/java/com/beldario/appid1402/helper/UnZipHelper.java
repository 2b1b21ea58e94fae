/*
 * Extracts a zip archive into the directory that holds it, on a background AsyncTask. The static
 * unzipEntry writes one entry, and unzipFile loops over all entries, reporting rough percentages
 * to an optional progress bar and label. On success the archive is deleted. Afterwards, on the UI
 * thread, an analytics event is sent, the map activity rechecks its offline map state, and a
 * visible offline map fragment is redrawn.
 */
package com.beldario.appid1402.helper;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1402.map_module.BaseMapActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

public class UnZipHelper {

	static final String LOG_TAG = "UnZipHelper";
	static Logger log = Helper.getMyLog(BaseMapActivity.class.getName());

	/**
	 * mkdirs also returns false when the directory already exists, so callers check existence
	 * first and a false here means creation failed; the RuntimeException is caught by the generic
	 * handler in doInBackground.
	 */
	private static void createDir(File dir) {
		if (!dir.mkdirs())
			throw new RuntimeException("Can not create dir " + dir);
	}

	public static void unzipEntry(ZipFile zipfile, ZipEntry entry, String outputDir)
			throws IOException {

		// reject entries whose path escapes the output directory
		String outputRoot = new File(outputDir).getCanonicalPath() + File.separator;
		// Canonical paths resolve "..": with output dir /a/b an entry "../c" resolves to /a/c,
		// which lacks the prefix "/a/b/" and is rejected; the trailing separator also stops a
		// sibling like /a/bc from matching.
		if (!new File(outputDir, entry.getName()).getCanonicalPath().startsWith(outputRoot)) {
			throw new IOException("Bad zip entry " + entry.getName());
		}

		// Directory entries carry no data; they only ensure the folder exists.
		if (entry.isDirectory()) {
			if (!new File(outputDir, entry.getName()).exists()) {
				createDir(new File(outputDir, entry.getName()));
			}
			return;
		}

		File outputFile = new File(outputDir, entry.getName());
		// Parent folders are created here too, since an archive may list a file before its
		// directory entry or omit directory entries.
		if (!outputFile.getParentFile().exists()) {
			createDir(outputFile.getParentFile());
		}

		BufferedInputStream inputStream = new BufferedInputStream(
				zipfile.getInputStream(entry));
		BufferedOutputStream outputStream = new BufferedOutputStream(
				new FileOutputStream(outputFile));

		// The finally block closes both streams whether or not the copy throws.
		try {
			IOUtils.copy(inputStream, outputStream);
		} finally {
			outputStream.close();
			inputStream.close();
		}
	}

	public void unzipFile(final BaseMapActivity baseMapActivity,
			File whatUnzip, final ProgressBar progressBar,
			final TextView progressBarPrecent, final EasyTracker easyTracker) {

		AsyncTask<File, Integer, Void> unzipWorker = new AsyncTask<File, Integer, Void>() {
			@Override
			protected Void doInBackground(File... tmpZipFile) {

				Log.d(LOG_TAG, "Start unzip");
				int percentCounter = 0;
				ZipFile zipFolder = null;
				try {
					// tmpZipFile[0] is the whatUnzip file passed to execute; its parent directory
					// becomes the output root.
					zipFolder = new ZipFile(tmpZipFile[0]);
					log.info("zipFolder.size()= " + zipFolder.size());
					int allFileAmount = zipFolder.size();
					Enumeration<? extends ZipEntry> entries = zipFolder
							.entries();

					while (entries.hasMoreElements()) {
						unzipEntry(zipFolder, entries.nextElement(),
								tmpZipFile[0].getParent());
						
						// Integer division gives an equal step per entry: 3 entries add 33 each
						// and end at 99, while more than 100 entries give a step of 0. An empty
						// archive never enters the loop, so no division by zero occurs.
						percentCounter += 100 / allFileAmount;
						publishProgress(percentCounter);
					}

				} catch (IOException e) {
					log.log(Level.SEVERE, "IOException", e);
					// Returning here skips the delete below, so a failed extraction keeps the
					// archive; onPostExecute still runs because the method returns normally.
					return null;
				} catch (Exception e) {
					log.log(Level.SEVERE, "Exception", e);
					return null;
				} finally {
					// Close failures are swallowed so they cannot replace an earlier exception or
					// the normal return.
					try {
						if (zipFolder != null) {
							zipFolder.close();
						}
					} catch (IOException e) {
					}
				}
				tmpZipFile[0].delete(); // delete temp zip file
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				Log.d(LOG_TAG, "Finished unzip");
				
				easyTracker.send(MapBuilder.createEvent(
						"map",
						"vector",
						"unzip through activity finished", null)
						.build());

				// Runs on the UI thread after every run, successful or not, so the map state is
				// rechecked either way.
				baseMapActivity.checkOfflineMapState();

				if (baseMapActivity.offlineMapFragment != null) {
					if (baseMapActivity.offlineMapFragment.isVisible()) {
						baseMapActivity.offlineMapFragment.refreshMap();
					}
				}
			}

			@Override
			protected void onProgressUpdate(Integer... progress) {
				// Both views are optional; if either is null, progress is simply not shown.
				if (progressBar != null && progressBarPrecent != null) {
					progressBar.setProgress(progress[0]);
					progressBarPrecent.setText(progress[0] + "%");
				}
			}
		};

		// From Honeycomb on, execute() queues tasks serially, so the thread pool executor lets
		// this unzip run alongside other AsyncTasks; executeOnExecutor does not exist on older
		// versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			unzipWorker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					whatUnzip);
		} else {
			unzipWorker.execute(whatUnzip);
		}
	}
}
