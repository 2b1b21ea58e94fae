/*
 * Robolectric tests of the search screen's places, address and coordinates tabs, opened either in
 * routing mode or as a plain search. setUp starts the stub server, installs the guide database,
 * saves the map centre and binds the two address-search services. Each test then types into a
 * field, waits while the search runs off the main thread, lays out the list to reach its rows and
 * clicks one. Result intents are checked for latitude, longitude, name and search_server_id, and
 * address and coordinate picks are also checked in the user table. changeGuide alters the
 * installed database to mimic older or sparser guides.
 */
package com.beldario.appid1402.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1402.Device;
import com.beldario.appid1402.R;
import com.beldario.appid1402.database.UserTable;
import com.beldario.appid1402.helper.MyPreferencesManager;
import com.beldario.appid1402.map_module.MapActivity;
import com.beldario.appid1402.map_module.SearchActivity;
import com.beldario.appid1402.network.address_search.AddressBingSearchService;
import com.beldario.appid1402.network.address_search.AddressYandexSearchService;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/**
 * The search screen's three tabs, as RoutingHelper opens it (master_type "routing") or as a plain
 * search: each finds its point and returns it with latitude, longitude, name and search_server_id.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    Application app;
    /**
     * The default locale is JVM-wide and one test switches it to German, so the value saved here
     * is restored in tearDown to keep later tests unaffected.
     */
    Locale locale;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        locale = Locale.getDefault();
        Device.installGuideDatabase();
        // the map centre, as the start saves it from the config
        new MyPreferencesManager(app).saveStringPreferences("latitude_center", "52.0");
        new MyPreferencesManager(app).saveStringPreferences("longitude_center", "12.0");
        // the tip was seen once already
        new MyPreferencesManager(app).saveIntPreferences("tip_tab_key_search", 1);
        bindSpiceService(AddressYandexSearchService.class);
        bindSpiceService(AddressBingSearchService.class);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /** The host's part of bindService: the RoboSpice service the SpiceManager binds to. */
    private void bindSpiceService(Class<? extends Service> type) {
        // Registers the started service's binder for its component, so the app's bindService call
        // for it receives this binder.
        Service service = Robolectric.setupService(type);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), service.onBind(new Intent(app, type)));
    }

    private SearchActivity open(Intent intent) {
        // setup takes the screen through create, start and resume, and the idle then runs whatever
        // those steps posted.
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private Intent routingSearch() {
        // In routing mode, picking a row finishes the screen with RESULT_OK, as
        // placesTabFindsAPlaceAndReturnsIt shows.
        return new Intent(app, SearchActivity.class).putExtra("master_type", "routing");
    }

    /** The search as directions open it, switched to its address tab. */
    private SearchActivity openAddressTab() {
        SearchActivity activity = open(routingSearch());
        activity.findViewById(R.id.search_switch_to_address).performClick();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (AsyncTasks and HTTP run on real threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for at most 30 seconds and never fails by itself, so each caller
        // asserts after waiting.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
    }

    static Callable<Boolean> rows(final ListView list, final int count) {
        // A list whose adapter is still null counts as not ready, and the count must match
        // exactly, not just reach the value.
        return () -> list.getAdapter() != null && list.getAdapter().getCount() == count;
    }

    /** The row view the list shows at a position (laid out as on a screen). */
    static View row(ListView list, int position) {
        // The list is given an exact size so that it creates child views. Children exist only for
        // visible rows, which is why the position is offset by the first visible position; a row
        // outside the visible range returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String title(View row) {
        return ((TextView) row.findViewById(R.id.search_by_address_adapter_title)).getText().toString();
    }

    /** Changes the installed guide database, as an older or sparser guide has it. */
    private void changeGuide(String... statements) {
        // Opens main.sqlite read-write at the app's database path and runs each statement in
        // order. The database is closed again so the screen opened afterwards reads the changed
        // data.
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
                app.getDatabasePath("main.sqlite").getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
        for (String statement : statements) {
            db.execSQL(statement);
        }
        db.close();
    }

    /** The user_db rows of the user's own points with this address. */
    private SparseArray<HashMap<String, String>> userPoints(String address) {
        UserTable table = new UserTable(app);
        // Only user-made points with exactly this address match; the tests expect one row, read at
        // index 0.
        SparseArray<HashMap<String, String>> rows = table.select(UserTable.allUserColumns, "user_point=? AND address=?", new String[] {"1", address});
        table.closeDatabase();
        return rows;
    }

    @Test
    public void placesTabFindsAPlaceAndReturnsIt() throws Exception {
        // "town hall" matches a single place in the guide, at 52.0001, 12.0002, whose server id
        // comes back as the string "101".
        SearchActivity activity = open(routingSearch());
        ((EditText) activity.findViewById(R.id.search_poi_edit_text)).setText("town hall");
        ListView list = (ListView) activity.findViewById(R.id.search_poi_listview);
        waitFor(rows(list, 1));
        View row = row(list, 0);
        assertEquals("Town Hall", ((TextView) row.findViewById(R.id.search_poi_title)).getText().toString());

        row.performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals(52.0001, result.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(12.0002, result.getDoubleExtra("longitude", 0), 1e-9);
        assertEquals("Town Hall", result.getStringExtra("name"));
        assertEquals("101", result.getStringExtra("search_server_id"));
    }

    @Test
    public void emptyQueryListsTheMapsAndAMapOpensItsPoints() throws Exception {
        SearchActivity activity = open(new Intent(app, SearchActivity.class));
        EditText field = (EditText) activity.findViewById(R.id.search_poi_edit_text);
        ListView list = (ListView) activity.findViewById(R.id.search_poi_listview);
        // With an empty query, the plain search lists the guide's four maps.
        assertEquals(4, list.getAdapter().getCount());
        field.setText("museum");
        waitFor(rows(list, 3));
        // one map name and the two museums
        assertEquals(3, list.getAdapter().getCount());
        // Clearing the field brings back the same four map rows. The row at position 2 is
        // "Museums", and clicking it opens MapActivity with that title and url "4".
        field.setText("");
        idle();
        assertEquals(4, list.getAdapter().getCount());
        View museums = row(list, 2);
        assertEquals("Museums", ((TextView) museums.findViewById(R.id.search_poi_categories_item_title)).getText().toString());

        museums.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("4", started.getStringExtra("url"));
        assertEquals("Museums", started.getStringExtra("title"));
    }

    @Test
    public void aSearchStillRunningWhenTheFieldIsClearedLeavesTheMapList() throws Exception {
        SearchActivity activity = open(new Intent(app, SearchActivity.class));
        EditText field = (EditText) activity.findViewById(R.id.search_poi_edit_text);
        ListView list = (ListView) activity.findViewById(R.id.search_poi_listview);
        View loader = activity.findViewById(R.id.search_poi_loader);
        // The field is cleared before the "museum" search can finish. Once the loader is gone, the
        // list must still hold the four maps, so the late result did not replace them.
        field.setText("museum");
        field.setText("");
        waitFor(() -> loader.getVisibility() == View.GONE);
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void withoutAMapListAMenuMapWithoutTitleOpensItsMap() throws Exception {
        // Without map_list, the maps come from the main menu; the url "4" asserted below matches
        // the button_id whose title is set to NULL. SQLite sorts NULL first in ascending order, so
        // that map takes row 0.
        changeGuide("DROP TABLE map_list", "UPDATE main_menu SET title = NULL WHERE button_id = 4");
        SearchActivity activity = open(new Intent(app, SearchActivity.class));
        ListView list = (ListView) activity.findViewById(R.id.search_poi_listview);
        // by title: the untitled map comes first
        row(list, 0).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("4", started.getStringExtra("url"));
    }

    @Test
    public void addressTabListsSavedPointsAndFindsAnOfflineAddress() throws Exception {
        // A user point saved beforehand is the only row the address tab shows before anything is
        // searched.
        ContentValues saved = new ContentValues();
        saved.put("server_id", 777);
        saved.put("name", "My hotel");
        saved.put("latitude", 52.0012);
        saved.put("longitude", 11.9992);
        saved.put("user_point", 1);
        UserTable table = new UserTable(app);
        table.insert(saved);
        table.closeDatabase();

        SearchActivity activity = openAddressTab();
        ListView list = (ListView) activity.findViewById(R.id.search_by_address_listview);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("My hotel", title(row(list, 0)));

        ((EditText) activity.findViewById(R.id.search_by_address_edit_text)).setText("river street");
        // Choosing offline runs the search for the text already typed, and it finds two River
        // Street addresses.
        activity.findViewById(R.id.search_by_address_offline_radio).performClick();
        waitFor(rows(list, 2));
        assertEquals(2, list.getAdapter().getCount());
        View row = row(list, 0);
        String address = title(row);
        assertTrue(address, address.startsWith("River Street "));

        row.findViewById(R.id.search_by_address_adapter_layout).performClick();

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(address, result.getStringExtra("name"));
        double latitude = result.getDoubleExtra("latitude", 0);
        // The two addresses may come back in either order: the one ending in "12" lies at 51.9985,
        // and the other at 51.9978.
        assertEquals(address.endsWith("12") ? 51.9985 : 51.9978, latitude, 1e-9);
        // The picked address is saved as a user point, and its server_id is the one returned as
        // search_server_id.
        SparseArray<HashMap<String, String>> points = userPoints(address);
        assertEquals(1, points.size());
        assertEquals(result.getStringExtra("search_server_id"), points.get(0).get("server_id"));
    }

    @Test
    public void withoutAddressTablesTheOfflineSearchFindsThePlacesAddresses() throws Exception {
        // an older guide database: no addr_search tables, the places' address column is searched
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
                app.getDatabasePath("main.sqlite").getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
        // Dropping both address tables mimics an older guide, and "castle" then matches only
        // Castle Street 5, at 51.9996, 11.9981.
        db.execSQL("DROP TABLE addr_search_virtual");
        db.execSQL("DROP TABLE addr_search");
        db.close();
        SearchActivity activity = openAddressTab();
        activity.findViewById(R.id.search_by_address_offline_radio).performClick();
        ((EditText) activity.findViewById(R.id.search_by_address_edit_text)).setText("castle");
        ListView list = (ListView) activity.findViewById(R.id.search_by_address_listview);
        waitFor(rows(list, 1));
        View row = row(list, 0);
        assertEquals("Castle Street 5", title(row));

        row.findViewById(R.id.search_by_address_adapter_layout).performClick();

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(51.9996, result.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(11.9981, result.getDoubleExtra("longitude", 0), 1e-9);
        assertEquals(1, userPoints("Castle Street 5").size());
    }

    @Test
    public void anOfflineAddressWithoutItsTextReturnsItsPoint() throws Exception {
        // One River Street record loses its address text, but it still lists as a row with an
        // empty title.
        changeGuide("UPDATE addr_search_virtual SET msa_address = NULL WHERE msa_search = 'river street 20'");
        SearchActivity activity = openAddressTab();
        activity.findViewById(R.id.search_by_address_offline_radio).performClick();
        ((EditText) activity.findViewById(R.id.search_by_address_edit_text)).setText("river street");
        ListView list = (ListView) activity.findViewById(R.id.search_by_address_listview);
        waitFor(rows(list, 2));
        // The row order is not fixed, so the empty-titled row is found by checking row 0 first.
        // Picking it still returns its point, 51.9978.
        View row = row(list, title(row(list, 0)).isEmpty() ? 0 : 1);
        assertEquals("", title(row));

        row.findViewById(R.id.search_by_address_adapter_layout).performClick();

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(51.9978, result.getDoubleExtra("latitude", 0), 1e-9);
    }

    @Test
    public void addressTabFindsAnAddressOnlineThroughTheGeocoder() throws Exception {
        SearchActivity activity = openAddressTab();
        EditText field = (EditText) activity.findViewById(R.id.search_by_address_edit_text);
        field.setText("mill lane");
        ListView list = (ListView) activity.findViewById(R.id.search_by_address_listview);

        // Enter starts the online lookup; with Robolectric's default locale it goes to the Yandex
        // geocoder with lang "en_US".
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(rows(list, 1));

        StubServer.Request request = StubServer.last("geocode-maps.yandex.ru", "/1.x");
        assertEquals("mill lane", request.param("geocode"));
        assertEquals("12.0,52.0", request.param("ll"));
        assertEquals("en_US", request.param("lang"));
        View row = row(list, 0);
        String address = title(row);
        assertTrue(address, address.contains("Mill Lane"));

        row.findViewById(R.id.search_by_address_adapter_layout).performClick();

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(address, result.getStringExtra("name"));
        // The stub answer lies within 0.01 degrees of the map centre, and picking it saves a user
        // point under the returned search_server_id.
        assertEquals(52.0, result.getDoubleExtra("latitude", 0), 0.01);
        assertEquals(12.0, result.getDoubleExtra("longitude", 0), 0.01);
        SparseArray<HashMap<String, String>> points = userPoints(address);
        assertEquals(1, points.size());
        assertEquals(result.getStringExtra("search_server_id"), points.get(0).get("server_id"));
    }

    @Test
    public void coordinatesTabSavesThePointAndReturnsIt() throws Exception {
        SearchActivity activity = open(routingSearch());
        activity.findViewById(R.id.search_switch_to_coordinates).performClick();
        idle();
        // nothing typed yet: the search stays open
        activity.findViewById(R.id.search_coordinates_search).performClick();
        assertFalse(activity.isFinishing());
        ((EditText) activity.findViewById(R.id.search_coordinates_latitude_start1)).setText("52");
        ((EditText) activity.findViewById(R.id.search_coordinates_latitude_end1)).setText("0031");
        ((EditText) activity.findViewById(R.id.search_coordinates_longitude_start1)).setText("12");
        ((EditText) activity.findViewById(R.id.search_coordinates_longitude_end1)).setText("0047");

        activity.findViewById(R.id.search_coordinates_search).performClick();

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(52.0031, result.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(12.0047, result.getDoubleExtra("longitude", 0), 1e-9);
        UserTable table = new UserTable(app);
        // The saved point is looked up by the returned search_server_id. It must be a user point
        // named "52.0031, 12.0047".
        SparseArray<HashMap<String, String>> rows = table.select(UserTable.allUserColumns, "server_id=?", new String[] {result.getStringExtra("search_server_id")});
        table.closeDatabase();
        assertEquals(1, rows.size());
        assertEquals("1", rows.get(0).get("user_point"));
        assertEquals("52.0031, 12.0047", rows.get(0).get("name"));
    }

    @Test
    public void onlineSearchOtherLanguagesAskBingAndNoMatchShowsTheHint() throws Exception {
        // With a German default locale, the online search asks the Bing locations service instead.
        Locale.setDefault(Locale.GERMANY);
        SearchActivity activity = openAddressTab();
        EditText field = (EditText) activity.findViewById(R.id.search_by_address_edit_text);
        ListView list = (ListView) activity.findViewById(R.id.search_by_address_listview);
        field.setText("nowhere street");
        int before = StubServer.received().size();

        activity.findViewById(R.id.search_by_address_online_radio).performClick();
        // The wait ends once a new request has reached the stub server and the list still has no
        // adapter. No match sets no adapter and shows the hint.
        waitFor(() -> StubServer.received().size() > before && list.getAdapter() == null);

        assertEquals("nowhere street", StubServer.last("dev.virtualearth.net", "/REST/v1/Locations").param("query"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_by_address_hint).getVisibility());
        assertNull(list.getAdapter());
    }

    @Test
    public void anEmptyAddressIsNotSearched() throws Exception {
        SearchActivity activity = openAddressTab();
        EditText field = (EditText) activity.findViewById(R.id.search_by_address_edit_text);
        ListView list = (ListView) activity.findViewById(R.id.search_by_address_listview);
        int before = StubServer.received().size();

        // the type is chosen before anything is typed
        activity.findViewById(R.id.search_by_address_online_radio).performClick();
        activity.findViewById(R.id.search_by_address_offline_radio).performClick();
        Thread.sleep(200);
        idle();
        assertEquals(before, StubServer.received().size());

        // a cleared field leaves an empty list
        field.setText("park");
        waitFor(rows(list, 1));
        field.setText("");
        idle();
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(activity.isFinishing());
    }
}
