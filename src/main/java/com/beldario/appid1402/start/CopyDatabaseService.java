package com.beldario.appid1402.start;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.beldario.appid1402.helper.MyPreferencesManager;
import com.beldario.appid1402.helper.Settings;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Puts the downloaded guide database in place of the current one, stores its hash and
 * returns to the start screen, which then goes on.
 */
public class CopyDatabaseService extends IntentService {
    final String tag = "CopyDatabaseService";

    public CopyDatabaseService() {
        super("CopyDatabaseService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        EasyTracker tracker = EasyTracker.getInstance(this);
        Settings settings = new Settings();
        File source = new File(Environment.getExternalStorageDirectory().getPath() + "/mobotex/main.sqlite");
        File destination = getDatabasePath(settings.getDbFileName(this));
        try {
            FileUtils.copyFile(source, destination);
            MyPreferencesManager preferences = new MyPreferencesManager(this);
            preferences.saveStringPreferences("sqlite_hash_" + settings.getAppId(this), intent.getStringExtra("newHash"));
            preferences.saveIntPreferences("is_db_need_update", 0);
            Log.d(tag, "Database copied to " + destination);
            tracker.send(MapBuilder.createEvent("start", "db updater", "copy complete", null).build());
        } catch (IOException e) {
            Log.d(tag, "Database copy failed", e);
            tracker.send(MapBuilder.createEvent("start", "db updater", "copy error", null).build());
        }
        Intent startIntent = new Intent(this, StartActivity.class);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startIntent);
    }
}
