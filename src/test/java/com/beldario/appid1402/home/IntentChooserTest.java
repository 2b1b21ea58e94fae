/*
 * Tests IntentChooser, which on construction with an activity, a menu type, a URL and a title
 * starts the matching screen or external intent. setUp builds one MainActivity with the guide
 * database and other apps installed. route() constructs a chooser, idles the main looper and pops
 * the next started intent, so each call sees only the intent it caused. Screen types are checked
 * from a table, link, call and mail types by action and data, and an unknown type by the dialog it
 * shows.
 */
package com.beldario.appid1402.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.beldario.appid1402.Device;
import com.beldario.appid1402.MainActivity;
import com.beldario.appid1402.R;
import com.beldario.appid1402.billing.BillingActivity;
import com.beldario.appid1402.binder_module.BindActivity;
import com.beldario.appid1402.binder_module.RegionBindActivity;
import com.beldario.appid1402.cart_module.BusketActivity;
import com.beldario.appid1402.catalog_module.ProductPageActivity;
import com.beldario.appid1402.catalog_module.ProductsActivity;
import com.beldario.appid1402.flights.FlightsSearchActivity;
import com.beldario.appid1402.helper.IntentChooser;
import com.beldario.appid1402.images.ImageActivity;
import com.beldario.appid1402.invitation.InvitationMapActivity;
import com.beldario.appid1402.map_module.AddYourCompanyActivity;
import com.beldario.appid1402.map_module.CategoriesListActivity;
import com.beldario.appid1402.map_module.FavoriteMapActivity;
import com.beldario.appid1402.map_module.MapActivity;
import com.beldario.appid1402.map_module.RoutingActivity;
import com.beldario.appid1402.map_module.contact_page.ContactActivity;
import com.beldario.appid1402.map_module.easymap.EasyMapActivity;
import com.beldario.appid1402.map_module.route.RouteActivity;
import com.beldario.appid1402.news_module.NewsActivity;
import com.beldario.appid1402.preferences.SettingsActivity;
import com.beldario.appid1402.services_module.UslugiActivity;
import com.beldario.appid1402.text_module.StaticPageActivity;
import com.beldario.appid1402.web_module.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The router: every menu type to its screen or intent, with the url and title extras. */
@RunWith(RobolectricTestRunner.class)
public class IntentChooserTest {

    /**
     * Host activity for every chooser; its shadow records started intents in order.
     */
    private MainActivity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        Device.installGuideDatabase();
        Device.installOtherApps();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(activity);
    }

    /**
     * Returns null when the type started nothing; popping the intent also keeps a later call from
     * seeing a stale one.
     */
    private Intent route(String type, String url, String title) {
        new IntentChooser(activity, type, url, title);
        shadowOf(Looper.getMainLooper()).idle();
        return shadow.getNextStartedActivity();
    }

    @Test
    public void everyScreenTypeOpensItsDeclaredActivityWithUrlAndTitle() {
        // Pairs of menu type and expected activity. Several types share one screen, and "search"
        // and "Search" both reach the map screen.
        Object[][] screens = {
                {"static", StaticPageActivity.class}, {"search", MapActivity.class}, {"Search", MapActivity.class},
                {"favorites", FavoriteMapActivity.class}, {"route", RouteActivity.class}, {"map", MapActivity.class},
                {"flights", FlightsSearchActivity.class}, {"picture", ImageActivity.class},
                {"invitation", InvitationMapActivity.class}, {"add_company", AddYourCompanyActivity.class},
                {"map_editable", FavoriteMapActivity.class}, {"news", NewsActivity.class},
                {"apps_relations", BindActivity.class}, {"easy_apps_relations", RegionBindActivity.class},
                {"uslugi", UslugiActivity.class}, {"settings", SettingsActivity.class}, {"product", ProductsActivity.class},
                {"routing", RoutingActivity.class}, {"product_page", ProductPageActivity.class},
                {"mymap", FavoriteMapActivity.class}, {"webview", WebActivity.class},
                {"categories_list", CategoriesListActivity.class}, {"contact", ContactActivity.class},
                {"main", EasyMapActivity.class}, {"busket", BusketActivity.class}, {"premium_access", BillingActivity.class},
        };
        for (Object[] screen : screens) {
            String type = (String) screen[0];
            // URL and title derive from the type, and the type is the failure message, so a
            // failing row names itself.
            Intent intent = route(type, "http://backend.example/" + type, "Title " + type);
            assertEquals(type, ((Class<?>) screen[1]).getName(), intent.getComponent().getClassName());
            assertEquals(type, "http://backend.example/" + type, intent.getStringExtra("url"));
            assertEquals(type, "Title " + type, intent.getStringExtra("title"));
            // Both casings of search add the two boolean map extras.
            if (type.equalsIgnoreCase("search")) {
                assertTrue(intent.getBooleanExtra("isNeedShowSearch", false));
                assertTrue(intent.getBooleanExtra("backToMainMenu", false));
            }
        }
        // Types sharing a screen differ by map_trigger: list for favorites and route, online_map
        // for map_editable, none for mymap.
        assertEquals("list", route("favorites", null, null).getStringExtra("map_trigger"));
        assertEquals("list", route("route", null, null).getStringExtra("map_trigger"));
        assertEquals("online_map", route("map_editable", null, null).getStringExtra("map_trigger"));
        assertNull(route("mymap", null, null).getStringExtra("map_trigger"));
        // Masking checks that CLEAR_TOP is set, whatever other flags are present.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, route("main", null, null).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // This type starts for a result, so it is read through getNextStartedActivityForResult
        // rather than route(); it expects request code 6546 and no url extra.
        new IntentChooser(activity, "routing_from_easy_map", "x", "y");
        ShadowActivity.IntentForResult routing = shadow.getNextStartedActivityForResult();
        assertEquals(RoutingActivity.class.getName(), routing.intent.getComponent().getClassName());
        assertEquals(6546, routing.requestCode);
        assertNull(routing.intent.getStringExtra("url"));
        // No dialog means none of the types above reached the unknown-type prompt.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void linksCallsAndMailGoToOtherAppsAndAnUnknownTypeAsksToUpdate() {
        // The stored telephone is what the call type dials when its URL is empty.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("telephone", "+10005550100").commit();
        Intent link = route("link", "http://backend.example/office", "Office");
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://backend.example/office", link.getDataString());
        assertEquals("Office", link.getStringExtra("title"));
        assertEquals("http://backend.example/", route("site", "http://backend.example/", "").getDataString());
        // review ignores its URL and opens this app's store page; link_to_single_guide treats the
        // URL as a package name.
        assertEquals("market://details?id=com.beldario.appid1402", route("review", "", "").getDataString());
        assertEquals("market://details?id=com.beldario.cityguides", route("link_to_single_guide", "com.beldario.cityguides", "").getDataString());
        // contact_us puts the address in a mailto URI; a null URL gives a bare "mailto:".
        Intent mail = route("contact_us", "info@backend.example", "");
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("info@backend.example", mail.getData().getSchemeSpecificPart());
        assertEquals("mailto:", route("contact_us", null, "").getDataString());
        Intent call = route("call", "", "");
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+10005550100", call.getDataString());
        // tel dials the number passed as the URL, not the stored one.
        assertEquals("tel:+10005550199", route("tel", "+10005550199", "").getDataString());
        // email wraps an ACTION_SEND in a chooser, with the address as a one-element EXTRA_EMAIL
        // array.
        Intent chooser = route("email", "office@backend.example", "");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[] {"office@backend.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // An unknown type starts nothing and shows the update prompt.
        assertNull(route("hologram", "x", "y"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.start_update_requited), shadowOf(dialog).getMessage().toString());
        // site with a null URL also starts nothing.
        assertNull(route("site", null, ""));
    }
}
