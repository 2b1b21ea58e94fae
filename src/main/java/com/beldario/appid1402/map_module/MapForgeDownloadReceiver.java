/*
 * Handles the completion broadcast of the vector map download started from the settings screen.
 * Other actions and other download ids are ignored. For its own download, the receiver unregisters
 * itself and checks the DownloadManager status. On success, it unzips the archive on a background
 * thread. A failed download or a failed unzip sends an analytics error event. Once its own
 * download has ended, the settings activity is always asked to refresh its vector button, either
 * at once or after the unzip.
 */
package com.beldario.appid1402.map_module;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.beldario.appid1402.helper.DownloadHelper;
import com.beldario.appid1402.helper.UnZipHelper;
import com.beldario.appid1402.preferences.SettingsActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Waits for the vector map download of the settings screen, unzips /mobotex/<name>.zip
 * (which holds the folder <name>-gh/) into /mobotex/ and refreshes the settings button.
 */
public class MapForgeDownloadReceiver extends BroadcastReceiver {
    final String tag = "MapForgeDownloadReceiver";
    final SettingsActivity activity;
    final DownloadHelper downloadHelper;
    /**
     * This is the archive's base name without ".zip"; the full path is built from it under
     * external storage.
     */
    final String mapFileName;

    public MapForgeDownloadReceiver(SettingsActivity activity, DownloadHelper downloadHelper, String mapFileName) {
        this.activity = activity;
        this.downloadHelper = downloadHelper;
        this.mapFileName = mapFileName;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }
        // The default passed to getLongExtra is this download's own id, so a broadcast without
        // EXTRA_DOWNLOAD_ID is taken as this download. Example: with enqueue 42, an extra of 17
        // gives 17 != 42 and returns.
        long enqueue = downloadHelper.getEnqueue(DownloadHelper.VECTOR_MAP);
        if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, enqueue) != enqueue) {
            return;
        }
        // The receiver unregisters before doing any work, so a repeated completion broadcast
        // cannot start a second unzip. The activity's field is cleared so it no longer holds this
        // finished receiver.
        activity.unregisterReceiver(this);
        activity.downloadReceiver = null;

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(enqueue);
        Cursor c = downloadHelper.getDownloadManager().query(query);
        // Because of short-circuiting, a null cursor or no row for the id counts as failure
        // without any column being read.
        boolean success = c != null && c.moveToFirst()
                && c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
        if (c != null) {
            c.close();
        }
        Log.d(tag, "vector map download finished, success= " + success);
        if (!success) {
            EasyTracker.getInstance(activity).send(MapBuilder.createEvent("map", "vector", "download error", null).build());
            activity.updateVectorButton();
            return;
        }
        // onReceive runs on the main thread by default, so the unzip goes to an AsyncTask.
        new UnzipTask().execute(new File(Environment.getExternalStorageDirectory() + "/mobotex/" + mapFileName + ".zip"));
    }

    final class UnzipTask extends AsyncTask<File, Void, Boolean> {
        @Override
        protected Boolean doInBackground(File... files) {
            File zipFile = files[0];
            try {
                ZipFile zip = new ZipFile(zipFile);
                // The finally block closes the ZipFile even when an entry fails partway through.
                try {
                    Enumeration<? extends ZipEntry> entries = zip.entries();
                    while (entries.hasMoreElements()) {
                        // Every entry is written under the archive's parent folder, so the
                        // "<name>-gh/" folder lands beside the zip.
                        UnZipHelper.unzipEntry(zip, entries.nextElement(), zipFile.getParent());
                    }
                } finally {
                    zip.close();
                }
                // Deletion is reached only after all entries were written and the zip was closed.
                zipFile.delete();
                return true;
            } catch (IOException | RuntimeException e) {
                // unzipEntry throws a RuntimeException when it cannot make a folder
                Log.d(tag, "unzip failed", e);
                // Returning false makes onPostExecute report an unzip error. The archive is not
                // deleted on this path.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean unzipped) {
            // onPostExecute runs on the main thread, so the activity's button can be updated here.
            EasyTracker.getInstance(activity).send(MapBuilder.createEvent("map", "vector",
                    unzipped ? "unzip finished" : "unzip error", null).build());
            activity.updateVectorButton();
        }
    }
}
