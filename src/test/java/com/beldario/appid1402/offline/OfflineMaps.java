package com.beldario.appid1402.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import com.beldario.appid1402.Device;
import com.beldario.appid1402.DownloadHost;
import com.beldario.appid1402.R;
import com.beldario.appid1402.helper.MyPreferencesManager;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/** What the offline map tests share: the guide's config as the start screen saves it, and waiting. */
final class OfflineMaps {

    private OfflineMaps() {
    }

    /** Starts the server, installs the guide database and saves the guide's config. */
    static void setUp() throws Exception {
        StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        DownloadHost.install(app);
        // Set before the guide database is installed and before any download, both of which run
        // after this line.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's storage
        Device.installGuideDatabase();
        // the config's values as DbUpdateHelper saves them (strings under their own names)
        JSONObject config = (JSONObject) new JSONParser().parse(new String(StubServer.data("config/1402.json"), "UTF-8"));
        MyPreferencesManager prefs = new MyPreferencesManager(app);
        for (Object key : config.keySet()) {
            // Only string values pass this check; numbers, booleans and nested objects are left
            // out of the loop.
            if (config.get(key) instanceof String) {
                prefs.saveStringPreferences((String) key, (String) config.get(key));
            }
        }
        // The server's map type is a number in the config, so the string loop skips it and it is
        // stored here as an int. The cast fails if the key is missing or is not numeric.
        prefs.saveIntPreferences("map_setting_type_server", ((Number) config.get("map_setting_type_server")).intValue());
    }

    /**
     * The host's part for osmdroid's map view: Robolectric's ZoomButtonsController skips its
     * constructor and so has no zoom buttons, on which osmdroid sets the enabled state. Each map
     * view that the raster map adds into the activity's map container gets the buttons a device
     * has. Call before the raster map is shown.
     */
    static void giveZoomButtonsToRasterMaps(final Activity activity) {
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.base_map_container);
        container.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // The raster layout may sit inside the added view rather than be that view.
                // Putting this same listener on it catches the MapView when it is added later, and
                // replaces any listener the layout had.
                View mapLayout = child.findViewById(R.id.map_osm_fragment_raster_maplayout);
                if (mapLayout instanceof ViewGroup) {
                    ((ViewGroup) mapLayout).setOnHierarchyChangeListener(this);
                }
                if (child instanceof org.osmdroid.views.MapView) {
                    // Both field names must match the osmdroid classes on the test classpath;
                    // ReflectionHelpers fails when a field is absent.
                    Object controller = ReflectionHelpers.getField(child, "mZoomController");
                    ReflectionHelpers.setField(controller, "mControls", new ZoomControls(activity));
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (background threads and tasks run meanwhile). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // A wall-clock limit of 10 seconds. A condition that is already true returns after a
        // single idle.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Idling runs only the main looper's queue. The sleep gives background threads real
            // time to post their results.
            idle();
            Thread.sleep(20);
        }
        // Runs callbacks posted by the last piece of work, so assertions see the settled UI.
        idle();
    }

    /** Checks the message of the dialog shown last (null: any) and presses one of its buttons. */
    static void pressDialogButton(String message, int which) {
        // This throws if no dialog was shown, or if the latest one is not an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (message != null) {
            assertEquals(message, shadowOf(dialog).getMessage().toString());
        }
        // `which` is one of the DialogInterface.BUTTON_* constants.
        dialog.getButton(which).performClick();
        idle();
    }
}
