/*
 * Robolectric tests go through the route planner end to end: days are made in RouteActivity,
 * points are added, reordered and deleted, routes are downloaded, uploaded and drawn on the
 * offline vector map. The static helpers make up a small driver; setDays, dayWith and openDay
 * build state through the app's own screens and helpers, while days and pointsOf read RouteTable
 * and RoutePointsTable directly so results can be checked without the UI. setUp starts StubServer
 * and installs the guide database before each test. idle and waitFor keep the main looper moving:
 * background work posts its results there, so nothing shows until the looper runs. Screens started
 * by an intent are built from that same intent, so each test follows the app's own navigation.
 */
package com.beldario.appid1402.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.beldario.appid1402.Device;
import com.beldario.appid1402.R;
import com.beldario.appid1402.database.RoutePointsTable;
import com.beldario.appid1402.database.RouteTable;
import com.beldario.appid1402.database.UserTable;
import com.beldario.appid1402.helper.MyPreferencesManager;
import com.beldario.appid1402.helper.Settings;
import com.beldario.appid1402.map_module.BaseMapActivity;
import com.beldario.appid1402.map_module.contact_page.RouteContactActivity;
import com.beldario.appid1402.map_module.route.AttractionsRouteMapActivity;
import com.beldario.appid1402.map_module.route.DownloadRouteActivity;
import com.beldario.appid1402.map_module.route.FavoriteRouteMapActivity;
import com.beldario.appid1402.map_module.route.RouteActivity;
import com.beldario.appid1402.map_module.route.RouteMapActivity;
import com.beldario.appid1402.map_module.route.RoutePointSaveHelper;
import com.beldario.appid1402.map_module.route.UploadRouteActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.graphhopper.GHResponse;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Polyline;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubserver.StubServer;

/**
 * Runs under Robolectric; started activities are not launched but taken from the shadow and built
 * by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteTest {

    @Before
    public void setUp() throws Exception {
        // The server has to be running before any screen is built, since several screens load from
        // it on creation.
        StubServer.start();
        Device.installGuideDatabase();
    }

    /**
     * Runs every task already due on the main looper, but does not move its clock forward.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits up to 15000 ms by default.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        waitFor(done, 15000);
    }

    /**
     * Polls the condition, running the looper and sleeping 20 ms between tries, until it holds or
     * the deadline passes, then runs the looper once more and asserts; a condition that only turns
     * true after the deadline still passes if that last check sees it.
     */
    static void waitFor(Callable<Boolean> done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!done.call() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        idle();
        assertTrue("timed out", done.call());
    }

    /** The route screen as the drawer's "route" item opens it (IntentChooser). */
    static Intent routesIntent() {
        // The "list" value for map_trigger matches how the drawer item opens this screen.
        return new Intent(RuntimeEnvironment.getApplication(), RouteActivity.class).putExtra("map_trigger", "list");
    }

    static RouteActivity openRoutes() {
        return Robolectric.buildActivity(RouteActivity.class, routesIntent()).setup().get();
    }

    /** Sets the days through RouteDaysDialog as the user does (the picker's wheel, then OK). */
    static void setDays(RouteActivity routes, int count) {
        routes.findViewById(R.id.route_activity_days).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.route_dialog_picker);
        // setValueInternal is the picker's private setter; passing true makes it notify its
        // value-change listener, as a user's scroll would, which setValue does not.
        ReflectionHelpers.callInstanceMethod(picker, "setValueInternal",
                ClassParameter.from(int.class, count), ClassParameter.from(boolean.class, true));
        dialog.findViewById(R.id.route_dialog_ok).performClick();
        idle();
    }

    /**
     * Returns the name of each laid-out day row, in list order.
     */
    static String[] dayNames(RouteActivity routes) {
        ListView list = (ListView) routes.findViewById(R.id.route_activity_list);
        // populateItems makes the ListView create its rows, so getChildCount and getChildAt see
        // them.
        shadowOf(list).populateItems();
        String[] names = new String[list.getChildCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((TextView) list.getChildAt(i).findViewById(R.id.route_item_name)).getText().toString();
        }
        return names;
    }

    /**
     * Reads the current guide's user days, filtered by Settings.ID so other guides' rows in the
     * shared table are left out, ordered by id so the tests can take entries 0, 1 and 2 as the
     * first, second and third day.
     */
    static SparseArray<HashMap<String, String>> days() {
        RouteTable table = new RouteTable(RuntimeEnvironment.getApplication());
        SparseArray<HashMap<String, String>> days = table.select(new String[] {"id", "name"}, "type=? AND app_id=?", new String[] {"user", Settings.ID}, "id ASC");
        // The table is closed straight after reading, so the app's own connections are not left
        // competing with it.
        table.closeDatabase();
        return days;
    }

    /**
     * Joins a day's point server_ids in my_order with commas, for example rows 101, 201, 103 give
     * "101,201,103"; a day with no points gives "".
     */
    static String pointsOf(String dayId) {
        RoutePointsTable table = new RoutePointsTable(RuntimeEnvironment.getApplication());
        // Creates the table first, so a day that never had a point gives "" instead of failing on
        // a missing table.
        table.createTableIfNotExists();
        SparseArray<HashMap<String, String>> rows = table.select(new String[] {"server_id"}, "map_id=?", new String[] {dayId}, "my_order ASC");
        table.closeDatabase();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rows.size(); i++) {
            s.append(i == 0 ? "" : ",").append(rows.get(i).get("server_id"));
        }
        return s.toString();
    }

    @Test
    public void daysAreAddedAndRemoved() throws Exception {
        RouteActivity routes = openRoutes();
        // With no days yet the empty view is shown.
        assertEquals(View.VISIBLE, routes.findViewById(R.id.route_activity_empty).getVisibility());
        setDays(routes, 3);
        assertEquals("Day 1,Day 2,Day 3", String.join(",", dayNames(routes)));

        String lastDay = days().get(2).get("id");
        // A point is put on the last day so the test can check it goes away with that day.
        new RoutePointSaveHelper(routes).addPointFromServer("101", lastDay);
        assertEquals("101", pointsOf(lastDay));

        // fewer days: confirmed, then the last day and its points go
        setDays(routes, 2);
        // Cutting the count from 3 to 2 asks for confirmation; only after the positive button is
        // the third day removed along with its points.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Day 1,Day 2", String.join(",", dayNames(routes)));
        assertEquals("", pointsOf(lastDay));
    }

    @Test
    public void aReadyRouteIsDownloadedIntoTheDays() throws Exception {
        ActivityController<RouteActivity> routesScreen = Robolectric.buildActivity(RouteActivity.class, routesIntent()).setup();
        RouteActivity routes = routesScreen.get();
        setDays(routes, 1);
        // a day of another guide in the shared tables keeps its point
        RouteTable table = new RouteTable(routes);
        ContentValues otherGuide = new ContentValues();
        otherGuide.put("name", "Day 1");
        otherGuide.put("type", "user");
        otherGuide.put("app_id", 7);
        // A day stored under app_id 7 stands for another guide in the same table; days() leaves it
        // out, and its point must survive the download.
        String otherDay = String.valueOf(table.insert(otherGuide));
        table.closeDatabase();
        new RoutePointSaveHelper(routes).addPointFromServer("101", otherDay);
        routes.findViewById(R.id.route_activity_download).performClick();
        Intent next = shadowOf(routes).getNextStartedActivity();
        DownloadRouteActivity download = Robolectric.buildActivity(DownloadRouteActivity.class, next).setup().get();
        ListView list = (ListView) download.findViewById(R.id.download_route_list);
        // The download list fills in from the server off the main thread, so the test waits for
        // the adapter.
        waitFor(() -> list.getAdapter() != null);
        shadowOf(list).populateItems();
        View second = list.getChildAt(1);
        assertEquals("Two museum days", ((TextView) second.findViewById(R.id.route_download_item_title)).getText().toString());
        // Row 1 is a two-day route; opening it and confirming replaces this guide's days with its
        // two.
        assertEquals("Total days: 2", ((TextView) second.findViewById(R.id.route_download_item_count)).getText().toString());

        second.findViewById(R.id.route_download_item_open).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The download screen finishes once the route has been stored.
        assertTrue(download.isFinishing());
        SparseArray<HashMap<String, String>> days = days();
        assertEquals(2, days.size());
        // The two days get their points in the downloaded order, and the other guide's day still
        // has 101.
        assertEquals("401,202", pointsOf(days.get(0).get("id")));
        assertEquals("402,102", pointsOf(days.get(1).get("id")));
        assertEquals("101", pointsOf(otherDay));

        // back on the route screen: the days with their points, length and walking time
        routesScreen.pause().resume();
        ListView dayList = (ListView) routes.findViewById(R.id.route_activity_list);
        shadowOf(dayList).populateItems();
        View day1 = dayList.getChildAt(0);
        assertEquals("2", ((TextView) day1.findViewById(R.id.route_item_points_counter)).getText().toString());
        assertEquals("0.32 km", ((TextView) day1.findViewById(R.id.route_item_distance)).getText().toString());
        // Day 1 shows 2 points, 0.32 km and a walking time of 0:03 as computed from its points.
        assertEquals("0:03", ((TextView) day1.findViewById(R.id.route_item_foot_time)).getText().toString());
    }

    /** One day with the given places, made through the app's own helper. */
    static String dayWith(RouteActivity routes, String... serverIds) {
        setDays(routes, 1);
        String day = days().get(0).get("id");
        for (String id : serverIds) {
            new RoutePointSaveHelper(routes).addPointFromServer(id, day);
        }
        routes.refreshRouteList();
        return day;
    }

    /** Opens the first day from the route list and shows its points as a list. */
    static RouteMapActivity openDay(RouteActivity routes) {
        ListView list = (ListView) routes.findViewById(R.id.route_activity_list);
        shadowOf(list).populateItems();
        // Clicking row 0 opens the first day; the started intent is then used to build
        // RouteMapActivity.
        shadowOf(list).performItemClick(0);
        Intent next = shadowOf(routes).getNextStartedActivity();
        RouteMapActivity day = Robolectric.buildActivity(RouteMapActivity.class, next).setup().get();
        idle();
        return day;
    }

    /**
     * Joins the route_day_name text of each laid-out row with commas, in list order.
     */
    static String rowNames(ListView list) {
        shadowOf(list).populateItems();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            s.append(i == 0 ? "" : ",").append(((TextView) list.getChildAt(i).findViewById(R.id.route_day_name)).getText());
        }
        return s.toString();
    }

    @Test
    public void aDaysPointsAreReorderedDeletedAndOpened() throws Exception {
        RouteActivity routes = openRoutes();
        String day = dayWith(routes, "101", "103", "201");
        RouteMapActivity map = openDay(routes);
        // the day on the map: its three places and the length of the walk
        assertEquals(3, ((MapView) map.findViewById(R.id.map_fragment_mymap)).getMap().getMarkers().size());
        assertEquals("0.66 km.", ((TextView) map.findViewById(R.id.map_fragment_route_distance)).getText().toString());

        // a marker's info window moves its point up
        GoogleMap google = ((MapView) map.findViewById(R.id.map_fragment_mymap)).getMap();
        // Marker 2 is the third added point, 201, shown as Cafe Linde; moving it up puts it before
        // 103, giving 101,201,103.
        google.performMarkerClick(google.getMarkers().get(2));
        idle();
        assertEquals("Cafe Linde", ((TextView) map.findViewById(R.id.route_day_name)).getText().toString());
        map.findViewById(R.id.route_day_order_up).performClick();
        idle();
        assertEquals("101,201,103", pointsOf(day));

        map.findViewById(R.id.base_map_tab_list).performClick();
        idle();
        ListView list = map.listView;
        // The list tab shows the same order by name: 101 Town Hall, 201 Cafe Linde, 103 Stone
        // Bridge.
        assertEquals("Town Hall,Cafe Linde,Stone Bridge", rowNames(list));

        // down on the first row: highlighted, then moved a second later
        list.getChildAt(0).findViewById(R.id.route_day_order_down).performClick();
        // The move runs one second after the tap, so the clock is moved forward one second before
        // checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Cafe Linde,Town Hall,Stone Bridge", rowNames(list));
        // Down on row 0 swaps Town Hall with Cafe Linde, giving 201,101,103.
        assertEquals("201,101,103", pointsOf(day));

        // a long press deletes after confirmation
        list.getChildAt(1).findViewById(R.id.route_day_order_main).performLongClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Cafe Linde,Stone Bridge", rowNames(list));
        assertEquals("201,103", pointsOf(day));

        // a tap opens the point's page, in the day's order
        list.getChildAt(1).findViewById(R.id.route_day_order_main).performClick();
        Intent open = shadowOf(map).getNextStartedActivity();
        assertEquals(RouteContactActivity.class.getName(), open.getComponent().getClassName());
        RouteContactActivity page = Robolectric.buildActivity(RouteContactActivity.class, open).setup().get();
        // The point's page opens at index 1, the day's second point, Stone Bridge, so the pages
        // follow the day's order.
        assertEquals(1, page.viewPager.getCurrentItem());
        assertEquals("Stone Bridge", ((TextView) page.findViewById(R.id.contact_page_title)).getText().toString());
    }

    /** Picks a place by its name in a route point picker, as a tap on its row. */
    static void tapPlace(BaseMapActivity picker, String name) {
        ListView list = picker.listView;
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.favorite_route_adapter_title)).getText().toString())) {
                row.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** "Add points" on the day, from the favourites (0) or the attractions (1): the picker it opens. */
    static <T extends BaseMapActivity> T openPicker(RouteMapActivity day, int source, Class<T> type) {
        shadowOf(day).clickMenuItem(R.id.route_map_action_add_points);
        // Source 0 opens the favourites picker, 1 the attractions picker, and the intent must name
        // the expected class.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
        idle();
        Intent pick = shadowOf(day).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), pick.getComponent().getClassName());
        T picker = Robolectric.buildActivity(type, pick).setup().get();
        idle();
        return picker;
    }

    /**
     * Consumes the pending for-result intent and hands the picker's result code and data back to
     * the day, as on a return from the picker.
     */
    static void returnResult(RouteMapActivity day, Activity picker) {
        shadowOf(day).receiveResult(shadowOf(day).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    @Test
    public void placesAreAddedFromAttractionsAndFavouritesButNotTwice() throws Exception {
        RouteActivity routes = openRoutes();
        String day = dayWith(routes, "101");
        RouteMapActivity map = openDay(routes);

        AttractionsRouteMapActivity attractions = openPicker(map, 1, AttractionsRouteMapActivity.class);
        tapPlace(attractions, "Cafe Linde");
        // Picking a place finishes the attractions picker at once.
        assertTrue(attractions.isFinishing());
        returnResult(map, attractions);
        assertEquals("101,201", pointsOf(day));

        // the same place again: refused with a message, the picker stays
        attractions = openPicker(map, 1, AttractionsRouteMapActivity.class);
        tapPlace(attractions, "Cafe Linde");
        // Adding a point already on the day is refused with a message, and the picker stays open.
        assertEquals(attractions.getString(R.string.point_already_added_to_route),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(attractions.isFinishing());
        // Consumes the refused picker's pending intent, so the next openPicker peeks the new one
        // and not this stale one.
        shadowOf(map).getNextStartedActivityForResult();

        // the user's own point (not in the guide) from the favourites picker
        UserTable user = new UserTable(map);
        user.createTableIfNotExists();
        ContentValues own = new ContentValues();
        own.put("name", "My bench");
        own.put("latitude", 52.003);
        own.put("longitude", 12.004);
        // A user point with server_id 777 and favorite 0 still appears in the favourites picker
        // and joins the day as 777.
        own.put("server_id", 777);
        own.put("user_point", 1);
        own.put("favorite", 0);
        user.insert(own);
        user.closeDatabase();
        FavoriteRouteMapActivity favourites = openPicker(map, 0, FavoriteRouteMapActivity.class);
        tapPlace(favourites, "My bench");
        returnResult(map, favourites);
        assertEquals("101,201,777", pointsOf(day));
    }

    /**
     * Opens the upload screen from the route list and fills in title and description before any
     * click.
     */
    static UploadRouteActivity openUpload(RouteActivity routes, String title, String description) {
        routes.findViewById(R.id.route_activity_upload).performClick();
        Intent next = shadowOf(routes).getNextStartedActivity();
        UploadRouteActivity upload = Robolectric.buildActivity(UploadRouteActivity.class, next).setup().get();
        ((EditText) upload.findViewById(R.id.route_upload_title)).setText(title);
        ((EditText) upload.findViewById(R.id.route_upload_description)).setText(description);
        return upload;
    }

    /**
     * Counts every recorded request whose path starts with the route upload endpoint; tests take a
     * count before and after so earlier requests are not counted.
     */
    static int uploads() {
        int n = 0;
        for (StubServer.Request r : StubServer.received()) {
            n += r.path.startsWith("/gid/api/saveNewRouter/") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void theRouteIsUploadedAndThenOffered() throws Exception {
        RouteActivity routes = openRoutes();
        setDays(routes, 2);
        RoutePointSaveHelper save = new RoutePointSaveHelper(routes);
        save.addPointFromServer("301", days().get(0).get("id"));
        save.addPointFromServer("102", days().get(0).get("id"));
        save.addPointFromServer("402", days().get(1).get("id"));
        UploadRouteActivity upload = openUpload(routes, "Station and park", "A hotel night and the railway museum.");
        upload.findViewById(R.id.route_upload).performClick();
        // The upload answers in a dialog after a network round trip, so the test waits for the
        // dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        StubServer.Request sent = StubServer.last("routes.example", "/gid/api/saveNewRouter/");
        // The path carries the language and the app id 1402.
        assertEquals("/gid/api/saveNewRouter/lang/en/appId/1402", sent.path);
        JSONObject route = (JSONObject) new JSONParser().parse(sent.param("json"));
        assertEquals("Station and park", route.get("title"));
        // points holds one array per day in order, each with that day's server ids in my_order, so
        // two days give [["301","102"],["402"]].
        assertEquals("[[\"301\",\"102\"],[\"402\"]]", route.get("points").toString());
        assertEquals(upload.getString(R.string.default_thank_you),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(upload.isFinishing());

        // the server offers it with the ready-made routes
        DownloadRouteActivity download = Robolectric.buildActivity(DownloadRouteActivity.class).setup().get();
        ListView list = (ListView) download.findViewById(R.id.download_route_list);
        waitFor(() -> list.getAdapter() != null);
        shadowOf(list).populateItems();
        // The uploaded route is expected as the last row of the ready-made list.
        View last = list.getChildAt(list.getChildCount() - 1);
        assertEquals("Station and park", ((TextView) last.findViewById(R.id.route_download_item_title)).getText().toString());
    }

    @Test
    public void anUploadIsRefusedWhenADayIsEmptyOrTheServerIsDown() throws Exception {
        RouteActivity routes = openRoutes();
        setDays(routes, 2);
        new RoutePointSaveHelper(routes).addPointFromServer("101", days().get(0).get("id"));
        int before = uploads();
        UploadRouteActivity upload = openUpload(routes, "Half a route", "The second day is empty.");
        upload.findViewById(R.id.route_upload).performClick();
        idle();
        // A day with no points stops the upload with a message, before any request.
        assertEquals(upload.getString(R.string.route_has_empty_days),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // OK leaves the screen open with what was typed
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // OK on that message keeps the screen and what was typed.
        assertFalse(upload.isFinishing());
        assertEquals("Half a route", ((EditText) upload.findViewById(R.id.route_upload_title)).getText().toString());

        // with every day filled but the routes server unreachable: a network error
        new RoutePointSaveHelper(routes).addPointFromServer("102", days().get(1).get("id"));
        upload = openUpload(routes, "Full route", "Both days.");
        // Done in try/finally, so the host comes back up for later tests even when an assertion
        // fails.
        StubServer.setDown("routes.example", true);
        try {
            upload.findViewById(R.id.route_upload).performClick();
            UploadRouteActivity shown = upload;
            // The upload then fails with the network error message.
            waitFor(() -> shown.getString(R.string.network_error).equals(
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));

            // nor can the ready-made routes be loaded: the screen says so
            DownloadRouteActivity download = Robolectric.buildActivity(DownloadRouteActivity.class).setup().get();
            TextView empty = (TextView) download.findViewById(R.id.download_route_empty);
            // The download screen shows its error text in the empty view when the server cannot be
            // reached.
            waitFor(() -> empty.getVisibility() == View.VISIBLE);
            assertEquals(download.getString(R.string.download_route_error), empty.getText().toString());
        } finally {
            StubServer.setDown("routes.example", false);
        }
        // The test expects no counted upload request after both the refusal and the failed
        // attempt.
        assertEquals(before, uploads());
    }

    @Test
    public void anUploadEndingAfterTheScreenIsRotatedShowsNoDialogOnTheOldScreen() throws Exception {
        dayWith(openRoutes(), "101");
        int before = uploads();
        ActivityController<UploadRouteActivity> screen = Robolectric.buildActivity(UploadRouteActivity.class).setup();
        ((EditText) screen.get().findViewById(R.id.route_upload_title)).setText("One day");
        ((EditText) screen.get().findViewById(R.id.route_upload_description)).setText("The park.");
        screen.get().findViewById(R.id.route_upload).performClick();
        // Recreating destroys the screen that started the upload while the request is still
        // running.
        screen.recreate();
        ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Waits until the request has been received and the AsyncTask pool has no active task, so
        // the upload's result has been handled before the check.
        waitFor(() -> uploads() > before && background.getActiveCount() == 0);
        // No dialog may be shown on the destroyed screen once the upload ends.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theFootRouteThroughTheDayIsDrawnOnTheOfflineMap() throws Exception {
        MyPreferencesManager preferences = new MyPreferencesManager(RuntimeEnvironment.getApplication());
        preferences.saveStringPreferences("offline_map_name", "lindenfeld.zip");
        preferences.saveStringPreferences("offline_map_url", "http://maps.example/offline/lindenfeld.zip");
        // Type 2 selects the vector map; the four borders mark out the map's bounding box.
        preferences.saveIntPreferences("map_setting_type_user", 2);
        preferences.saveStringPreferences("map_border_left", "11.99");
        preferences.saveStringPreferences("map_border_right", "12.01");
        preferences.saveStringPreferences("map_border_bottom", "51.99");
        preferences.saveStringPreferences("map_border_top", "52.01");

        RouteActivity routes = openRoutes();
        dayWith(routes, "101", "103", "201");
        RouteMapActivity map = openDay(routes);
        // the vector map and its graphs, downloaded on the day's Offline map tab
        Device.downloadOfflineMap(map);
        shadowOf(map).clickMenuItem(R.id.map_guide_calc_route);
        // Routing three points gives two legs; the wait allows up to 60000 ms because the graphs
        // have to load first.
        waitFor(() -> map.offlineMapFragment.routeResponses.size() == 2, 60000);

        // one walk from each point to the next, drawn, with the day's length on foot
        double meters = 0;
        for (GHResponse leg : map.offlineMapFragment.routeResponses) {
            assertTrue(leg.isFound());
            meters += leg.getDistance();
        }
        // The shown length is the sum of the legs in metres, divided by 1000 and shown to two
        // decimals, for example 660 m gives "0.66 km".
        assertEquals(String.format("%.2f", meters / 1000) + " km",
                ((TextView) map.findViewById(R.id.map_osm_fragment_vector_routing_size)).getText().toString());
        org.mapsforge.map.android.view.MapView mapView = (org.mapsforge.map.android.view.MapView)
                ((ViewGroup) map.findViewById(R.id.map_osm_fragment_vector_maplayout)).getChildAt(0);
        int polylines = 0;
        for (Layer layer : mapView.getLayerManager().getLayers()) {
            polylines += layer instanceof Polyline ? 1 : 0;
        }
        // One polyline per leg, so two on the map.
        assertEquals(2, polylines);
    }
}
