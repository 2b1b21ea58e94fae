package com.beldario.appid1402.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import com.beldario.appid1402.DownloadHost;
import com.beldario.appid1402.database.LeftMenu;
import com.beldario.appid1402.helper.MyPreferencesManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/** What the offline map tests share: the guide's config as the start screen saves it, and waiting. */
final class OfflineMaps {

    private OfflineMaps() {
    }

    /** Starts the server, installs the guide database and saves the offline map part of the config. */
    static void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out; // DEBUG
        StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        DownloadHost.allowPublicFolder("/mobotex/");
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20); // 4 GB free
        LeftMenu menu = new LeftMenu(app, "main.sqlite");
        menu.copyDatabaseFromAsset();
        menu.closeDatabase();
        MyPreferencesManager prefs = new MyPreferencesManager(app);
        prefs.saveStringPreferences("offline_map_url", "http://maps.example/offline/lindenfeld.zip");
        prefs.saveStringPreferences("offline_map_name", "lindenfeld.zip");
        prefs.saveStringPreferences("offline_map_file_size_v2", "1200");
        prefs.saveStringPreferences("offline_map_url_mbtiles", "http://maps.example/offline/lindenfeld.mbtiles");
        prefs.saveStringPreferences("offline_map_name_mbtiles", "lindenfeld.mbtiles");
        prefs.saveStringPreferences("offline_map_file_size_mbtiles",
                String.valueOf(StubServer.data("maps/lindenfeld.mbtiles").length));
        prefs.saveStringPreferences("offline_map_scale_mbtiles", "14");
        prefs.saveStringPreferences("latitude_center", "52.0");
        prefs.saveStringPreferences("longitude_center", "12.0");
        prefs.saveStringPreferences("map_zoom", "14");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (background threads and tasks run meanwhile). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    /** Checks the message of the dialog shown last (null: any) and presses one of its buttons. */
    static void pressDialogButton(String message, int which) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (message != null) {
            assertEquals(message, shadowOf(dialog).getMessage().toString());
        }
        dialog.getButton(which).performClick();
        idle();
    }
}
