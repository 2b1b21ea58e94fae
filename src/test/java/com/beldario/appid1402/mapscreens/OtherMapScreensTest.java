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
import android.view.View;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1402.R;
import com.beldario.appid1402.database.MainMenu;
import com.beldario.appid1402.database.UserTable;
import com.beldario.appid1402.helper.IntentChooser;
import com.beldario.appid1402.map_module.AddYourCompanyActivity;
import com.beldario.appid1402.map_module.CategoriesListActivity;
import com.beldario.appid1402.map_module.FavoriteListActivity;
import com.beldario.appid1402.map_module.MapActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
    public void favouriteListReturnsThePickedPointAsMarkersAdapterSetsIt() {
        addFavourite(context, "Old Oak", 52.0101, 12.0202, "9001");
        ActivityController<FavoriteListActivity> controller = Robolectric.buildActivity(FavoriteListActivity.class).setup();
        FavoriteListActivity favourites = controller.get();
        idle();

        ListView list = (ListView) favourites.findViewById(R.id.favorite_list_listview);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, favourites.findViewById(R.id.favorite_list_empty).getVisibility());
        View row = row(list, 0);
        assertEquals("Old Oak", ((TextView) row.findViewById(R.id.contacts_listview_title)).getText().toString());
        row.performClick();

        assertTrue(favourites.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(favourites).getResultCode());
        Intent result = shadowOf(favourites).getResultIntent();
        assertEquals(52.0101, result.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(12.0202, result.getDoubleExtra("longitude", 0), 1e-9);
        assertEquals("Old Oak", result.getStringExtra("name"));
        assertEquals("9001", result.getStringExtra("search_server_id"));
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
}
