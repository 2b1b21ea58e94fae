/*
 * Robolectric tests drive the offline raster tab of MapActivity through the same taps a user
 * makes: start a map download, cancel it, finish it, show the map, switch map type and delete the
 * map. Each test starts from setUp, which stores the raster map type, opens the activity on the
 * offline tab and drains the main looper. Downloads only finish when DownloadHost.completeAll is
 * called, so each test decides when a download ends relative to its clicks. Results are read from
 * views, from the MBTiles file on external storage and from the MapView found inside the raster
 * layout.
 */
package com.beldario.appid1402.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.beldario.appid1402.DownloadHost;
import com.beldario.appid1402.R;
import com.beldario.appid1402.helper.MyPreferencesManager;
import com.beldario.appid1402.map_module.DroidMarker;
import com.beldario.appid1402.map_module.MapActivity;
import com.beldario.appid1402.menu.DownloadButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

import stubserver.StubServer;

/**
 * Runs under Robolectric, so clicks, dialogs and the main looper are simulated in the JVM, and
 * nothing moves on until the test idles the looper.
 */
@RunWith(RobolectricTestRunner.class)
public class RasterMapFragmentTest {

    /**
     * Kept so a test can drive the lifecycle, as the pause and resume test does.
     */
    ActivityController<MapActivity> controller;
    MapActivity activity;

    @Before
    public void setUp() throws Exception {
        // Runs before the preference below is written and before any activity is built.
        OfflineMaps.setUp();
        // Stores type 1, which SettingsActivityTest's map type row shows is the raster choice; it
        // must be saved before the activity is built so the raster fragment is the one created.
        new MyPreferencesManager(RuntimeEnvironment.getApplication()).saveIntPreferences("map_setting_type_user", 1);
        // the "Sights" map of the home menu, then its offline tab
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class).putExtra("url", "1");
        // setup() takes the activity through create, start and resume before the test sees it.
        controller = Robolectric.buildActivity(MapActivity.class, intent).setup();
        activity = controller.get();
        // Drains tasks queued on the main looper during start-up, so the tab views exist before
        // they are looked up and clicked.
        OfflineMaps.idle();
        OfflineMaps.giveZoomButtonsToRasterMaps(activity);
        activity.findViewById(R.id.base_map_tab_offline).performClick();
        // Lets the offline tab's fragment settle before any test reads its views.
        OfflineMaps.idle();
    }

    /**
     * Returns the first MapView child of the raster layout, or null if it has none; every caller
     * dereferences the result, so a missing map view shows up as a NullPointerException rather
     * than a failed assertion.
     */
    private MapView mapView() {
        android.view.ViewGroup layout = (android.view.ViewGroup) activity.findViewById(R.id.map_osm_fragment_raster_maplayout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof MapView) {
                return (MapView) layout.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * isInstance also counts subclasses of the given type, so the count is of every overlay
     * assignable to it.
     */
    private int overlays(Class<? extends Overlay> type) {
        int count = 0;
        for (Overlay overlay : mapView().getOverlays()) {
            // Adds 1 for each match; for example, overlays of marker, marker, location give 2 for
            // one type and 1 for the other.
            count += type.isInstance(overlay) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void rasterMapIsDownloadedCancelledShownAndDeleted() throws Exception {
        View toolbar = activity.findViewById(R.id.map_osm_fragment_raster_download_toolbar);
        DownloadButton button = (DownloadButton) activity.findViewById(R.id.map_osm_fragment_raster_download);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        String download = activity.getString(R.string.default_download);
        assertEquals(download, button.getText().toString());

        // The first click opens the no-wifi dialog; only its positive button starts the download.
        button.performClick();
        OfflineMaps.pressDialogButton(activity.getString(R.string.default_no_wifi), DialogInterface.BUTTON_POSITIVE);
        // A second click on the running download cancels it, and the button goes back to its
        // download label.
        button.performClick(); // cancel
        assertEquals(download, button.getText().toString());
        // With the download cancelled, completeAll has nothing left to finish and returns 0.
        assertEquals(0, DownloadHost.completeAll(activity));

        button.performClick();
        OfflineMaps.pressDialogButton(activity.getString(R.string.default_no_wifi), DialogInterface.BUTTON_POSITIVE);
        // Exactly one download was pending after the second start, so completeAll returns 1.
        assertEquals(1, DownloadHost.completeAll(activity));
        OfflineMaps.idle();
        File map = new File(Environment.getExternalStorageDirectory(), "mobotex/lindenfeld.mbtiles");
        // The stored file must be as long as the bytes StubServer served, so a partial copy fails
        // here.
        assertEquals(StubServer.data("maps/lindenfeld.mbtiles").length, map.length());
        assertEquals(View.GONE, toolbar.getVisibility());
        final MapTile townTile = new MapTile(14, 8738, 5411); // the tile of the town centre in the MBTiles file
        // Tile loading runs off the main thread, so the test polls until the provider holds the
        // tile rather than asserting right away.
        OfflineMaps.waitFor(() -> mapView().getTileProvider().getMapTile(townTile) != null);
        // Expects three markers and exactly one my-location overlay on the downloaded map.
        assertEquals(3, overlays(DroidMarker.class));
        assertEquals(1, overlays(MyLocationNewOverlay.class));
        // Moves the looper's clock five seconds forward so delayed main-thread tasks run before
        // the button label is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(activity.getString(R.string.default_delete), button.getText().toString());

        // "Show all" recentres the map; the expected centre is compared within 0.001 degrees in
        // each axis.
        activity.findViewById(R.id.map_osm_fragment_raster_show_all).performClick();
        assertEquals(52.001, mapView().getMapCenter().getLatitude(), 0.001);
        assertEquals(11.9998, mapView().getMapCenter().getLongitude(), 0.001);

        button.performClick();
        // Deleting goes through a confirmation dialog, and only its positive button removes the
        // file.
        OfflineMaps.pressDialogButton(activity.getString(R.string.map_delete_offline_map), DialogInterface.BUTTON_POSITIVE);
        assertFalse(map.exists());
        assertEquals(download, button.getText().toString());
    }

    @Test
    public void mapTypeDialogSwitchesToTheVectorMap() {
        // Opens the map type chooser from the raster layout.
        activity.findViewById(R.id.map_osm_fragment_raster_layout_frame).performClick();
        // Picks item 1, the vector type, then confirms; the dialog has no message to match, hence
        // the null.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // vector
        OfflineMaps.pressDialogButton(null, DialogInterface.BUTTON_POSITIVE);
        // Type 2 is stored for vector, against the 1 setUp stored for raster.
        assertEquals(2, new MyPreferencesManager(activity).loadIntPreferences("map_setting_type_user"));
        // The fragment shown in the base container must be the very instance the activity keeps as
        // offlineMapFragment.
        assertSame(activity.offlineMapFragment,
                activity.getSupportFragmentManager().findFragmentById(R.id.base_map_container));
    }

    @Test
    public void pauseAndResumeKeepTheZoomAndTheMyPositionOverlay() {
        // Sets zoom 12 so the test can tell whether pause and resume reset it.
        mapView().getController().setZoom(12);
        // Pause then resume, as when the user leaves the screen and comes back.
        controller.pause().resume();
        OfflineMaps.idle();
        assertEquals(12, mapView().getZoomLevel());
        // Exactly one my-location overlay after resume, so resuming must not add a second one.
        assertEquals(1, overlays(MyLocationNewOverlay.class));
    }

    @Test
    public void aDownloadThatEndsWhileTheOnlineTabIsShownIsShownOnReturn() throws Exception {
        // Starts the download while the offline tab is shown, then leaves for the online tab
        // before it finishes.
        activity.findViewById(R.id.map_osm_fragment_raster_download).performClick();
        OfflineMaps.pressDialogButton(activity.getString(R.string.default_no_wifi), DialogInterface.BUTTON_POSITIVE);
        activity.findViewById(R.id.base_map_tab_online).performClick();
        OfflineMaps.idle();
        // The download ends while the online tab is showing.
        assertEquals(1, DownloadHost.completeAll(activity));
        OfflineMaps.idle();
        activity.findViewById(R.id.base_map_tab_offline).performClick();
        OfflineMaps.idle();
        // Back on the offline tab, the hidden toolbar shows the finished download was picked up on
        // return.
        assertEquals(View.GONE, activity.findViewById(R.id.map_osm_fragment_raster_download_toolbar).getVisibility());
    }
}
