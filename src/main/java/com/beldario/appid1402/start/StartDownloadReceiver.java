/*
 * Receives DownloadManager broadcasts for the database download started by StartActivity. On a
 * completion broadcast it queries the download id that DownloadHelper stored for the database and
 * reads its status. Success starts CopyDatabaseService with the pending hash as the newHash extra
 * and always unregisters the receiver. On failure, only when the owning activity is a
 * StartActivity, it unregisters and falls back to that activity's prepareDatabase.
 */
package com.beldario.appid1402.start;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1402.helper.DownloadHelper;
import com.beldario.appid1402.helper.Helper;
import com.beldario.appid1402.helper.MyPreferencesManager;

import java.util.logging.Logger;

public class StartDownloadReceiver extends BroadcastReceiver {
    DownloadHelper downloadHelper;
    MyPreferencesManager preferencesManager;
    EasyTracker tracker;
    final String tag = "StartDownloadReceiver";
    /**
     * Hash passed to the copy service as newHash. It stays empty unless setPendingHash is called,
     * which StartActivity does only when it holds a non-null hash.
     */
    String pendingHash = "";
    Activity activity;
    Logger logger = Helper.getMyLog(StartDownloadReceiver.class.getName());

    public StartDownloadReceiver() {}

    public StartDownloadReceiver(EasyTracker tracker, Activity activity, DownloadHelper downloadHelper, MyPreferencesManager preferencesManager) {
        this.tracker = tracker;
        this.downloadHelper = downloadHelper;
        this.preferencesManager = preferencesManager;
        this.activity = activity;
    }

    public void setPendingHash(String pendingHash) {
        this.pendingHash = pendingHash;
    }

    @Override
    public void onReceive(Context context, Intent _intent) {

        String action = _intent.getAction();
        Log.d(tag, "Get Action");

        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            Log.d(tag, "ACTION_DOWNLOAD_COMPLETE");
            tracker.send(MapBuilder
                    .createEvent("start", "db updater", "finish download action is COMPLETE", null)
                    .build());
            DownloadManager.Query query = new DownloadManager.Query();
            // The query is filtered by the stored database download id, not by an id carried in
            // the broadcast, so every completion broadcast received reads that one download's row.
            query.setFilterById(downloadHelper.getEnqueue(DownloadHelper.DB));
            Cursor c = downloadHelper.getDownloadManager().query(query);
            // No row means DownloadManager does not know that id; that case is only reported, and
            // the receiver stays registered.
            if (c.moveToFirst()) {
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                // Any status other than successful, including pending or running, takes the
                // failure path.
                if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                    Log.d(tag, "Все успешно скачали");
                    logger.info("Download complete");
                    tracker.send(MapBuilder
                            .createEvent("start", "db updater", "finish download success", null)
                            .build());
                    Intent copyServiceIntent = new Intent(activity, CopyDatabaseService.class);
                    copyServiceIntent.putExtra("newHash", pendingHash);
                    activity.startService(copyServiceIntent);

                    // Unregistering here and nulling the activity's field keeps launchMainActivity
                    // from unregistering the same receiver a second time.
                    activity.unregisterReceiver(StartDownloadReceiver.this);
                    if (activity instanceof StartActivity) {
                        ((StartActivity) activity).downloadReceiver = null;
                    }
                } else {
                    tracker.send(MapBuilder
                            .createEvent("start", "db updater", "finish download with error", null)
                            .build());
                    // The raw status value and the device model, manufacturer and product are sent
                    // in one event for diagnosing failures.
                    tracker.send(MapBuilder.createEvent("start", "db updater", "finish download with error=" + c.getInt(columnIndex) + ", device name= " + android.os.Build.MODEL + "(" + android.os.Build.MANUFACTURER + android.os.Build.PRODUCT + ")", null).build());
                    if (activity instanceof StartActivity) {
                        /**
                         * Копируем базу с assets, если таблица есть то запускаем основную Activity
                         */
                            activity.unregisterReceiver(StartDownloadReceiver.this);
                            ((StartActivity) activity).downloadReceiver = null;
                            ((StartActivity) activity).prepareDatabase();
                    }
                }
            } else {
                tracker.send(MapBuilder
                        .createEvent("start", "db updater", "cursor is null", null)
                        .build());
            }
            // Closed after both the found and the not-found branches.
            c.close();
        }

        // Notification clicks are only logged.
        if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
            Log.d(tag, "ACTION_NOTIFICATION_CLICKED");
        }

    }

}
