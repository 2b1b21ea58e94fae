/*
 * Robolectric tests of the offline tab of the map activity. They cover the vector map download,
 * the paid-map gate that follows owned purchases, tapping and long-pressing on the map, and
 * offline routing. openOfflineTab builds MapActivity for the map with url extra "1", lets the
 * purchase check run, then clicks the offline tab. layers and find walk the tab's MapView and view
 * tree to count tile, marker and location layers. Downloads are finished through DownloadHost,
 * dialogs are answered with OfflineMaps.pressDialogButton, and OfflineMaps.waitFor idles the main
 * looper until background work shows its result.
 */
package com.beldario.appid1402.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.beldario.appid1402.Device;
import com.beldario.appid1402.DownloadHost;
import com.beldario.appid1402.R;
import com.beldario.appid1402.database.UserTable;
import com.beldario.appid1402.helper.IntentChooser;
import com.beldario.appid1402.helper.MyPreferencesManager;
import com.beldario.appid1402.map_module.MapActivity;
import com.beldario.appid1402.menu.DownloadButton;
import com.graphhopper.GHResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.layer.MyLocationOverlay;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OfflineMapFragmentTest {

    /**
     * Set by openOfflineTab and read only after it; the paid-map test replaces it when it opens
     * the tab a second time.
     */
    MapActivity activity;

    @Before
    public void setUp() throws Exception {
        OfflineMaps.setUp();
        // Saved after OfflineMaps.setUp and before any activity reads preferences, so each test
        // opens the map with user map type 2.
        new MyPreferencesManager(RuntimeEnvironment.getApplication()).saveIntPreferences("map_setting_type_user", 2);
    }

    /** Opens the "Sights" map of the home menu and, after its check of owned purchases, its offline tab. */
    private void openOfflineTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class).putExtra("url", "1");
        activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        // A second of looper time runs delayed main-thread work, the owned-purchases check among
        // it, so the tab's state reflects that check before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.base_map_tab_offline).performClick();
        OfflineMaps.idle();
    }

    /** The vector map view of the offline tab. */
    private MapView mapView() {
        // Takes the first MapView in the depth-first order that find returns.
        return find(activity.offlineMapFragment.getView(), MapView.class).get(0);
    }

    /**
     * isInstance also matches subclasses; the result keeps the layer manager's order, which the
     * tests rely on when they take the first match.
     */
    private List<Layer> layers(Class<?> type) {
        List<Layer> found = new ArrayList<Layer>();
        for (Layer layer : mapView().getLayerManager().getLayers()) {
            if (type.isInstance(layer)) {
                found.add(layer);
            }
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(view)) {
            found.add((T) view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(find(group.getChildAt(i), type));
            }
        }
        return found;
    }

    @Test
    public void vectorMapIsDownloadedAndShownWithItsPointsAndPosition() throws Exception {
        openOfflineTab();
        View toolbar = activity.findViewById(R.id.map_osm_fragment_vector_download_toolbar);
        // With no map file on storage and a free map, the download toolbar is shown.
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        DownloadButton button = (DownloadButton) activity.findViewById(R.id.map_osm_fragment_vector_download);
        button.performClick();
        // The button first asks about downloading without Wi-Fi; the positive answer starts the
        // download.
        OfflineMaps.pressDialogButton(activity.getString(R.string.default_no_wifi), DialogInterface.BUTTON_POSITIVE);
        // DownloadHost.completeAll must report exactly 1, the one map archive, before the toolbar
        // can hide.
        assertEquals(1, DownloadHost.completeAll(activity));
        OfflineMaps.waitFor(() -> toolbar.getVisibility() == View.GONE);

        // The map lies inside the lindenfeld-gh folder and the zip is gone, so the archive was
        // unpacked and then removed.
        File map = new File(Environment.getExternalStorageDirectory(), "mobotex/lindenfeld-gh/lindenfeld.map");
        assertTrue(map.isFile());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "mobotex/lindenfeld.zip").exists());
        assertEquals(1, layers(TileRendererLayer.class).size());
        assertEquals(3, layers(Marker.class).size()); // the three sights

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.001);
        fix.setLongitude(12.002);
        // The shadow location manager passes the fix to its listeners; after idling, the location
        // overlay's last location must equal that fix.
        shadowOf((LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
        OfflineMaps.idle();
        assertEquals(fix, ((MyLocationOverlay) layers(MyLocationOverlay.class).get(0)).getLastLocation());
    }

    @Test
    public void aPaidMapIsOfferedForDownloadOnlyOnceBought() throws Exception {
        MyPreferencesManager prefs = new MyPreferencesManager(RuntimeEnvironment.getApplication());
        // The string "1" marks the map as paid; on the first opening no billing implementation is
        // installed, so nothing is owned.
        prefs.saveStringPreferences("is_offline_map_paid", "1");
        // nothing bought (the billing stand-in): the purchase prompt; after Cancel no download
        openOfflineTab();
        // A null message accepts any prompt text; the negative button cancels the purchase.
        OfflineMaps.pressDialogButton(null, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.GONE, activity.findViewById(R.id.map_osm_fragment_vector_download_toolbar).getVisibility());
        activity.findViewById(R.id.map_osm_fragment_vector_download).performClick();
        OfflineMaps.idle();
        // The latest dialog is still the dismissed prompt, so the button click opened no download
        // question.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // no download question
        // The count of 0 shows that no download was queued.
        assertEquals(0, DownloadHost.completeAll(activity));

        // bought: the test's own store lists the purchase as owned
        final ArrayList<String> owned = new ArrayList<String>(Arrays.asList("offline_map_access1402"));
        // The owned list holds the sku from the start, so the first check already finds it;
        // getBuyIntent is never used here and returns null.
        IInAppBillingService.Stub.setDefaultImpl(new IInAppBillingService.Stub() {
            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                return null;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", owned);
                bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", owned);
                return bundle;
            }
        });
        // The finally clears the static store even if opening fails; the purchase check has
        // already run inside openOfflineTab, so clearing right after is enough.
        try {
            openOfflineTab();
        } finally {
            IInAppBillingService.Stub.setDefaultImpl(null);
        }
        // The check found the sku and saved 1, which unlocks the toolbar and the download
        // question.
        assertEquals(1, prefs.loadIntPreferences("offline_map_access"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.map_osm_fragment_vector_download_toolbar).getVisibility());
        activity.findViewById(R.id.map_osm_fragment_vector_download).performClick();
        OfflineMaps.pressDialogButton(activity.getString(R.string.default_no_wifi), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, DownloadHost.completeAll(activity));
    }

    @Test
    public void tapSelectsAPointAndLongPressAddsAUserPoint() throws Exception {
        // Writing the map file from the stub server's data before opening lets the tab show the
        // map without a download.
        File map = new File(Environment.getExternalStorageDirectory(), "mobotex/lindenfeld-gh/lindenfeld.map");
        map.getParentFile().mkdirs();
        Files.write(map.toPath(), StubServer.data("maps/lindenfeld-gh/lindenfeld.map")); // downloaded before
        openOfflineTab();

        // The first marker layer is the one whose title must read "Town Hall".
        Marker townHall = (Marker) layers(Marker.class).get(0);
        // The tap point lies 5 pixels above the marker's point, inside its icon, so this marker
        // takes the tap.
        townHall.onTap(townHall.getLatLong(), new Point(200, 200), new Point(200, 195)); // on its icon
        OfflineMaps.idle();
        assertEquals("Town Hall", ((TextView) activity.findViewById(R.id.map_list_title)).getText().toString());

        TileRendererLayer tiles = (TileRendererLayer) layers(TileRendererLayer.class).get(0);
        // A long press on the tile layer at 52.003, 12.004 adds a user point named with the
        // coordinates at four decimals, "52.0030, 12.0040".
        tiles.onLongPress(new LatLong(52.003, 12.004), new Point(0, 0), new Point(0, 0));
        OfflineMaps.idle();
        // A separate UserTable reads the stored row and is closed before the asserts, so a failed
        // assert leaves no open database.
        UserTable table = new UserTable(activity);
        SparseArray<HashMap<String, String>> rows = table.select(UserTable.allUserColumns, "user_point = ?", new String[] {"1"});
        table.closeDatabase();
        assertEquals(1, rows.size());
        assertEquals("52.0030, 12.0040", rows.get(0).get("name"));
        // One marker where there were three means the sights were replaced by the new point.
        assertEquals(1, layers(Marker.class).size()); // the map now shows the new point, selected
        assertEquals("52.0030, 12.0040", ((TextView) activity.findViewById(R.id.map_list_title)).getText().toString());
    }

    @Test
    public void routeToAPointNeedsAFixAndGoesTheWayTheDialogShows() throws Exception {
        openOfflineTab();
        // The map is put in place through Device.downloadOfflineMap after the tab is open, before
        // any marker is tapped.
        Device.downloadOfflineMap(activity);
        Marker townHall = (Marker) layers(Marker.class).get(0);
        townHall.onTap(townHall.getLatLong(), new Point(200, 200), new Point(200, 195));
        OfflineMaps.idle();
        View routing = activity.findViewById(R.id.map_list_routing);

        // no fix yet: the user is told, and no route is made
        routing.performClick();
        // The toast shows that, without a fix, confirming the dialog made no route.
        OfflineMaps.pressDialogButton(null, DialogInterface.BUTTON_POSITIVE); // on foot
        assertEquals(activity.getString(R.string.map_my_position_not_found), ShadowToast.getTextOfLatestToast());

        // with a fix: car picked, then Cancel; opened again the dialog shows foot, and OK routes on foot
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.9976);
        fix.setLongitude(11.9961);
        shadowOf((LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
        routing.performClick();
        // Item 1 is the car; Cancel has to drop that pick so the reopened dialog still shows foot,
        // and the positive button then routes on foot.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        OfflineMaps.pressDialogButton(null, DialogInterface.BUTTON_NEGATIVE);
        routing.performClick();
        OfflineMaps.pressDialogButton(null, DialogInterface.BUTTON_POSITIVE);
        // The fragment's own list is read live; the wait accepts only a route whose first point is
        // within 0.001 degrees of the fix's latitude 51.9976, that is, one that starts at the fix.
        List<GHResponse> routes = activity.offlineMapFragment.routeResponses;
        OfflineMaps.waitFor(() -> routes.size() > 0 && Math.abs(routes.get(routes.size() - 1).getPoints().getLatitude(0) - 51.9976) < 0.001);
        Thread.sleep(2000); // a route started without the fix would have come by now
        OfflineMaps.idle();
        // Exactly one route means none came from before the fix and none by car; at over 500 ms a
        // metre, a 1000 m route must take more than 500000 ms.
        assertEquals(1, routes.size());
        // at walking pace: more than half a second a metre
        assertTrue(routes.get(0).getMillis() > routes.get(0).getDistance() * 500);
    }
}
