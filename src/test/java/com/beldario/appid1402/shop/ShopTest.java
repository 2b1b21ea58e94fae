/*
 * Robolectric tests walk the shop flow from the product list through the product page, the cart
 * and both checkout steps to the order request sent to the stub server. Each test builds its
 * activities in turn, usually from the intent the previous activity started. Tests share a stub
 * server started in setUp, preferences holding showCart and the shop telephone, and the cart table
 * in main.sqlite, which helpers read and fill directly through Orders. Network-backed screens load
 * asynchronously, so tests wait on a condition or idle the main looper before they assert.
 */
package com.beldario.appid1402.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldario.appid1402.Device;
import com.beldario.appid1402.R;
import com.beldario.appid1402.cart_module.BusketActivity;
import com.beldario.appid1402.cart_module.CartDeliveryTypeActivity;
import com.beldario.appid1402.cart_module.CartUserDataActivity;
import com.beldario.appid1402.catalog_module.ProductPageActivity;
import com.beldario.appid1402.catalog_module.ProductsActivity;
import com.beldario.appid1402.database.Orders;
import com.beldario.appid1402.helper.Settings;
import com.beldario.appid1402.menu.BusketButton;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/**
 * Each buildActivity(...).setup() drives the activity through create, start and resume on the JVM,
 * so views and the options menu exist right after it returns.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * Passed as the "url" extra to ProductsActivity; the list test expects four products to come
     * back from it.
     */
    static final String PRODUCTS_URL = "http://shop.example/api/json.php?option=get_products&app_id=1402";
    /**
     * The order POST goes to this path: orders() counts requests on it, and the checkout test
     * reads the last one sent to it.
     */
    static final String ORDER_PATH = "/map/api/saveDataFromApp";

    /**
     * Set in setUp and used for intents, preferences, string resources and the Orders table.
     */
    Context app;

    /**
     * The stub server starts before any activity fetches data. The preferences are committed
     * before the cached showCart is reset, so no value cached by an earlier test can hide the 1
     * written here.
     */
    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        Device.installGuideDatabase();
        // the config's showCart, as the start saves it; Settings caches it once per process
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("showCart", 1).putString("telephone", "+10005550199").commit();
        Settings.showCart = -1;
    }

    /**
     * Bringing the host back up here restores it even when the checkout test fails between its
     * setDown(true) and setDown(false) calls.
     */
    @After
    public void tearDown() {
        Settings.showCart = -1; // not cached into other tests
        StubServer.setDown("api.shop.example", false);
    }

    @Test
    public void productListOpensTheProductPageWithItsPanelsAndCallButton() throws Exception {
        ProductsActivity list = Robolectric.buildActivity(ProductsActivity.class,
                new Intent(app, ProductsActivity.class).putExtra("url", PRODUCTS_URL).putExtra("title", "Shop")).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.products_listview);
        // Products load asynchronously, so the adapter is only checked once it is set.
        Device.idleUntil(() -> listView.getAdapter() != null);
        assertEquals(4, listView.getAdapter().getCount());
        View row = listView.getAdapter().getView(3, null, listView); // the postcard: no price, no special price
        row = listView.getAdapter().getView(1, row, listView); // its row recycled
        // Position 3 is rendered first and its view is passed back as the convertView for position
        // 1. The three VISIBLE checks below then fail if the adapter leaves views hidden from the
        // reused postcard row.
        assertEquals("Town hall mug", text(row, R.id.products_listview_title));
        assertEquals("250 руб.", text(row, R.id.products_listview_special_price));
        assertEquals(View.VISIBLE, row.findViewById(R.id.products_listview_special_price).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.products_listview_line).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.products_listview_price).getVisibility());

        // The shadow records the started intent instead of launching it, so the test builds
        // ProductPageActivity itself from that intent.
        row.findViewById(R.id.products_listview_main).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(ProductPageActivity.class.getName(), next.getComponent().getClassName());

        ProductPageActivity page = Robolectric.buildActivity(ProductPageActivity.class, next).setup().get();
        // The page fills in after its own fetch, so the title is the signal that the data has
        // arrived.
        Device.idleUntil(() -> "Town hall mug".equals(text(page, R.id.product_page_title)));
        assertEquals("300 руб.", text(page, R.id.product_page_price));
        LinearLayout footer = (LinearLayout) page.findViewById(R.id.product_page_bottom_footer);
        // The four footer children are used by index in these tests: 0 Info, 1 Description, 2
        // Call, 3 To cart.
        assertEquals(4, footer.getChildCount());
        LinearLayout panel = (LinearLayout) page.findViewById(R.id.product_page_params);
        // The parameter panel starts hidden until a footer button fills and shows it.
        assertEquals(View.GONE, panel.getVisibility());

        footer.getChildAt(0).performClick(); // Info: the parameters
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The first child row's first TextView holds the first parameter line.
        assertEquals("Volume: 0.3 l", ((TextView) ((ViewGroup) panel.getChildAt(0)).getChildAt(0)).getText().toString());
        footer.getChildAt(1).performClick(); // Description: rebuilt, and the panel toggles closed
        // Only the rebuilt text of the first row is checked here, not the panel's visibility.
        assertEquals("A white mug with the old town hall.", ((TextView) ((ViewGroup) panel.getChildAt(0)).getChildAt(0)).getText().toString());

        // The ResolveInfo is registered for an ACTION_CALL intent whose number matches the
        // telephone saved in setUp, so the call intent resolves to an activity.
        ResolveInfo dialer = new ResolveInfo(); // the host's dialer
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        dialer.activityInfo.name = "com.android.dialer.Dial";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CALL, Uri.parse("tel:+10005550199")), dialer);
        footer.getChildAt(2).performClick(); // Call: the shop's telephone from the config
        // The call is recorded as a started activity rather than dialed.
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+10005550199", call.getDataString());
    }

    @Test
    public void addToCartCountsInTheBadgeAndShowsInTheCart() throws Exception {
        ProductPageActivity page = Robolectric.buildActivity(ProductPageActivity.class, productIntent("101")).setup().get();
        Device.idleUntil(() -> "Lindenfeld town map".equals(text(page, R.id.product_page_title)));
        // The cart button lives in the action bar menu, and its child at index 2 shows the number
        // of cart rows.
        Menu menu = shadowOf(page).getOptionsMenu();
        assertNotNull("the cart button in the action bar", menu);
        BusketButton badge = (BusketButton) menu.findItem(R.id.action_menu).getActionView();
        assertEquals("0", ((TextView) badge.getChildAt(2)).getText().toString());

        LinearLayout footer = (LinearLayout) page.findViewById(R.id.product_page_bottom_footer);
        footer.getChildAt(3).performClick(); // To cart
        assertEquals("1", ((TextView) badge.getChildAt(2)).getText().toString());
        footer.getChildAt(3).performClick(); // again: refused, still one row
        assertEquals("Товар уже добавлен в корзину!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // cart() reads the table directly. A second press leaves one row, whose price is stored as
        // the text shown for product 101.
        assertEquals(1, cart().size());
        assertEquals("150 руб.", cart().get(0).get("price"));

        // A tap on the badge opens the cart screen.
        badge.performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(BusketActivity.class.getName(), next.getComponent().getClassName());
        BusketActivity busket = Robolectric.buildActivity(BusketActivity.class, next).setup().get();
        ListView listView = (ListView) busket.findViewById(R.id.busket_listview);
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals("Lindenfeld town map", text(listView.getAdapter().getView(0, null, listView), R.id.busket_item_title));
        // With one row at amount 1, the count is 1 and the sum is 150.
        assertEquals("Всего заказов - 1 , на сумму - 150 руб.", text(busket, R.id.busket_total));
    }

    @Test
    public void changingTheAmountUpdatesTheTotal() throws Exception {
        addRow("101", "Lindenfeld town map", "150 руб.");
        addRow("102", "Town hall mug", "300 руб.");
        BusketActivity busket = Robolectric.buildActivity(BusketActivity.class, new Intent(app, BusketActivity.class)).setup().get();
        // Two rows at amount 1 give 150 + 300 = 450.
        assertEquals("Всего заказов - 2 , на сумму - 450 руб.", text(busket, R.id.busket_total));

        ListView listView = (ListView) busket.findViewById(R.id.busket_listview);
        // A tap on the amount opens a dialog whose view is the EditText read back by the next
        // lines.
        listView.getAdapter().getView(0, null, listView).findViewById(R.id.busket_item_amount).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("3");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the OK button, so the table update and the total refresh
        // land before the assertions.
        idle();

        assertEquals("3", cart().get(0).get("amount"));
        // The amount 3 makes the count 3 + 1 = 4 and the sum 3 × 150 + 300 = 750, so the count
        // totals amounts rather than rows.
        assertEquals("Всего заказов - 4 , на сумму - 750 руб.", text(busket, R.id.busket_total));
        assertEquals("3", text(listView.getAdapter().getView(0, null, listView), R.id.busket_item_amount));

        listView.getAdapter().getView(0, null, listView).findViewById(R.id.busket_item_amount).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("1.5"); // not a whole number: the amount stays
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After the rejected input, both the stored amount and the total keep the values from the
        // first edit.
        assertEquals("3", cart().get(0).get("amount"));
        assertEquals("Всего заказов - 4 , на сумму - 750 руб.", text(busket, R.id.busket_total));
    }

    @Test
    public void deletingARowEmptiesItFromTheCartAndTheBadge() throws Exception {
        addRow("101", "Lindenfeld town map", "150 руб.");
        addRow("103", "Guided walk ticket", "500 руб.");
        ProductsActivity products = Robolectric.buildActivity(ProductsActivity.class,
                new Intent(app, ProductsActivity.class).putExtra("url", PRODUCTS_URL).putExtra("title", "Shop")).setup().get();
        // The badge reads the two rows inserted before the activity was built.
        BusketButton badge = (BusketButton) shadowOf(products).getOptionsMenu().findItem(R.id.action_menu).getActionView();
        assertEquals("2", ((TextView) badge.getChildAt(2)).getText().toString());
        badge.performClick();
        // The cart screen is built from the intent the badge click started.
        BusketActivity busket = Robolectric.buildActivity(BusketActivity.class, shadowOf(products).getNextStartedActivity()).setup().get();

        ListView listView = (ListView) busket.findViewById(R.id.busket_listview);
        // Row 0 is product 101, the first row inserted.
        listView.getAdapter().getView(0, null, listView).findViewById(R.id.busket_item_remove).performClick();

        assertEquals(1, cart().size());
        assertEquals("103", cart().get(0).get("product_id"));
        assertEquals(1, listView.getAdapter().getCount());
        // The badge held by ProductsActivity updates without being rebuilt when the cart screen
        // removes a row.
        assertEquals("1", ((TextView) badge.getChildAt(2)).getText().toString());
        // Only the 500 row is left, at amount 1.
        assertEquals("Всего заказов - 1 , на сумму - 500 руб.", text(busket, R.id.busket_total));
    }

    @Test
    public void checkoutThroughBothStepsSendsTheOrder() throws Exception {
        addRow("101", "Lindenfeld town map", "150 руб.");
        addRow("102", "Town hall mug", "300 руб.");
        BusketActivity busket = Robolectric.buildActivity(BusketActivity.class, new Intent(app, BusketActivity.class)).setup().get();
        ((ViewGroup) busket.findViewById(R.id.busket_zakaz)).getChildAt(0).performClick(); // Оформить
        // The first child of busket_zakaz is the checkout button, and it leads to the delivery
        // step.
        Intent next = shadowOf(busket).getNextStartedActivity();
        assertEquals(CartDeliveryTypeActivity.class.getName(), next.getComponent().getClassName());

        CartDeliveryTypeActivity delivery = Robolectric.buildActivity(CartDeliveryTypeActivity.class, next).setup().get();
        Spinner spinner = (Spinner) delivery.findViewById(R.id.cart_delivery_type_spinner);
        // Delivery types arrive asynchronously; two are expected.
        Device.idleUntil(() -> spinner.getAdapter() != null);
        assertEquals(2, spinner.getAdapter().getCount());
        // Idling after the selection lets the spinner's listener fill in the delivery info.
        // Position 1 is the type that shows up as "post" in the order below.
        spinner.setSelection(1);
        idle();
        assertEquals("Sent by parcel post, five to seven days.", text(delivery, R.id.cart_delivery_type_delivery_info));
        assertEquals("Всего заказов - 2 , на сумму - 450 руб., без учета стоимости доставки", text(delivery, R.id.cart_delivery_type_total));
        // All five address fields are filled; the refusal test shows that leaving out the flat
        // blocks the next step.
        fill(delivery, R.id.cart_delivery_type_index, "12345");
        fill(delivery, R.id.cart_delivery_type_city, "Lindenfeld");
        fill(delivery, R.id.cart_delivery_type_street, "Market street");
        fill(delivery, R.id.cart_delivery_type_house, "7");
        fill(delivery, R.id.cart_delivery_type_flat, "2");
        delivery.findViewById(R.id.cart_delivery_type_button).performClick(); // Далее
        next = shadowOf(delivery).getNextStartedActivity();
        assertEquals(CartUserDataActivity.class.getName(), next.getComponent().getClassName());

        CartUserDataActivity user = Robolectric.buildActivity(CartUserDataActivity.class, next).setup().get();
        fill(user, R.id.busket_userdata_name, "Anna Berg");
        fill(user, R.id.busket_userdata_telephone, "+10005550123");
        fill(user, R.id.busket_userdata_email, "anna@example.org");
        // The host is made unreachable so the first send fails. The test waits for the error
        // dialog, then brings the host back before reading it.
        StubServer.setDown("api.shop.example", true);
        user.findViewById(R.id.busket_userdata_button).performClick(); // Отправить, and the request fails
        Device.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        StubServer.setDown("api.shop.example", false);
        assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Clearing the latest dialog and counting order requests first make the wait below need
        // both a new request and a new dialog.
        ShadowAlertDialog.reset();
        int before = orders();
        user.findViewById(R.id.busket_userdata_button).performClick(); // sent again
        Device.idleUntil(() -> orders() > before && ShadowAlertDialog.getLatestAlertDialog() != null);

        // This is the most recent request to the order path on that host.
        StubServer.Request order = StubServer.last("api.shop.example", ORDER_PATH);
        assertEquals("POST", order.method);
        // The expected form fields pair each name with its value; the product ids 101 and 102 map
        // to their amounts.
        String[][] fields = {{"delivery_type", "post"}, {"index", "12345"}, {"city", "Lindenfeld"}, {"street", "Market street"},
            {"house", "7"}, {"flat", "2"}, {"name", "Anna Berg"}, {"telephone", "+10005550123"}, {"email", "anna@example.org"},
            {"app_id", "1402"}, {"action", "send_offer"}, {"101", "1"}, {"102", "1"}};
        for (String[] field : fields) {
            // The field name serves as the failure message, so a mismatch names the field.
            assertEquals(field[0], field[1], order.param(field[0]));
        }
        // The body holds 13 pairs when each field is sent exactly once; a repeated or extra field
        // makes the split longer.
        assertEquals(fields.length, order.body.split("&").length); // each field once
        // The success dialog shows the default thank-you string.
        assertEquals(app.getString(R.string.default_thank_you),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aProductWithoutPriceOrPictureAndAPriceWithoutDigitsGoThroughCheckout() throws Exception {
        ProductPageActivity page = Robolectric.buildActivity(ProductPageActivity.class, productIntent("104")).setup().get();
        // Product 104 is the postcard, with no price, and it is added through its page rather than
        // by addRow.
        Device.idleUntil(() -> "Lindenfeld postcard".equals(text(page, R.id.product_page_title)));
        ((LinearLayout) page.findViewById(R.id.product_page_bottom_footer)).getChildAt(3).performClick(); // To cart
        assertEquals(1, cart().size());
        // The price "по запросу" has no digits, so it gives the total nothing numeric to add.
        addRow("103", "Guided walk ticket", "по запросу");
        addRow("101", "Lindenfeld town map", "150 руб.");

        CartDeliveryTypeActivity delivery = Robolectric.buildActivity(CartDeliveryTypeActivity.class,
                new Intent(app, CartDeliveryTypeActivity.class)).setup().get();
        // The sum stays 150, so neither the postcard nor the digitless row adds to it. Only the
        // sum part of the text is checked.
        assertTrue(text(delivery, R.id.cart_delivery_type_total).contains("на сумму - 150 руб."));
        // The user data step is built straight from an empty intent and still computes the same
        // sum.
        CartUserDataActivity user = Robolectric.buildActivity(CartUserDataActivity.class,
                new Intent(app, CartUserDataActivity.class)).setup().get();
        assertTrue(text(user, R.id.busket_userdata_total).contains("на сумму - 150 руб."));
    }

    @Test
    public void anEmptyCartOrAnEmptyRequiredFieldIsRefused() throws Exception {
        BusketActivity busket = Robolectric.buildActivity(BusketActivity.class, new Intent(app, BusketActivity.class)).setup().get();
        ((ViewGroup) busket.findViewById(R.id.busket_zakaz)).getChildAt(0).performClick();
        // With no rows in the cart, the checkout button starts nothing.
        assertNull(shadowOf(busket).getNextStartedActivity());

        addRow("101", "Lindenfeld town map", "150 руб.");
        CartDeliveryTypeActivity delivery = Robolectric.buildActivity(CartDeliveryTypeActivity.class,
                new Intent(app, CartDeliveryTypeActivity.class)).setup().get();
        fill(delivery, R.id.cart_delivery_type_index, "12345");
        fill(delivery, R.id.cart_delivery_type_city, "Lindenfeld");
        fill(delivery, R.id.cart_delivery_type_street, "Market street");
        fill(delivery, R.id.cart_delivery_type_house, "7");
        // The flat is left empty, so the delivery step is refused with the note dialog.
        delivery.findViewById(R.id.cart_delivery_type_button).performClick(); // no flat
        assertNull(shadowOf(delivery).getNextStartedActivity());
        assertEquals(app.getString(R.string.cart_delivery_type_note),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        fill(delivery, R.id.cart_delivery_type_flat, "2");
        delivery.findViewById(R.id.cart_delivery_type_button).performClick();
        Intent next = shadowOf(delivery).getNextStartedActivity();
        CartUserDataActivity user = Robolectric.buildActivity(CartUserDataActivity.class, next).setup().get();
        fill(user, R.id.busket_userdata_name, "Anna Berg");
        fill(user, R.id.busket_userdata_telephone, "+10005550123");
        // Clearing the dialog makes the check below see the dialog from this click. The count
        // covers every request received, not just orders.
        ShadowAlertDialog.reset();
        int before = StubServer.received().size();
        user.findViewById(R.id.busket_userdata_button).performClick(); // no e-mail
        assertEquals(app.getString(R.string.cart_delivery_type_note),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The pause gives a background send time to reach the server, and idling runs any pending
        // main-thread work, so an unchanged count shows no request went out.
        Thread.sleep(200);
        idle();
        assertEquals(before, StubServer.received().size());
    }

    // ---- helpers

    Intent productIntent(String id) {
        // The product id is placed in the query string. The empty title leaves the page title to
        // come from the loaded data, which the tests wait on.
        return new Intent(app, ProductPageActivity.class)
                .putExtra("url", "http://shop.example/api/json.php?option=get_product&product_id=" + id + "&app_id=1402")
                .putExtra("title", "");
    }

    /**
     * Writes a cart row straight into main.sqlite with amount 1, sent 0 and no icon. Each call
     * adds one row, and the tests rely on rows coming back in insertion order.
     */
    void addRow(String id, String name, String price) {
        ContentValues values = new ContentValues();
        values.put("product_id", id);
        values.put("product_name", name);
        values.put("price", price);
        values.put("amount", 1);
        values.put("sent", 0);
        values.put("icon_url", "");
        new Orders(app, "main.sqlite").insert(values);
    }

    /**
     * Reads product_id, amount and price through a fresh Orders; the tests read key 0 as the first
     * row.
     */
    SparseArray<HashMap<String, String>> cart() {
        return new Orders(app, "main.sqlite").select(new String[] {"product_id", "amount", "price"});
    }

    /**
     * Counts the received requests whose path is exactly ORDER_PATH, whatever their host.
     */
    static int orders() {
        int n = 0;
        for (StubServer.Request r : StubServer.received()) {
            n += r.path.equals(ORDER_PATH) ? 1 : 0;
        }
        return n;
    }

    /**
     * Casts the view to EditText, so an id of another widget type throws ClassCastException.
     */
    static void fill(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /**
     * Reads a TextView's text from an activity's hierarchy; the View overload below does the same
     * within a list row.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Runs only the tasks already queued on the main looper and does not wait for background
     * threads, which is why other steps use Device.idleUntil or a sleep.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
