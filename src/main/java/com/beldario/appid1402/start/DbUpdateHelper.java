package com.beldario.appid1402.start;

import android.app.AlertDialog;
import android.util.Log;

import com.beldario.appid1402.R;
import com.beldario.appid1402.helper.ColorsManager;
import com.beldario.appid1402.helper.MyPreferencesManager;
import com.beldario.appid1402.helper.Settings;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import org.json.simple.JSONObject;

import java.text.DecimalFormat;

/**
 * Reads the main config: saves its settings and decides whether the guide database must be downloaded.
 */
public class DbUpdateHelper {
    final StartActivity activity;
    final EasyTracker tracker;
    final MyPreferencesManager preferences;
    final String tag = "DbUpdateHelper";

    // config keys stored as they come, each under the preference of the same name
    static final String[] STRING_KEYS = {
            "top_banner_url", "banner_author",
            "latitude_center", "longitude_center", "map_zoom",
            "map_border_left", "map_border_right", "map_border_top", "map_border_bottom",
            "is_show_ads", "admob_number", "admob_number_banner",
            "telephone",
            "offline_map_url", "offline_map_name", "offline_map_file_size", "offline_map_file_size_v2",
            "offline_map_url_mbtiles", "offline_map_name_mbtiles", "offline_map_file_size_mbtiles",
            "offline_map_scale_mbtiles",
            "is_offline_map_paid", "start_default_language"};
    static final String[] INT_KEYS = {"showCart", "map_setting_type_server"};

    public DbUpdateHelper(StartActivity activity, EasyTracker tracker) {
        this.activity = activity;
        this.tracker = tracker;
        this.preferences = new MyPreferencesManager(activity);
    }

    public void update(Object json) {
        if (!(json instanceof JSONObject)) {
            tracker.send(MapBuilder.createEvent("start", "main json", "no config", null).build());
            if (!activity.isLaunched) {
                activity.prepareDatabase();
            }
            return;
        }
        JSONObject config = (JSONObject) json;
        saveConfig(config);

        if (activity.isLaunched) {
            return;
        }

        Object hash = config.get("sqlite_hash");
        Object url = config.get("sqlite_url");
        if (hash == null || hash.toString().equals("") || url == null || url.toString().equals("")) {
            activity.prepareDatabase();
            return;
        }
        String newHash = hash.toString();
        String storedHash = preferences.loadStringPreferences(activity.dbHashKey);
        int isDbNeedUpdate = preferences.loadIntPreferences("is_db_need_update");
        Log.d(tag, "server hash= " + newHash + ", stored hash= " + storedHash);

        if (newHash.equals(storedHash) && isDbNeedUpdate == 0) {
            activity.launchMainActivity();
            return;
        }

        activity.pendingHash = newHash;
        Object size = config.get("sqlite_size");
        activity.expectedDbSize = size == null ? 0 : Float.parseFloat(size.toString());
        tracker.send(MapBuilder.createEvent("start", "db updater", "new database", null).build());

        String megaBytes = new DecimalFormat("#.##").format(activity.expectedDbSize / 1024 / 1024);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.start_db_update, megaBytes));
        builder.setPositiveButton(activity.getString(R.string.default_download), new DbCopyDialogListener(this, url.toString()));
        builder.setNegativeButton(activity.getString(R.string.default_cancel), new CloseDialogListener(this));
        builder.setCancelable(false);
        builder.show();
    }

    private void saveConfig(JSONObject config) {
        for (String key : STRING_KEYS) {
            Object value = config.get(key);
            if (value != null) {
                preferences.saveStringPreferences(key, value.toString());
            }
        }
        for (String key : INT_KEYS) {
            Object value = config.get(key);
            if (value != null) {
                preferences.saveIntPreferences(key, Integer.parseInt(value.toString()));
            }
        }
        Settings.showCart = -1;
        Object titleColor = config.get("titleColor");
        if (titleColor != null) {
            new ColorsManager(activity).setTitleColor(ColorsManager.getColorByArray(titleColor, 255));
        }
    }
}
