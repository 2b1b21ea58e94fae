package com.beldario.appid1402;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.beldario.appid1402.database.MainMenu;
import com.beldario.appid1402.map_module.BaseMapActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.function.BooleanSupplier;

/** What the device holds besides the app: the guide database as the start screen installs it, and other apps. */
public final class Device {

    private Device() {
    }

    /** Copies the bundled guide database into place, as StartActivity.prepareDatabase does. */
    public static void installGuideDatabase() {
        // The database is closed afterwards so the app opens the copied file itself.
        MainMenu menu = new MainMenu(RuntimeEnvironment.getApplication(), "main.sqlite");
        menu.copyDatabaseFromAsset();
        menu.closeDatabase();
    }

    /**
     * The offline map as the user downloads it on a map screen (offline_map_url and offline_map_name
     * saved): the Offline map tab, its download button, yes to the download without Wi-Fi; the host
     * completes the download and the app unpacks the archive (the map and its graphs) under mobotex/.
     */
    public static void downloadOfflineMap(BaseMapActivity map) throws Exception {
        // Installs the download provider first, or the app finds the DownloadManager disabled.
        DownloadHost.install(map);
        map.findViewById(R.id.base_map_tab_offline).performClick();
        // The looper runs so the offline tab's view is in place before its button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        map.findViewById(R.id.map_osm_fragment_vector_download).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one download is expected from the single button press.
        assertEquals(1, DownloadHost.completeAll(map));
        File zip = new File(Environment.getExternalStorageDirectory(), "mobotex/lindenfeld.zip");
        View toolbar = map.findViewById(R.id.map_osm_fragment_vector_download_toolbar);
        // The archive is deleted and the toolbar hidden once the app has unpacked it; waits for
        // both, at most 10 s.
        idleUntil(() -> !zip.exists() && toolbar.getVisibility() == View.GONE);
    }

    /** A browser/store, a dialler and a mail app, so that links, market, tel: and mailto: intents resolve. */
    public static void installOtherApps() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // One component takes every scheme, so each of these intents resolves to it.
        ComponentName other = new ComponentName("org.example.other", "org.example.other.Main");
        pm.addActivityIfNotPresent(other);
        pm.addIntentFilterForActivity(other, filter(Intent.ACTION_VIEW, "http", "https", "market"));
        pm.addIntentFilterForActivity(other, filter(Intent.ACTION_CALL, "tel"));
        pm.addIntentFilterForActivity(other, filter(Intent.ACTION_SENDTO, "mailto"));
    }

    private static IntentFilter filter(String action, String... schemes) {
        IntentFilter filter = new IntentFilter(action);
        // Implicit startActivity resolves only to filters with CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : schemes) {
            filter.addDataScheme(scheme);
        }
        return filter;
    }

    /** Idles the main looper until done (real threads and HTTP run meanwhile), at most 10 s. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // done is checked before each round, so a condition already true returns at once; the 20
        // ms sleep lets other threads run between rounds.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
