/*
 * Robolectric tests of the simple map screen (EasyMapActivity): markers and map settings, a
 * recreate, a point's info panel, long-press user points, the sorted list, search over points,
 * categories and addresses, and the left drawer. setUp installs the guide database, binds the two
 * address search services by hand and stores the guide's centre, which the online geocoder queries
 * use. start() runs the whole lifecycle and idles the main looper; search() and tapResult() work
 * the toolbar search through its views and wait for the result list to change. marker() depends on
 * activity.mapItems and the map's markers sharing one order. Results are read back from the map,
 * the user table and the started intents.
 */
package com.beldario.appid1402.easymap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1402.Device;
import com.beldario.appid1402.R;
import com.beldario.appid1402.database.UserTable;
import com.beldario.appid1402.helper.MyPreferencesManager;
import com.beldario.appid1402.map_module.CategoriesListActivity;
import com.beldario.appid1402.map_module.contact_page.ContactPageActivity;
import com.beldario.appid1402.map_module.easymap.EasyMapActivity;
import com.beldario.appid1402.network.address_search.AddressBingSearchService;
import com.beldario.appid1402.network.address_search.AddressYandexSearchService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EasyMapActivityTest {

    /**
     * Kept so that helpers and tests can reach the application's shadows and databases.
     */
    Application app;
    /**
     * The activity under test; start() sets it and every helper reads it.
     */
    EasyMapActivity activity;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        Device.installGuideDatabase();
        // Under Robolectric bindService only connects if a component and its binder are registered
        // first, so both search services are bound here before any activity starts.
        bindSpiceService(AddressYandexSearchService.class);
        bindSpiceService(AddressBingSearchService.class);
        // the start config saves the guide's centre (DbUpdateHelper)
        MyPreferencesManager prefs = new MyPreferencesManager(app);
        // The stored centre is what the geocoder requests send as the reference position.
        prefs.saveStringPreferences("latitude_center", "52.0");
        prefs.saveStringPreferences("longitude_center", "12.0");
    }

    /** The host's part of bindService: the RoboSpice service the SpiceManager binds to. */
    private void bindSpiceService(Class<? extends Service> type) {
        // Creates the service and registers the binder from its onBind for that component.
        Service service = Robolectric.setupService(type);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), service.onBind(new Intent(app, type)));
    }

    /** The device's position: a GPS fix. */
    private void setMyPosition(double latitude, double longitude) {
        // Location permissions are granted first; the position is then delivered as a simulated
        // GPS update.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }

    private EasyMapActivity start(Intent intent) {
        // setup() runs create through resume; the extra idle lets posted map and marker work
        // finish.
        activity = Robolectric.buildActivity(EasyMapActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private Intent mapIntent(String url) {
        return new Intent(app, EasyMapActivity.class).putExtra("url", url);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls for up to 10 seconds while pumping the looper; unlike ContactPageTest it does not
        // assert, so callers check the outcome themselves.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    private GoogleMap map() {
        // getMap on the MapView in the layout returns the map whose markers and settings the tests
        // read.
        return ((MapView) activity.findViewById(R.id.map_fragment_mymap)).getMap();
    }

    /** Opens the toolbar search and types the query; returns the texts of the rows listed. */
    private List<String> search(final String query) throws Exception {
        // The search container is only opened through the menu if it is not already showing, so
        // search can be called several times in a row.
        if (activity.findViewById(R.id.search_container).getVisibility() != View.VISIBLE) {
            activity.openOptionsMenu();
            shadowOf(activity).clickMenuItem(R.id.action_bar_search);
        }
        final ViewGroup results = activity.findViewById(R.id.easy_map_results);
        waitFor(() -> results.getVisibility() == View.VISIBLE);
        // Clearing the rows first means the next wait only succeeds once rows for the new query
        // have been added.
        results.removeAllViews();
        ((EditText) activity.findViewById(R.id.search_view)).setText(query);
        waitFor(() -> results.getChildCount() > 0 && results.getVisibility() == View.VISIBLE);
        // The pause and idle let results that arrive late replace the first rows before they are
        // read.
        Thread.sleep(200);
        idle();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < results.getChildCount(); i++) {
            View row = results.getChildAt(i);
            TextView address = row.findViewById(R.id.easy_map_search_item_address);
            // Each row's text is its name, followed by " | " and the address line when that line
            // is visible.
            rows.add(((TextView) row.findViewById(R.id.easy_map_search_item_name)).getText()
                    + (address.getVisibility() == View.VISIBLE ? " | " + address.getText() : ""));
        }
        return rows;
    }

    private void tapResult(String name) throws Exception {
        ViewGroup results = activity.findViewById(R.id.easy_map_results);
        for (int i = 0; i < results.getChildCount(); i++) {
            View row = results.getChildAt(i);
            // Clicks the first row whose name matches exactly, then waits until the result list is
            // hidden.
            if (((TextView) row.findViewById(R.id.easy_map_search_item_name)).getText().toString().equals(name)) {
                row.performClick();
                waitFor(() -> activity.findViewById(R.id.easy_map_results).getVisibility() != View.VISIBLE);
                return;
            }
        }
        // Fails the test when no row has that name.
        throw new AssertionError("no result " + name);
    }

    private Marker marker(String name) {
        // Finds the name's index in mapItems and returns the map marker at the same index.
        for (int i = 0; i < activity.mapItems.size(); i++) {
            if (name.equals(activity.mapItems.get(i).get("name"))) {
                return map().getMarkers().get(i);
            }
        }
        throw new AssertionError("no marker " + name);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private SparseArray<HashMap<String, String>> userRows(String where, String... args) {
        UserTable table = new UserTable(app);
        SparseArray<HashMap<String, String>> rows = table.select(UserTable.allUserColumns, where, args);
        table.closeDatabase();
        return rows;
    }

    private List<String> listTitles() {
        ListView list = activity.findViewById(R.id.map_listView);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built through the adapter's getView, so titles are read without any
            // layout pass.
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.contacts_listview_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void pointsOfTheChosenMapAreShownWithMyPositionMapTypeAndTraffic() {
        MyPreferencesManager prefs = new MyPreferencesManager(app);
        // Type 1 is expected to show as MAP_TYPE_HYBRID and traffic 1 to turn traffic on, as the
        // asserts below check.
        prefs.saveIntPreferences("map_type_online", 1);
        prefs.saveIntPreferences("map_is_traffic_on", 1);
        setMyPosition(52.0, 12.0);

        start(mapIntent("1"));

        GoogleMap map = map();
        assertEquals(3, map.getMarkers().size());
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        assertTrue(map.isTrafficEnabled());
        assertTrue(map.isMyLocationEnabled());
        // The camera centres on the device's position within 0.01 degrees.
        assertEquals(52.0, map.getCameraPosition().target.latitude, 0.01);
        assertEquals(12.0, map.getCameraPosition().target.longitude, 0.01);

        // the round buttons are blue, light blue only while pressed
        for (int id : new int[] {R.id.base_map_top_circle, R.id.base_map_bottom_circle}) {
            View circle = ((ViewGroup) activity.findViewById(id)).getChildAt(0);
            // getCurrent returns the drawable for the view's current state, so setPressed switches
            // the colour that is read.
            assertEquals(Color.BLUE, ((GradientDrawable) circle.getBackground().getCurrent()).getColor().getDefaultColor());
            circle.setPressed(true);
            assertEquals(app.getColor(R.color.LightBlue), ((GradientDrawable) circle.getBackground().getCurrent()).getColor().getDefaultColor());
        }
    }

    @Test
    public void aRotationDestroysTheOldMapViewAndShowsThePointsAgain() {
        ActivityController<EasyMapActivity> controller = Robolectric.buildActivity(EasyMapActivity.class, mapIntent("1")).setup();
        MapView before = controller.get().findViewById(R.id.map_fragment_mymap);
        // recreate() destroys the first activity and builds a new one from the same intent.
        controller.recreate();
        activity = controller.get();
        idle();
        // The old MapView gives no map after it is destroyed, while the new one shows the same
        // three markers.
        assertNull(before.getMap());
        assertEquals(3, map().getMarkers().size());
    }

    @Test
    public void tapOnAPointOpensItsInfoWindowWithFavouriteSharePlacePageAndRoute() {
        start(mapIntent("1"));
        // Clicking Town Hall's marker opens the info panel with its title and type.
        map().performMarkerClick(marker("Town Hall"));
        idle();
        assertTrue(activity.findViewById(R.id.map_list_title).isShown());
        assertEquals("Town Hall", text(R.id.map_list_title));
        assertEquals("Sights", text(R.id.map_list_type));

        activity.findViewById(R.id.map_list_favorite).performClick();
        // The first tap adds a favourite row for server 101 and the second deletes it.
        assertEquals(1, userRows("favorite=? AND server_id=?", "1", "101").size());
        activity.findViewById(R.id.map_list_favorite).performClick();
        assertEquals(0, userRows("server_id=?", "101").size());

        activity.findViewById(R.id.map_list_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the name followed by the point's coordinates in brackets.
        assertEquals("Town Hall (52.0001, 12.0002)", share.getStringExtra(Intent.EXTRA_TEXT));

        // Tapping the panel opens the place page for this server_id.
        activity.findViewById(R.id.map_list_item_layout).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("101", page.getStringExtra("server_id"));

        // no fix yet: the user is told, the map stays
        activity.findViewById(R.id.map_list_routing).performClick();
        // With no device position, routing only shows a toast and mapTrigger stays online_map.
        assertEquals(app.getString(R.string.map_my_position_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals("online_map", activity.mapTrigger);
        // with a fix the route is drawn on the offline (vector) map
        setMyPosition(52.0, 12.0);
        activity.findViewById(R.id.map_list_routing).performClick();
        idle();
        // With a position, routing moves to the offline map, stores 2 as the user's map type and
        // creates the offline fragment.
        assertEquals("offline_map", activity.mapTrigger);
        assertEquals(2, new MyPreferencesManager(app).loadIntPreferences("map_setting_type_user"));
        assertNotNull(activity.offlineMapFragment);
    }

    @Test
    public void longPressAddsAUserPointAndShowsIt() {
        start(mapIntent("1"));
        // A long press stores a user point named after its coordinates: 52.01, 12.02 becomes
        // "52.0100, 12.0200" with four decimals.
        map().performMapLongClick(new LatLng(52.01, 12.02));
        idle();
        SparseArray<HashMap<String, String>> rows = userRows("user_point=?", "1");
        assertEquals(1, rows.size());
        assertEquals("52.0100, 12.0200", rows.get(0).get("name"));
        // The map then shows only the new point, and its info panel is open.
        assertEquals(1, map().getMarkers().size());
        assertEquals("52.0100, 12.0200", text(R.id.map_list_title));
    }

    @Test
    public void listIsSortedByDistanceOrByNameAndARowOpensThePoint() {
        // the recommended Town Hall stays on top
        setMyPosition(51.9978, 12.0031);
        start(mapIntent("1").putExtra("map_trigger", "list"));
        // Sorted by distance from this position, the non-recommended points follow Town Hall as
        // Stone Bridge, then Linden Park.
        assertEquals(Arrays.asList("Town Hall", "Stone Bridge", "Linden Park"), listTitles());
        shadowOf(activity).clickMenuItem(R.id.map_favorite_list_action_bar_sort_by_name);
        // Sorting by name orders the rest as Linden Park, then Stone Bridge, with Town Hall still
        // on top.
        assertEquals(Arrays.asList("Town Hall", "Linden Park", "Stone Bridge"), listTitles());

        // a row's star makes the point a favourite: its icon and the favourites badge follow
        ListView list = activity.findViewById(R.id.map_listView);
        // After sorting by name, row 1 is Linden Park, so its star marks server 102 as a
        // favourite.
        list.getAdapter().getView(1, null, list).findViewById(R.id.contacts_listview_favorite_button).performClick();
        assertEquals(1, userRows("favorite=? AND server_id=?", "1", "102").size());
        // The row is built again so that the star reflects the stored favourite.
        ImageView star = list.getAdapter().getView(1, null, list).findViewById(R.id.contacts_listview_favorite_button);
        assertEquals(R.drawable.ic_star_grey600_24dp, shadowOf(star.getDrawable()).getCreatedFromResId());
        ViewGroup badge = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.base_map_top_circle)).getChildAt(0);
        // The top circle's badge, its second child, counts the favourites, now one.
        assertEquals("1", ((TextView) badge.getChildAt(1)).getText().toString());

        // Row 2 is Stone Bridge, which opens the place page for server 103.
        list.getAdapter().getView(2, null, list).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("103", page.getStringExtra("server_id"));

        // a second recommended place: both lead, by name and by distance alike
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("main.sqlite").getPath(), null, 0);
        // Marks Stone Bridge (103) as recommended straight in the guide database; the next start
        // reads the change.
        db.execSQL("UPDATE markers SET recommended=1 WHERE server_id=103");
        db.close();
        start(mapIntent("1").putExtra("map_trigger", "list"));
        // Two recommended places lead in both sort orders, Stone Bridge ahead of Town Hall, and
        // Linden Park follows.
        assertEquals(Arrays.asList("Stone Bridge", "Town Hall", "Linden Park"), listTitles());
        shadowOf(activity).clickMenuItem(R.id.map_favorite_list_action_bar_sort_by_distance);
        assertEquals(Arrays.asList("Stone Bridge", "Town Hall", "Linden Park"), listTitles());
    }

    @Test
    public void searchFindsAPointAMapNameAndAnOfflineAddressAndShowsThemOnTheMap() throws Exception {
        start(mapIntent(""));
        // typed letter by letter: only the last query's rows are listed
        search("");
        ((EditText) activity.findViewById(R.id.search_view)).setText("r");
        ((EditText) activity.findViewById(R.id.search_view)).setText("ri");
        assertEquals(Arrays.asList("River Inn", "River Street 12", "River Street 20"), search("river"));
        // Tapping a point shows only its marker and opens its info panel.
        tapResult("River Inn");
        assertEquals(1, map().getMarkers().size());
        assertEquals("River Inn", text(R.id.map_list_title));

        assertEquals(Arrays.asList("Food and drink"), search("food"));
        // Tapping a map name shows that map's points, two markers here.
        tapResult("Food and drink");
        assertEquals(2, map().getMarkers().size());

        search("castle");
        // Tapping an offline address puts one marker at the address's position.
        tapResult("Castle Street 5");
        assertEquals(1, map().getMarkers().size());
        assertEquals(51.9996, map().getMarkers().get(0).getPosition().latitude, 1e-6);

        // the search action shows all rows found on the map
        assertEquals(Arrays.asList("Station Road 7", "Station Road 30"), search("station"));
        ((EditText) activity.findViewById(R.id.search_view)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> map().getMarkers().size() == 2);
        assertEquals(2, map().getMarkers().size());

        // the next search starts with the history, newest first
        String history = app.getString(R.string.easy_map_history);
        // The history lists the two rows tapped last, newest first, each marked with the history
        // label.
        assertEquals(Arrays.asList("Castle Street 5 | " + history, "Food and drink | " + history), search(""));
    }

    @Test
    public void anEmptyQueryWithoutHistoryOffersCategoriesAndAnUnknownOneFindsNothing() throws Exception {
        start(mapIntent(""));
        String history = app.getString(R.string.easy_map_history);
        // With no history yet, an empty query offers the categories under the history label.
        assertEquals(Arrays.asList("Sights | " + history, "Food and drink | " + history), search(""));
        // A query that matches nothing lists a single "nothing found" row.
        assertEquals(Arrays.asList(app.getString(R.string.easy_map_nothing_found)), search("zeppelin"));
    }

    @Test
    public void aPlaceAndAnAddressWithoutCoordinatesAreStillFound() throws Exception {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("main.sqlite").getPath(), null, 0);
        // Coordinates are removed from the search tables so the test can check that such rows are
        // still listed.
        db.execSQL("UPDATE markers_virtual SET latitude = NULL WHERE name = 'River Inn'");
        db.execSQL("UPDATE addr_search_virtual SET longitude = NULL WHERE msa_address = 'River Street 12'");
        db.close();
        start(mapIntent(""));
        assertEquals(Arrays.asList("River Inn", "River Street 12", "River Street 20"), search("river"));
    }

    /** A guide without the offline address tables: addresses come from the online geocoders. */
    private void dropAddressTables() {
        // Deleting both address tables makes the screen look up addresses through the online
        // geocoders.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                app.getDatabasePath("main.sqlite").getPath(), null, 0);
        db.execSQL("DROP TABLE addr_search");
        db.execSQL("DROP TABLE addr_search_virtual");
        db.close();
    }

    @Test
    public void withoutAddressTablesTheOnlineGeocodersFindAddressesNearTheGuide() throws Exception {
        dropAddressTables();
        start(mapIntent(""));
        // English asks Yandex
        assertEquals(Arrays.asList("Lindenfeld, Mill Street 2", "Lindenfeld, Mill Lane 8"), search("mill"));
        StubServer.Request yandex = StubServer.last("geocode-maps.yandex.ru", "/1.x");
        // The query text is sent as "geocode", and "ll" is the stored centre as longitude then
        // latitude: 12.0,52.0.
        assertEquals("mill", yandex.param("geocode"));
        assertEquals("12.0,52.0", yandex.param("ll"));
        tapResult("Lindenfeld, Mill Lane 8");
        assertEquals(1, map().getMarkers().size());
        assertEquals(52.0031, map().getMarkers().get(0).getPosition().latitude, 1e-6);

        // other languages ask Bing; an address over 500 km from the guide is left out
        Locale locale = Locale.getDefault();
        // A non-English locale sends the query to Bing; the finally block restores the default for
        // other tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(Arrays.asList("Northburg, Harbour Road 3"), search("harbour"));
            assertEquals("harbour", StubServer.last("dev.virtualearth.net", "/REST/v1/Locations").param("query"));
        } finally {
            Locale.setDefault(locale);
        }

        // a geocoder that does not answer finds nothing
        StubServer.setDown("geocode-maps.yandex.ru", true);
        try {
            assertEquals(Arrays.asList(app.getString(R.string.easy_map_nothing_found)), search("mill"));
        } finally {
            StubServer.setDown("geocode-maps.yandex.ru", false);
        }
    }

    @Test
    public void withoutAddressTablesAndOfflineNothingIsFoundAndNoGeocoderIsAsked() throws Exception {
        dropAddressTables();
        // A null active network makes the device look offline, so no geocoder should be asked.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start(mapIntent(""));
        int before = StubServer.received().size();
        assertEquals(Arrays.asList(app.getString(R.string.easy_map_nothing_found)), search("church"));
        // The number of logged requests does not change, so no request left the screen.
        assertEquals(before, StubServer.received().size());
    }

    @Test
    public void theLeftDrawerOpensItsScreens() {
        start(mapIntent(""));
        ListView drawer = activity.findViewById(R.id.left_drawer);
        // position 0 is the header; the guide's menu lists "Start map", then "Categories"
        drawer.performItemClick(null, 2, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoriesListActivity.class.getName(), next.getComponent().getClassName());
    }
}
