package com.beldario.appid1402.mapscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1402.MainActivity;
import com.beldario.appid1402.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.beldario.appid1402.database.MainMenu;
import com.beldario.appid1402.database.UserTable;
import com.beldario.appid1402.helper.IntentChooser;
import com.beldario.appid1402.map_module.AddYourCompanyActivity;
import com.beldario.appid1402.map_module.CategoriesListActivity;
import com.beldario.appid1402.map_module.FavoriteListActivity;
import com.beldario.appid1402.map_module.FavoriteMapActivity;
import com.beldario.appid1402.map_module.MapActivity;
import com.beldario.appid1402.map_module.RoutingActivity;
import com.beldario.appid1402.map_module.contact_page.ContactActivity;
import com.beldario.appid1402.map_module.contact_page.ContactPageActivity;
import com.google.android.gms.maps.model.LatLng;
import com.beldario.appid1402.map_module.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OtherMapScreensTest {

    Context context;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        context = RuntimeEnvironment.getApplication();
        // the guide's database as StartActivity installs it on first run
        MainMenu menu = new MainMenu(context, "main.sqlite");
        menu.copyDatabaseFromAsset();
        menu.closeDatabase();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Follows the activity the given one started last, built and resumed. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return activity;
    }

    static View row(ListView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list.getAdapter().getView(position, null, list);
    }

    static long addFavourite(Context context, String name, double lat, double lon, String serverId) {
        UserTable table = new UserTable(context);
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("latitude", lat);
        cv.put("longitude", lon);
        cv.put("server_id", serverId);
        cv.put("favorite", 1);
        cv.put("user_point", 0);
        long id = table.insert(cv);
        table.closeDatabase();
        return id;
    }

    @Test
    public void categoriesListShowsTheMapsAndARowOpensThatMap() {
        CategoriesListActivity categories = Robolectric.buildActivity(CategoriesListActivity.class,
                new Intent(context, CategoriesListActivity.class).putExtra("title", "Categories")).setup().get();
        idle();

        ListView list = (ListView) categories.findViewById(R.id.categories_list_listview);
        assertEquals(4, list.getAdapter().getCount());
        // map_list ordered by name: Food and drink, Hotels, Museums, Sights
        View museums = row(list, 2);
        assertEquals("Museums", ((TextView) museums.findViewById(R.id.search_poi_categories_item_title)).getText().toString());
        museums.performClick();

        Intent open = shadowOf(categories).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("4", open.getStringExtra("url"));
        assertEquals("Museums", open.getStringExtra("title"));
    }

    @Test
    public void favouriteListReturnsThePickedPointToTheDirectionsScreen() throws Exception {
        addFavourite(context, "Old Oak", 52.0101, 12.0202, "9001");
        RoutingActivity routing = start(RoutingActivity.class, new Intent(context, RoutingActivity.class));
        Button startPoint = (Button) routing.findViewById(R.id.routing_start_point);
        startPoint.performClick();
        AlertDialog choice = awaitDialog();
        choice.getListView().performItemClick(null, 2, 0); // "favourite"

        ShadowActivity.IntentForResult forResult = shadowOf(routing).getNextStartedActivityForResult();
        assertEquals(FavoriteListActivity.class.getName(), forResult.intent.getComponent().getClassName());
        FavoriteListActivity favourites = start(FavoriteListActivity.class, forResult.intent);
        ListView list = (ListView) favourites.findViewById(R.id.favorite_list_listview);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, favourites.findViewById(R.id.favorite_list_empty).getVisibility());
        View row = row(list, 0);
        assertEquals("Old Oak", ((TextView) row.findViewById(R.id.contacts_listview_title)).getText().toString());
        row.performClick();

        assertTrue(favourites.isFinishing());
        Intent result = shadowOf(favourites).getResultIntent();
        assertEquals(52.0101, result.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(12.0202, result.getDoubleExtra("longitude", 0), 1e-9);
        assertEquals("9001", result.getStringExtra("search_server_id"));
        shadowOf(routing).receiveResult(forResult.intent, shadowOf(favourites).getResultCode(), result);
        idle();
        assertEquals("Old Oak", startPoint.getText().toString());
    }

    /** Idles the main looper until a dialog shows (real threads answer in the background). */
    static AlertDialog awaitDialog() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no dialog");
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void addYourCompanyPostsTheFormAndThanks() throws Exception {
        AddYourCompanyActivity form = Robolectric.buildActivity(AddYourCompanyActivity.class,
                new Intent(context, AddYourCompanyActivity.class).putExtra("title", "Add your company")).setup().get();
        type(form, R.id.add_company_name, "Bakery Brot");
        type(form, R.id.add_company_address, "Mill Lane 2");
        type(form, R.id.add_company_phone, "+10005550999");
        type(form, R.id.add_company_description, "Fresh bread daily");
        form.findViewById(R.id.add_company_send).performClick();

        AlertDialog dialog = awaitDialog();
        assertEquals(form.getString(R.string.add_company_sent), message(dialog));
        StubServer.Request post = StubServer.last("backend.example", "/map/api/saveDataFromApp");
        assertEquals("POST", post.method);
        assertEquals("add_company", post.param("type"));
        assertEquals("Bakery Brot", post.param("name"));
        assertEquals("Mill Lane 2", post.param("address"));
        assertEquals("+10005550999", post.param("phone"));
        assertEquals("1402", post.param("app_id"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(form.isFinishing());
    }

    @Test
    public void addYourCompanyWithoutPhoneOrEmailAsksForThemAndSendsNothing() throws Exception {
        AddYourCompanyActivity form = Robolectric.buildActivity(AddYourCompanyActivity.class).setup().get();
        int before = StubServer.received().size();
        type(form, R.id.add_company_name, "Bakery Brot");
        form.findViewById(R.id.add_company_send).performClick();

        AlertDialog dialog = awaitDialog();
        assertEquals(form.getString(R.string.add_company_required), message(dialog));
        assertEquals(before, StubServer.received().size());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(!form.isFinishing());
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void mapActivityShowsThePointsOfItsMap() {
        MapActivity map = start(MapActivity.class, new Intent(context, MapActivity.class)
                .putExtra("url", "4").putExtra("title", "Museums"));
        assertEquals(2, map.mapItems.size());
        GoogleMap google = ((MapView) map.findViewById(R.id.map_fragment_mymap)).getMap();
        assertEquals(2, google.getMarkers().size());
    }

    /** The home-menu row with the given title. */
    static View menuRow(MainActivity main, String title) {
        ViewGroup menu = (ViewGroup) main.findViewById(R.id.main_center_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView text = (TextView) menu.getChildAt(i).findViewById(R.id.main_menu_item_type1_title);
            if (text != null && title.equals(text.getText().toString())) {
                return menu.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Idles the main looper until the list has the given number of rows. */
    static void awaitRows(ListView list, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (list.getAdapter() != null && list.getAdapter().getCount() == count) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("rows: " + (list.getAdapter() == null ? 0 : list.getAdapter().getCount()));
    }

    @Test
    public void searchFromTheHomeMenuOpensTheSearchAndShowsThePickedPointThenBackGoesHome() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent(context, MainActivity.class));
        menuRow(main, "Search").performClick();
        MapActivity map = follow(main, MapActivity.class);

        // the map opens the search at once, for a result
        ShadowActivity.IntentForResult forResult = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), forResult.intent.getComponent().getClassName());
        assertTrue(forResult.intent.getBooleanExtra("backToMainMenu", false));
        SearchActivity search = start(SearchActivity.class, forResult.intent);
        ((EditText) search.findViewById(R.id.search_poi_edit_text)).setText("bridge");
        ListView results = (ListView) search.findViewById(R.id.search_poi_listview);
        awaitRows(results, 1);
        row(results, 0).performClick();
        assertTrue(search.isFinishing());

        shadowOf(map).receiveResult(forResult.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        idle();
        assertEquals(1, map.mapItems.size());
        assertEquals("Stone Bridge", map.mapItems.get(0).get("name"));
        GoogleMap google = ((MapView) map.findViewById(R.id.map_fragment_mymap)).getMap();
        assertEquals(1, google.getMarkers().size());

        // Back leaves for the home menu, as the search's own Back does
        assertTrue(map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Intent home = shadowOf(map).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** Taps the left-drawer item with the given name. */
    static void drawerClick(Activity activity, String name) {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        for (int position = 1; position < drawer.getAdapter().getCount(); position++) {
            View item = drawer.getAdapter().getView(position, null, drawer);
            TextView title = (TextView) item.findViewById(R.id.left_menu_item_title);
            if (name.equals(title.getText().toString())) {
                drawer.performItemClick(item, position, 0);
                return;
            }
        }
        throw new AssertionError("no drawer item " + name);
    }

    static GoogleMap googleMap(Activity activity) {
        return ((MapView) activity.findViewById(R.id.map_fragment_mymap)).getMap();
    }

    @Test
    public void favouritesShowTheUsersPointsAsAListAndARowOpensItsPage() {
        addFavourite(context, "Old Oak", 52.0101, 12.0202, "9001");
        CategoriesListActivity screen = start(CategoriesListActivity.class, new Intent(context, CategoriesListActivity.class));
        drawerClick(screen, "Favourites");
        FavoriteMapActivity favourites = follow(screen, FavoriteMapActivity.class);
        assertEquals("list", favourites.mapTrigger);

        ListView list = (ListView) favourites.findViewById(R.id.map_listView);
        assertEquals(1, list.getAdapter().getCount());
        row(list, 0).performClick();
        Intent page = shadowOf(favourites).getNextStartedActivity();
        assertEquals(ContactPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("9001", page.getStringExtra("server_id"));
        assertEquals("Old Oak", page.getStringExtra("title"));
    }

    @Test
    public void editableMapShowsTheUsersPointsOnTheMapAndALongPressAddsOne() {
        addFavourite(context, "Old Oak", 52.0101, 12.0202, "9001");
        CategoriesListActivity screen = start(CategoriesListActivity.class, new Intent(context, CategoriesListActivity.class));
        new IntentChooser(screen, "map_editable", "", "Shared map");
        FavoriteMapActivity myMap = follow(screen, FavoriteMapActivity.class);
        assertEquals("online_map", myMap.mapTrigger);

        GoogleMap google = googleMap(myMap);
        assertEquals(1, google.getMarkers().size());
        google.performMapLongClick(new LatLng(52.0123, 12.0456));
        idle();
        assertEquals(2, myMap.mapItems.size());
        assertEquals(2, google.getMarkers().size());
        UserTable table = new UserTable(context);
        assertEquals(1, table.select(UserTable.allUserColumns, "user_point=? AND name=?", new String[]{"1", "52.0123, 12.0456"}).size());
        table.closeDatabase();
    }

    @Test
    public void contactListShowsThePlacesOfItsMapAndARowOpensThePlacePage() {
        // a fresh user database: the list's route lookup makes user_db.sqlite before the favourites count
        ContactActivity contacts = start(ContactActivity.class, new Intent(context, ContactActivity.class)
                .putExtra("url", "2").putExtra("title", "Food and drink"));
        ListView list = (ListView) contacts.findViewById(R.id.map_listView);
        assertEquals(2, list.getAdapter().getCount());
        View row = row(list, 0);
        String name = ((TextView) row.findViewById(R.id.contacts_listview_title)).getText().toString();
        assertTrue(name.equals("Cafe Linde") || name.equals("River Inn"));
        row.performClick();
        Intent page = shadowOf(contacts).getNextStartedActivity();
        assertEquals(ContactPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(name, page.getStringExtra("title"));
    }
}
