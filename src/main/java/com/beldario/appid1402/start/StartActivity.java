/*
 * Startup screen that gets the app's database ready and then hands off to the next screen. If the
 * system downloads provider is disabled, a modal dialog offers its settings or quitting. Otherwise
 * two things start together: a 1.5 second timer that launches when a database hash is already
 * stored, and a main JSON request. startDbDownload fetches a new database through DownloadManager
 * and a registered StartDownloadReceiver, while prepareDatabase builds one from local sources when
 * offline or after a failed download. Several paths can reach launchMainActivity, and the
 * isLaunched flag lets it run only once.
 */
package com.beldario.appid1402.start;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1402.R;
import com.beldario.appid1402.database.MainMenu;
import com.beldario.appid1402.database.UserTable;
import com.beldario.appid1402.helper.ColorsManager;
import com.beldario.appid1402.helper.DownloadHelper;
import com.beldario.appid1402.helper.Helper;
import com.beldario.appid1402.helper.MyPreferencesManager;
import com.beldario.appid1402.helper.MyTaskGet;
import com.beldario.appid1402.helper.Settings;
import com.beldario.appid1402.invitation.NotificationSettingsActivity;
import com.beldario.appid1402.network.start.MainJsonRequest;
import com.beldario.appid1402.network.start.MainJsonService;
import com.octo.android.robospice.persistence.DurationInMillis;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Logger;

import org.json.simple.parser.ParseException;

import retrofit.client.Response;

public class StartActivity extends Activity {
    /**
     * Created and registered by startDbDownload. The receiver sets this back to null after
     * unregistering itself, so launchMainActivity only unregisters a receiver that is still
     * registered.
     */
    public StartDownloadReceiver downloadReceiver;
    public DbUpdateHelper dbUpdater;
    public boolean isDbReady = false;
    ProgressBar progressBar;
    ProgressBar dbProgressBar;
    TextView dbProgressText;
    MyPreferencesManager preferencesManager;
    Intent settingsIntent;
    DownloadHelper downloadHelper;
    Thread progressThread;
    /**
     * Hash for the database being downloaded. It is handed to the receiver only when non-null;
     * otherwise the receiver keeps its empty default.
     */
    String pendingHash;
    int pendingCount = 0;
    /**
     * Set on the first launchMainActivity call, so later calls from the timer, prepareDatabase or
     * dialogs do nothing.
     */
    boolean isLaunched = false;
    Logger logger = Helper.getMyLog(StartActivity.class.getName());
    final String tag = "StartActivity";
    /**
     * Expected byte size of the database file. prepareDatabase only uses the external-storage copy
     * when its length is non-zero and equal to this value, so while the value is 0 that copy is
     * never used.
     */
    float expectedDbSize = 0;
    /**
     * Preferences key for the stored database hash, built in onCreate from the app id.
     */
    protected String dbHashKey = "";
    protected String appId = "";
    org.json.simple.JSONArray analyticsTracker;
    private TextView launchStatusView;
    EasyTracker eventTracker;
    /**
     * Has to be started with a context before execute; requestMainJson starts it only on versions
     * below Lollipop.
     */
    protected com.octo.android.robospice.SpiceManager spiceManager = new com.octo.android.robospice.SpiceManager(
            MainJsonService.class);

    /**
     * Reads the body of a Retrofit response and parses it with json-simple. Returns null for a
     * null response, a null body, an IOException while reading, or text that fails to parse.
     * Otherwise it returns the parsed value, which may be a JSONObject, a JSONArray or a plain
     * value.
     */
    final Object parseResponse(Response response) {
        Object result = null;
        if (response != null) {
            String body;
            try {
                body = new com.beldario.appid1402.network.Helper().getMyBodyString(response);
                if (body == null) {
                    Log.d(tag, "Body is null");
                    return result;
                }
            } catch (IOException e) {
                // can't read stream
                Log.d(tag, "IOException");
                return result;
            }
            org.json.simple.parser.JSONParser parser = new org.json.simple.parser.JSONParser();
            try {
                result = parser.parse(body);
            } catch (ParseException e) {
            }
        }
        return result;
    }

    /**
     * Registers a receiver for download broadcasts, then starts the database download when a
     * network is up, or else falls back to prepareDatabase. The size passed here, not the
     * expectedDbSize field, goes to the download helper.
     */
    protected void startDbDownload(float expectedDbsize, String dbUrl) {
        downloadReceiver = new StartDownloadReceiver(
                eventTracker,
                StartActivity.this,
                downloadHelper,
                preferencesManager);

        // Without this the receiver keeps an empty hash and passes that to the copy service.
        if (pendingHash != null) {
            downloadReceiver.setPendingHash(pendingHash);
        }
        // Create Intent-filter for events
        IntentFilter filter = new IntentFilter();

        // Add filter
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);

        // Register Downloader
        registerReceiver(downloadReceiver, filter);

        // The receiver is registered before the network check, so on the offline path it stays
        // registered; launchMainActivity unregisters it if prepareDatabase gets that far.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo i = cm.getActiveNetworkInfo();

        if (i != null && i.isConnected() && i.isAvailable()) {
            Log.d(tag, "startDownloadingDatabase");
            eventTracker.send(MapBuilder
                    .createEvent("start", "db updater", "start download", null)
                    .build());
            downloadHelper.startDownloadSQLite(eventTracker, expectedDbsize, dbUrl);
            dbProgressBar.setVisibility(View.VISIBLE);
            dbProgressText.setVisibility(View.VISIBLE);
            progressThread = downloadHelper.showProgress(dbProgressBar, dbProgressText, null, DownloadHelper.DB);
        } else {
            // Each failing condition is reported as its own event. A null network info sends only
            // the first event, while a network that is both disconnected and unavailable sends
            // two.
            if (i == null) {
                eventTracker.send(MapBuilder
                        .createEvent("start", "db updater", "start download, connection failed, i==null", null)
                        .build());
            }
            if (i != null && !i.isConnected()) {
                eventTracker.send(MapBuilder
                        .createEvent("start", "db updater", "start download, connection failed, i.isConnected==false", null)
                        .build());
            }
            if (i != null && !i.isAvailable()) {
                eventTracker.send(MapBuilder
                        .createEvent("start", "db updater", "start download, connection failed, i.isAvailable==false", null)
                        .build());
            }
            prepareDatabase();
        }
    }

    /**
     * Makes a usable database without downloading, in this order: a menu table that already exists
     * and has rows, a file on external storage whose size matches expectedDbSize, then the copy
     * bundled in assets. The first that works calls launchMainActivity. If none works, a dialog
     * offers to close the app or restart this screen.
     */
    protected void prepareDatabase() {
        eventTracker.send(MapBuilder
                .createEvent("start", "installation db error", "loads", null)
                .build());
        MainMenu menu = new MainMenu(this, new Settings().getDbFileName(this));
        if (menu.isTableExists()) {
            eventTracker.send(MapBuilder
                    .createEvent("start", "installation db error", "db exist", null)
                    .build());
            // Check is table not empty
            SparseArray<HashMap<String, String>> ids = menu.select(new String[]{"id"});
            menu.closeDatabase();
            // A table that exists but has no id rows neither launches nor tries the other sources,
            // so the screen stays up.
            if (ids.size() > 0) {
                if (!isLaunched) {
                    launchMainActivity();
                }

            }
        }
        else {
            eventTracker.send(MapBuilder
                    .createEvent("start", "installation db error", "db isn't exist", null)
                    .build());
            // The path is fixed under the external storage root; a missing file has length 0 and
            // is skipped.
            File existingDbFile = new File(Environment.getExternalStorageDirectory().getPath() + "/mobotex/main.sqlite");
            if (existingDbFile.length() != 0 && existingDbFile.length() == expectedDbSize) {
                eventTracker.send(MapBuilder
                        .createEvent("start", "installation db error", "db file exist", null)
                        .build());
                // Need for closing UserTable
                new UserTable(this).closeDatabase();
                // The target is the folder of the app's own database files, found through the path
                // of user_db.sqlite; the copy keeps the file name main.sqlite. A failed copy falls
                // through to the asset copy below.
                String dbDir = getDatabasePath("user_db.sqlite").getParent();
                File existingDbDestination = new File(dbDir);
                try {
                    org.apache.commons.io.FileUtils.copyFileToDirectory(existingDbFile, existingDbDestination);
                    eventTracker.send(MapBuilder
                            .createEvent("start", "installation db error", "db file exist copy complete", null)
                            .build());
                    Log.d(tag, "Копирование выполнено");
                    launchMainActivity();
                    menu.closeDatabase();
                    return;
                } catch (IOException err) {
                    Log.d(tag, "Ошибка копирования");
                    eventTracker.send(MapBuilder
                            .createEvent("start", "installation db error", "db file exist copy error", null)
                            .build());
                }
            }
            // else copy default database from assets
            boolean copied = menu.copyDatabaseFromAsset();

            if (copied && menu.isTableExists()) {
                eventTracker.send(MapBuilder
                        .createEvent("start", "installation db error", "db exist, copied", null)
                        .build());
                launchMainActivity();
                menu.closeDatabase();
                return;
            }
            else {
                eventTracker.send(MapBuilder
                        .createEvent("start", "installation db error", "db isn't exist, copied fail", null)
                        .build());
                final AlertDialog.Builder fatalEr = new AlertDialog.Builder(this);
                fatalEr.setMessage(getResources().getString(R.string.installation_error));
                fatalEr.setPositiveButton(getResources().getString(R.string.start_close_app), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                // Try again finishes this instance and starts a fresh StartActivity, which repeats
                // the whole startup from onCreate.
                fatalEr.setNegativeButton(getResources().getString(R.string.default_try_again), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        Intent intent = new Intent(StartActivity.this, StartActivity.class);
                        startActivity(intent);
                    }
                });
                // runOnUiThread runs the show at once when already on the UI thread and posts it
                // otherwise, so the dialog appears on the UI thread whichever thread called this
                // method.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fatalEr.show();
                    }
                });
            }

        }
        /**
         * Форсировать закрытие базы
         */
        menu.closeDatabase();
    }

    /**
     * Opens the system app-details screen for the downloads provider so the user can enable it;
     * devices without that screen get the general applications list instead.
     */
    void openDownloadSettings() {
        try {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.parse("package:" + "com.android.providers.downloads"));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS"));
        }
    }

    /**
     * Looks up the enabled state of the downloads provider package: any of the three disabled
     * states gives false, while the default and enabled states give true.
     */
    private boolean isDownloadManagerEnabled() {
        String name = "com.android.providers.downloads";
        int state = getPackageManager().getApplicationEnabledSetting(name);
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
                state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED ||
                state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Sets up tracking, preferences and views, then either shows the download-manager prompt or
     * starts the launch timer and the main JSON request. eventTracker is created first because
     * every later step reports events through it.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.info("User language is " + Locale.getDefault().getLanguage());
        eventTracker = EasyTracker.getInstance(this);
        eventTracker.send(MapBuilder
                .createEvent("start", "loads counter", "loads", null)
                .build());
        preferencesManager = new MyPreferencesManager(this);
        settingsIntent = new Intent(this, NotificationSettingsActivity.class);
        downloadHelper = new DownloadHelper(this);
        appId = new Settings().getAppId(this);
        dbHashKey = "sqlite_hash_" + appId;
        setContentView(R.layout.start);
        progressBar = (ProgressBar) findViewById(R.id.start_progressBar);
        dbProgressBar = (ProgressBar) findViewById(R.id.start_progressBarDb);
        dbProgressText = (TextView) findViewById(R.id.start_progressBarDb_int);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.start_main_layout);
        ColorsManager colorsManager = new ColorsManager(this);
        int color = colorsManager.getTitleColor();
        // A color of 0 keeps the layout's own background.
        if (color != 0) {
            relativeLayout.setBackgroundColor(color);
        }
        TextView startText = (TextView) findViewById(R.id.start_text);
        startText.setText(getString(R.string.app_name));

        launchStatusView = (TextView) findViewById(R.id.start_launchstatus);

        // DbUpdateHelper is given this activity, and the dialog listeners in this package reach
        // back to it through the helper's activity field.
        dbUpdater = new DbUpdateHelper(this, eventTracker);

        // When the downloads provider is disabled, neither the timer nor the JSON request runs;
        // the user can only open settings or quit, and both choices finish this activity.
        if (!isDownloadManagerEnabled()) {
            eventTracker.send(MapBuilder
                    .createEvent("start", "download manager", "not active", null)
                    .build());
            final AlertDialog.Builder dialog = new AlertDialog.Builder(StartActivity.this);
            dialog.setMessage("Download Manager not active. Activate?");
            dialog.setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    eventTracker.send(MapBuilder
                            .createEvent("start", "download manager", "try active", null)
                            .build());
                    openDownloadSettings();
                    finish();
                }
            });
            dialog.setNegativeButton(getString(R.string.start_close_app), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    eventTracker.send(MapBuilder
                            .createEvent("start", "download manager", "close app", null)
                            .build());
                    finish();
                }
            });
            // Not cancelable, so back or an outside tap cannot dismiss it without a choice.
            dialog.setCancelable(false);
            dialog.show();
        } else {




            /*
            Start timer to launch activity
             */
            scheduleTimerLaunch();
            /*
            Request to main.json
             */
            requestMainJson();
        }
    }

    @Override
    public void onDestroy() {
        Log.d(tag, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(tag, "on Resume");
        // Starts a progress thread when there is none or the last one has ended, so at most one
        // live thread is started from here. On the first resume this runs even before any download
        // has begun.
        if (progressThread == null || (progressThread != null && !progressThread.isAlive())) {
            progressThread = downloadHelper.showProgress(dbProgressBar, dbProgressText, null, DownloadHelper.DB);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    final void stopSpiceService() {
        spiceManager.shouldStop();
    }

    /**
     * Fetches the main JSON and picks the transport by OS version: RoboSpice below Lollipop,
     * MyTaskGet from Lollipop on. Both are handed this activity, and what they do with the result
     * lives in their own code.
     */
    protected void requestMainJson() {
        // Analytics request main json
        eventTracker.send(MapBuilder
                .createEvent("start", "main json", "start download", null)
                .build());

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            /**
             * Get main json
             */
            spiceManager.start(this);
            // The result is cached under the key main_json for one week, so a cached copy younger
            // than that can be served instead of a network fetch.
            MainJsonRequest mainJsonRequest = new MainJsonRequest("1402");
            // Cache for one week
            spiceManager.execute(mainJsonRequest, "main_json",
                    DurationInMillis.ONE_WEEK, new MainJsonListener(this));
        } else {
            MyTaskGet myTaskGet = new MyTaskGet(this, tag);
            myTaskGet.execute(new Settings().getCenterMenuUrl(this));
        }
    }

    /**
     * Hands off to the next screen once. It starts settingsIntent, which targets
     * NotificationSettingsActivity, with the no-history flag so that screen is not kept once the
     * user leaves it. It then unregisters any download receiver still held and finishes this
     * activity.
     */
    public void launchMainActivity() {
        if (!isLaunched) {
            isLaunched = true;
            progressBar.setProgress(100);
            // A stored map type of 0 is replaced by 2; any other stored value is kept.
            if (preferencesManager.loadIntPreferences("map_setting_type_user") == 0) preferencesManager.saveIntPreferences("map_setting_type_user",2);
            Log.d(tag, "Start MainActivity");
            startActivity(settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
            if (downloadReceiver != null) {
                unregisterReceiver(downloadReceiver);
            }
            finish();
        }
    }

    /**
     * Shows the receiving-data status and, 1500 ms later on the UI thread's handler, launches only
     * if a non-empty database hash is stored and is_db_need_update is 0. For example, a stored
     * flag of 1 leaves the launch to the download or local-database paths.
     */
    private void scheduleTimerLaunch() {
        launchStatusView.setText(R.string.start_begin_receive_data);
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                int isDbNeedToUpdate = preferencesManager.loadIntPreferences("is_db_need_update");
                // Logging
                logger.info("Is DB need update = " + isDbNeedToUpdate);
                String dbHash = preferencesManager.loadStringPreferences(dbHashKey);
                if (!dbHash.equals("") && isDbNeedToUpdate == 0) {
                    Log.d(tag, "Launch by timer");
                    launchMainActivity();
                }
            }
        }, 1500);

    }
}
