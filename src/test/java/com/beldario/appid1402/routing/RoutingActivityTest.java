/*
 * Robolectric tests that drive the directions flow from the home menu or the start map through the
 * routing screen and back. Each test stubs the network, installs the guide database and map
 * preferences, and binds the two address-search services; activities are then built by hand, and
 * results are passed between them with the shadow's receiveResult. The helpers choose,
 * pickInSearch and pickFavourite walk the start and end dialogs and the screens those open, and
 * waitFor idles the main looper while background work runs. The tests check the result extras, the
 * route drawn on the map, the messages for missing input and the back and home navigation.
 */
package com.beldario.appid1402.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1402.Device;
import com.beldario.appid1402.MainActivity;
import com.beldario.appid1402.R;
import com.beldario.appid1402.database.UserTable;
import com.beldario.appid1402.helper.MyPreferencesManager;
import com.beldario.appid1402.map_module.FavoriteListActivity;
import com.beldario.appid1402.map_module.RoutingActivity;
import com.beldario.appid1402.map_module.SearchActivity;
import com.beldario.appid1402.map_module.easymap.EasyMapActivity;
import com.beldario.appid1402.network.address_search.AddressBingSearchService;
import com.beldario.appid1402.network.address_search.AddressYandexSearchService;
import com.graphhopper.GHResponse;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Polyline;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Directions: the start and end points picked from my position, the search and the favourites,
 * foot or car; the route handed to the start map and computed there offline by GraphHopper from
 * the graph folders under mobotex/.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutingActivityTest {

    /**
     * Robolectric's application, set anew in setUp and used for system services, the user table
     * and string lookups.
     */
    Application app;

    @Before
    public void setUp() throws Exception {
        // Started before any screen is built, so every request the screens send reaches the stub
        // server.
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // The places, maps and addresses the search screen lists come from this installed guide
        // database.
        Device.installGuideDatabase();
        // what the start saves from the guide's config
        MyPreferencesManager preferences = new MyPreferencesManager(app);
        // The borders below box the map from 51.99 to 52.01 latitude and 11.99 to 12.01 longitude
        // around the centre 52.0, 12.0. A position such as 51.9976, 11.9961 lies inside and is
        // used as it is, while 48.0, 11.0 lies outside, so the centre is used instead.
        preferences.saveStringPreferences("offline_map_name", "lindenfeld.zip");
        preferences.saveStringPreferences("offline_map_url", "http://maps.example/offline/lindenfeld.zip");
        preferences.saveStringPreferences("latitude_center", "52.0");
        preferences.saveStringPreferences("longitude_center", "12.0");
        preferences.saveStringPreferences("map_border_left", "11.99");
        preferences.saveStringPreferences("map_border_right", "12.01");
        preferences.saveStringPreferences("map_border_bottom", "51.99");
        preferences.saveStringPreferences("map_border_top", "52.01");
        // Marks the search tip as seen already, as SearchActivityTest's setUp does too.
        preferences.saveIntPreferences("tip_tab_key_search", 1);
        preferences.saveIntPreferences("map_setting_type_user", 2); // the vector map, as the start sets it
        // Both address-search services are bound, because the search screen opened during
        // directions may use either one.
        bindSpiceService(AddressYandexSearchService.class);
        bindSpiceService(AddressBingSearchService.class);
    }

    /**
     * Starts the service through Robolectric and registers its binder for its component, so a
     * bindService call from the app for that component receives this binder.
     */
    private void bindSpiceService(Class<? extends Service> type) {
        Service service = Robolectric.setupService(type);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), service.onBind(new Intent(app, type)));
    }

    static void idle() {
        // Runs the tasks queued on the main looper, so dialogs, adapters and results posted by a
        // click exist before the next step reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (AsyncTasks and threads run for real). */
    static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        // Polls every 20 ms until the condition holds or the time is up. It never fails by itself,
        // so the caller must assert afterwards; with 30000 it gives up after about 30 seconds.
        long end = System.currentTimeMillis() + millis;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
    }

    /** A fix of the device's GPS. */
    private void setMyLocation(double latitude, double longitude) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled before the location is simulated, so the location arrives
        // for a provider that is on.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
    }

    /**
     * Inserts a user-table row with favorite set to 1, which is what the favourites list shows;
     * the database is closed again after the insert.
     */
    private void saveFavourite(String name, int serverId, double latitude, double longitude) {
        ContentValues values = new ContentValues();
        values.put("server_id", serverId);
        values.put("name", name);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("favorite", 1);
        UserTable table = new UserTable(app);
        table.insert(values);
        table.closeDatabase();
    }

    /** Taps the start or end button and picks an item of its choice dialog. */
    private void choose(Activity activity, int button, int item) {
        // In these tests item 0 of the dialog takes my position, item 1 opens the search, and item
        // 2 opens the favourites.
        activity.findViewById(button).performClick();
        idle();
        // The latest dialog is the one this click has just opened.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(item);
        idle();
    }

    /** Runs the screen the routing screen started for a result, picks its row, and hands back its result. */
    private void pickInSearch(Activity routing, int requestCode, String query) throws Exception {
        // Checks that the routing screen asked for SearchActivity in routing mode with the
        // expected request code. It then builds that screen from the same intent, types the query,
        // clicks the single row found and feeds the search screen's result code and intent back
        // into the caller's onActivityResult.
        ShadowActivity.IntentForResult request = shadowOf(routing).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals("routing", request.intent.getStringExtra("master_type"));
        assertEquals(requestCode, request.requestCode);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, request.intent).setup().get();
        idle();
        ((EditText) search.findViewById(R.id.search_poi_edit_text)).setText(query);
        ListView list = (ListView) search.findViewById(R.id.search_poi_listview);
        // Waits up to 30 seconds for exactly one row. If the query matches more than one row, the
        // wait runs out and the click below takes whichever row comes first.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 30000);
        firstRow(list).performClick();
        shadowOf(routing).receiveResult(request.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        idle();
    }

    /**
     * Works like pickInSearch but for the favourites list, with no wait, because its rows are
     * there once the looper has idled. The caller is typed as Activity, so the start map's own
     * directions panel can use it too.
     */
    private void pickFavourite(Activity routing, int requestCode) {
        ShadowActivity.IntentForResult request = shadowOf(routing).getNextStartedActivityForResult();
        assertEquals(FavoriteListActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(requestCode, request.requestCode);
        FavoriteListActivity favourites = Robolectric.buildActivity(FavoriteListActivity.class, request.intent).setup().get();
        idle();
        firstRow((ListView) favourites.findViewById(R.id.favorite_list_listview)).performClick();
        shadowOf(routing).receiveResult(request.intent, shadowOf(favourites).getResultCode(), shadowOf(favourites).getResultIntent());
        idle();
    }

    static View firstRow(ListView list) {
        // A ListView has no child views until it is measured and laid out, so the list is given an
        // exact 480 by 1600 size before the first child is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.getChildAt(0);
    }

    /** The text view showing this text. */
    static View find(View view, String text) {
        // Depth-first search of the view tree for the first TextView whose text equals the given
        // text exactly; it returns null if there is none.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String text(Activity activity, int id) {
        // The start and end point buttons are TextViews, so their shown text is read this way.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void directionsFromTheMenuTakeStartFromSearchEndFromFavouritesByCar() throws Exception {
        // Downloads the offline map through a throwaway start map, so the graph folders exist
        // before the routing screen opens.
        Device.downloadOfflineMap(Robolectric.buildActivity(EasyMapActivity.class, new Intent(app, EasyMapActivity.class)).setup().get());
        saveFavourite("Railway Museum", 402, 52.0025, 12.0058);
        // the home menu's "Directions" item (type routing)
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The label itself has no click listener, so the loop climbs parents until it reaches the
        // view that handles the menu item's click.
        View item = find(main.getWindow().getDecorView(), "Directions");
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RoutingActivity.class.getName(), intent.getComponent().getClassName());
        RoutingActivity routing = Robolectric.buildActivity(RoutingActivity.class, intent).setup().get();
        idle();
        // the downloaded offline map has its foot graph, so foot or car can be chosen
        assertEquals(View.VISIBLE, routing.findViewById(R.id.routing_radioBar).getVisibility());

        // Start-point picks come back with request code 464 and end-point picks with 741, whatever
        // the source; the second test's end point from the search also uses 741.
        choose(routing, R.id.routing_start_point, 1);
        pickInSearch(routing, 464, "town hall");
        choose(routing, R.id.routing_end_point, 2);
        pickFavourite(routing, 741);
        assertEquals("Town Hall", text(routing, R.id.routing_start_point));
        assertEquals("Railway Museum", text(routing, R.id.routing_end_point));

        // the car is chosen after the screen opened
        routing.findViewById(R.id.routing_car_radio).performClick();
        routing.findViewById(R.id.routing_generate_route).performClick();

        // Generating the route finishes the screen with RESULT_OK. The start extras are Town
        // Hall's coordinates from the guide, and the end extras are the favourite's saved 52.0025,
        // 12.0058.
        assertTrue(routing.isFinishing());
        Intent route = shadowOf(routing).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(routing).getResultCode());
        assertEquals("car", route.getStringExtra("routingType"));
        assertEquals(52.0001, route.getDoubleExtra("startLat", 0), 1e-9);
        assertEquals(12.0002, route.getDoubleExtra("startLng", 0), 1e-9);
        assertEquals(52.0025, route.getDoubleExtra("endLat", 0), 1e-9);
        assertEquals(12.0058, route.getDoubleExtra("endLng", 0), 1e-9);
    }

    @Test
    public void theMapDrawsTheRouteWithItsDistanceOnFootAndByCar() throws Exception {
        saveFavourite("Railway Museum", 402, 52.0025, 12.0058);
        // the start map, after the offline map download
        EasyMapActivity map = Robolectric.buildActivity(EasyMapActivity.class, new Intent(app, EasyMapActivity.class)).setup().get();
        // The map is built before the download here, so the map that receives the route is the one
        // that downloaded it.
        Device.downloadOfflineMap(map);
        shadowOf(map).clickMenuItem(R.id.easy_map_action_routing);
        ShadowActivity.IntentForResult request = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(RoutingActivity.class.getName(), request.intent.getComponent().getClassName());
        // The start map asks for the routing screen with this request code and must get the result
        // back under the same code.
        assertEquals(6546, request.requestCode);
        RoutingActivity routing = Robolectric.buildActivity(RoutingActivity.class, request.intent).setup().get();
        idle();

        // the fix arrives after the screen opened
        setMyLocation(51.9976, 11.9961);
        choose(routing, R.id.routing_start_point, 0);
        assertEquals("51.9976, 11.9961", text(routing, R.id.routing_start_point));
        choose(routing, R.id.routing_end_point, 1);
        pickInSearch(routing, 741, "railway");
        routing.findViewById(R.id.routing_generate_route).performClick();
        // The routing screen's result is handed to the map by hand, just as the system would
        // deliver it for the request.
        shadowOf(map).receiveResult(request.intent, shadowOf(routing).getResultCode(), shadowOf(routing).getResultIntent());
        idle();

        assertEquals("offline_map", map.mapTrigger);
        // With no previous route, the first response that appears is accepted.
        GHResponse foot = awaitRoute(map, null);
        // along the streets from the south-west corner to the Railway Museum: about 1.2 km
        assertEquals(1.22, foot.getDistance() / 1000, 0.05);

        // the map's own directions panel: by car from my position to a favourite
        map.findViewById(R.id.easy_map_routing_button).performClick();
        map.findViewById(R.id.routing_car_radio).performClick();
        // Choosing the car must uncheck the foot option in the map's panel.
        assertFalse(((android.widget.RadioButton) map.findViewById(R.id.routing_foot_radio)).isChecked());
        choose(map, R.id.routing_start_point, 0);
        choose(map, R.id.routing_end_point, 2);
        pickFavourite(map, 741);
        map.findViewById(R.id.routing_generate_route).performClick();

        // Waits for a new response object that replaces the foot route. Both routes follow the
        // same streets, so their distances differ by at most 1 metre.
        GHResponse car = awaitRoute(map, foot);
        assertEquals(foot.getDistance(), car.getDistance(), 1);
        // the car graph's speeds: far quicker than on foot
        assertTrue(car.getMillis() * 3 < foot.getMillis());
    }

    /** Waits for the map's route (another one than the given), checks it is drawn with its distance. */
    private GHResponse awaitRoute(EasyMapActivity map, GHResponse previous) throws Exception {
        // The fragment must exist before its routeResponses list can be polled.
        assertNotNull(map.offlineMapFragment);
        // The previous route is compared by identity, so the wait ends only when a different
        // response object fills the list's single slot; the limit is 60 seconds.
        waitFor(() -> map.offlineMapFragment.routeResponses.size() == 1 && map.offlineMapFragment.routeResponses.get(0) != previous, 60000);
        GHResponse response = map.offlineMapFragment.routeResponses.get(0);
        assertTrue(response.isFound());
        // The label shows the distance in kilometres with two decimals, so for example 1220 metres
        // shows as "1.22 km".
        assertEquals(String.format("%.2f", response.getDistance() / 1000) + " km", text(map, R.id.map_osm_fragment_vector_routing_size));
        assertEquals(View.VISIBLE, map.findViewById(R.id.map_osm_fragment_vector_routing_info).getVisibility());
        // The MapView is taken as the first child of the map layout.
        MapView mapView = (MapView) ((ViewGroup) map.findViewById(R.id.map_osm_fragment_vector_maplayout)).getChildAt(0);
        assertEquals(View.VISIBLE, mapView.getVisibility());
        int polylines = 0;
        for (Layer layer : mapView.getLayerManager().getLayers()) {
            // Polylines without points are skipped, so exactly one drawn route must remain, with
            // as many points as the response has.
            if (layer instanceof Polyline && ((Polyline) layer).getLatLongs().size() > 0) {
                polylines++;
                assertEquals(response.getPoints().getSize(), ((Polyline) layer).getLatLongs().size());
            }
        }
        assertEquals(1, polylines);
        return response;
    }

    @Test
    public void withoutAGraphTheMapSaysTheRoutingMapIsMissing() throws Exception {
        // No offline map is downloaded, so no graph folder exists for the route.
        EasyMapActivity map = Robolectric.buildActivity(EasyMapActivity.class, new Intent(app, EasyMapActivity.class)).setup().get();
        idle();
        // This is the result the routing screen would return, built by hand so that the routing
        // screen itself is skipped.
        Intent route = new Intent().putExtra("routingType", "foot").putExtra("startLat", 52.0001).putExtra("startLng", 12.0002)
                .putExtra("endLat", 52.0025).putExtra("endLng", 12.0058);

        shadowOf(map).clickMenuItem(R.id.easy_map_action_routing);

        // The request intent is the one the menu click started, so the result arrives under the
        // map's own request code.
        shadowOf(map).receiveResult(shadowOf(map).getNextStartedActivityForResult().intent, Activity.RESULT_OK, route);
        idle();

        // Routing runs off the main thread, so the test waits up to 60 seconds for the toast
        // before asserting it.
        waitFor(() -> app.getString(R.string.routing_map_not_found).equals(ShadowToast.getTextOfLatestToast()), 60000);
        assertEquals(app.getString(R.string.routing_map_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(0, map.offlineMapFragment.routeResponses.size());
    }

    @Test
    public void myPositionMissingOrOutsideTheMapAndAMissingEndPoint() throws Exception {
        RoutingActivity routing = Robolectric.buildActivity(RoutingActivity.class, new Intent(app, RoutingActivity.class)).setup().get();
        // The screen is opened without any download, so it has no graph folder.
        idle();
        // no graph folder: no choice of vehicle
        assertEquals(View.INVISIBLE, routing.findViewById(R.id.routing_radioBar).getVisibility());

        // No location has been simulated yet, so my position fails with a toast and the button
        // keeps its "from" text.
        choose(routing, R.id.routing_start_point, 0);
        assertEquals(app.getString(R.string.map_my_position_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.routing_from), text(routing, R.id.routing_start_point));

        // far outside the map: the map centre is taken instead
        setMyLocation(48.0, 11.0);
        // 48.0 is below the bottom border of 51.99 and 11.0 is left of the left border of 11.99,
        // so the centre 52.0, 12.0 is shown.
        choose(routing, R.id.routing_start_point, 0);
        assertEquals(app.getString(R.string.location_outside_the_map), ShadowToast.getTextOfLatestToast());
        assertEquals("52.0, 12.0", text(routing, R.id.routing_start_point));

        // The end point is still empty, so the screen stays open and shows a dialog whose message
        // quotes the "to" label followed by "field is required".
        routing.findViewById(R.id.routing_generate_route).performClick();
        idle();
        assertFalse(routing.isFinishing());
        assertEquals("\"" + app.getString(R.string.routing_to) + "\" - " + app.getString(R.string.field_is_required),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void backAndHomeGoToTheHomeMenuWhenAsked() {
        // Both screens share the same rules. With backToMainMenu, back and home each start the
        // home menu, with the flags equal to exactly FLAG_ACTIVITY_CLEAR_TOP, and the screen does
        // not finish. Without it, home only finishes the screen.
        for (Class<? extends Activity> type : new Class[] {RoutingActivity.class, SearchActivity.class}) {
            Activity screen = Robolectric.buildActivity(type, new Intent(app, type).putExtra("backToMainMenu", true)).setup().get();
            idle();
            screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            Intent home = shadowOf(screen).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
            shadowOf(screen).clickMenuItem(android.R.id.home);
            assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            assertFalse(screen.isFinishing());

            Activity plain = Robolectric.buildActivity(type, new Intent(app, type)).setup().get();
            idle();
            shadowOf(plain).clickMenuItem(android.R.id.home);
            assertTrue(plain.isFinishing());
        }
    }
}
