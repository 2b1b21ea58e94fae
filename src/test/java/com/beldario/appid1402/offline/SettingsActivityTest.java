/*
 * Robolectric tests drive SettingsActivity's offline map buttons, its map type row and its links
 * to the database update and notification screens. Downloads are started by a button click and a
 * confirmed no-wifi dialog, then finished at a chosen moment with DownloadHost.completeAll.
 * Results are checked on the button label, on the files under the mobotex folder of external
 * storage and on the requests StubServer recorded. setUp only runs OfflineMaps.setUp, and each
 * test builds its own activity, so a test can change preferences before the activity reads them.
 */
package com.beldario.appid1402.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1402.DownloadHost;
import com.beldario.appid1402.R;
import com.beldario.appid1402.helper.MyPreferencesManager;
import com.beldario.appid1402.invitation.NotificationSettingsActivity;
import com.beldario.appid1402.menu.DownloadButton;
import com.beldario.appid1402.preferences.SettingsActivity;
import com.beldario.appid1402.start.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import stubserver.StubServer;

/**
 * Runs under Robolectric, so dialogs, started intents and the download manager are inspected
 * through shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Before
    public void setUp() throws Exception {
        OfflineMaps.setUp();
    }

    @Test
    public void vectorMapIsDownloadedUnzippedAndDeleted() throws Exception {
        // setup() takes the activity to resumed, so its buttons already show their first labels.
        final SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        final DownloadButton button = (DownloadButton) activity.findViewById(R.id.settings_vector_button);
        assertEquals(activity.getString(R.string.default_download), button.getText().toString());

        button.performClick();
        OfflineMaps.pressDialogButton(activity.getString(R.string.default_no_wifi), DialogInterface.BUTTON_POSITIVE);
        // One vector download was pending, so completeAll finishes exactly one.
        assertEquals(1, DownloadHost.completeAll(activity));
        // Polls until the label turns to delete, which the code shows happens only once the
        // finished download has been handled, instead of asserting right after completeAll.
        OfflineMaps.waitFor(() -> button.getText().toString().equals(activity.getString(R.string.default_delete)));

        File mobotex = new File(Environment.getExternalStorageDirectory(), "mobotex");
        // The archive is unpacked into the lindenfeld-gh folder, and the zip itself must be gone
        // afterwards.
        assertTrue(new File(mobotex, "lindenfeld-gh/lindenfeld.map").isFile());
        assertFalse(new File(mobotex, "lindenfeld.zip").exists());
        // The last request under /offline/ shows the file name was asked for with -v2 before .zip.
        assertEquals("/offline/lindenfeld-v2.zip", StubServer.last("maps.example", "/offline/").path);

        button.performClick();
        OfflineMaps.pressDialogButton(activity.getString(R.string.map_delete_offline_map), DialogInterface.BUTTON_POSITIVE);
        // Deleting removes the whole unpacked folder, not just the map file.
        assertFalse(new File(mobotex, "lindenfeld-gh").exists());
        assertEquals(activity.getString(R.string.default_download), button.getText().toString());
    }

    @Test
    public void failedVectorDownloadOffersTheDownloadAgain() throws Exception {
        // Must be saved before the activity is built so the vector button uses this URL.
        new MyPreferencesManager(RuntimeEnvironment.getApplication())
                .saveStringPreferences("offline_map_url", "http://maps.example/offline/nowhere.zip");
        final SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        final DownloadButton button = (DownloadButton) activity.findViewById(R.id.settings_vector_button);
        button.performClick();
        OfflineMaps.pressDialogButton(activity.getString(R.string.default_no_wifi), DialogInterface.BUTTON_POSITIVE);
        // completeAll still reports one finished download even though the server has no such file.
        assertEquals(1, DownloadHost.completeAll(activity)); // the server does not have it
        OfflineMaps.idle();

        // The -v2 rule holds for this URL too, with nowhere.zip requested as nowhere-v2.zip.
        assertEquals("/offline/nowhere-v2.zip", StubServer.last("maps.example", "/offline/").path);
        // The failed download leaves the button on its download label, so the user can try again.
        assertEquals(activity.getString(R.string.default_download), button.getText().toString());
        // Nothing unpacked is left behind by the failed download.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "mobotex/lindenfeld-gh").exists());
    }

    @Test
    public void rasterMapIsDownloadedAndDeleted() throws Exception {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        DownloadButton button = (DownloadButton) activity.findViewById(R.id.settings_raster_button);
        button.performClick();
        OfflineMaps.pressDialogButton(activity.getString(R.string.default_no_wifi), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, DownloadHost.completeAll(activity));
        File map = new File(Environment.getExternalStorageDirectory(), "mobotex/lindenfeld.mbtiles");
        // The stored MBTiles file must match the served bytes in length.
        assertEquals(StubServer.data("maps/lindenfeld.mbtiles").length, map.length());

        // The delete label is checked only after pause and resume, as when the user returns to the
        // screen.
        controller.pause().resume(); // the user comes back to the screen
        assertEquals(activity.getString(R.string.default_delete), button.getText().toString());
        button.performClick();
        // Deletion needs the confirm dialog's positive button, then the file is gone and the label
        // reverts.
        OfflineMaps.pressDialogButton(activity.getString(R.string.map_delete_offline_map), DialogInterface.BUTTON_POSITIVE);
        assertFalse(map.exists());
        assertEquals(activity.getString(R.string.default_download), button.getText().toString());
    }

    @Test
    public void mapTypeRowSavesTheChoice() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.settings_map_settings);
        // Lets the list lay out its rows before the first row is read.
        OfflineMaps.idle();
        View row = list.getChildAt(0);
        TextView subtitle = (TextView) row.findViewById(R.id.map_settings_item_subtitle);
        // Before any user choice the row shows the vector type.
        assertEquals(activity.getString(R.string.map_settings_type_vector), subtitle.getText().toString()); // the server's

        row.performClick();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Item 0 is raster, saved as 1; in RasterMapFragmentTest item 1, vector, saves 2.
        dialog.clickOnItem(0); // raster
        OfflineMaps.pressDialogButton(null, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, new MyPreferencesManager(activity).loadIntPreferences("map_setting_type_user"));
        // Rows are looked up again after the change, since the list may have rebound them.
        subtitle = (TextView) list.getChildAt(0).findViewById(R.id.map_settings_item_subtitle);
        assertEquals(activity.getString(R.string.map_settings_type_raster), subtitle.getText().toString());
    }

    @Test
    public void updateTheDatabaseAndNotificationsOpenTheirScreens() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        MyPreferencesManager prefs = new MyPreferencesManager(activity);
        // A non-empty hash is stored first so clearing it to "" can be seen.
        prefs.saveStringPreferences("sqlite_hash_1402", "abc");

        // The update button opens StartActivity, sets is_db_need_update to 1 and empties the
        // stored hash.
        activity.findViewById(R.id.settings_update_db).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, prefs.loadIntPreferences("is_db_need_update"));
        assertEquals("", prefs.loadStringPreferences("sqlite_hash_1402"));
        // the start screen offers the guide database again and downloads it
        StartActivity start = Robolectric.buildActivity(StartActivity.class, started).setup().get();
        // The start screen's dialog appears only after background work, so the test waits for it.
        OfflineMaps.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        OfflineMaps.pressDialogButton(null, DialogInterface.BUTTON_POSITIVE);
        DownloadManager manager = (DownloadManager) start.getSystemService(Context.DOWNLOAD_SERVICE);
        // The first request queued in the shadow DownloadManager must be for a path ending in
        // main.sqlite.
        assertTrue(shadowOf(shadowOf(manager).getRequest(0)).getUri().getPath().endsWith("main.sqlite"));

        activity.findViewById(R.id.settings_notifications).performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationSettingsActivity.class.getName(), started.getComponent().getClassName());
        // The notification screen is opened with from_settings set to true; false is the default
        // if the extra is missing.
        assertTrue(started.getBooleanExtra("from_settings", false));
    }
}
