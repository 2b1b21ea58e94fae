package com.beldario.appid1402.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1402.MainActivity;
import com.beldario.appid1402.R;
import com.beldario.appid1402.billing.BillingActivity;
import com.beldario.appid1402.news_module.NewsActivity;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The left drawer, the rate prompt and the interstitial counter that every SubActivity screen has. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        Device.installGuideDatabase();
        Device.installOtherApps();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void drawerShowsHeaderAndKeptRowsAndATapClosesItAndOpensTheScreen() throws Exception {
        prefs.edit().putString("top_banner_url", "http://backend.example/images/lindenfeld.png")
                .putString("banner_author", "Photo: A. Example").commit();
        final StubServer.Request before = StubServer.last("backend.example", "/images/lindenfeld.png");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        ListAdapter adapter = drawer.getAdapter();

        View header = adapter.getView(0, null, drawer);
        assertEquals("Photo: A. Example", ((TextView) header.findViewById(R.id.drawer_header_for_offlinemaps_author)).getText().toString());
        assertEquals(View.VISIBLE, header.findViewById(R.id.drawer_header_for_image_frame).getVisibility());
        Device.idleUntil(() -> StubServer.last("backend.example", "/images/lindenfeld.png") != before);

        List<String> rows = new ArrayList<String>();
        for (int i = 1; i < adapter.getCount(); i++) {
            rows.add(((TextView) adapter.getView(i, null, drawer).findViewById(R.id.left_menu_item_title)).getText().toString());
        }
        assertEquals(24, rows.size());
        assertEquals("Start map", rows.get(0));
        assertEquals(activity.getString(R.string.disable_advertising), rows.get(23));
        for (String dropped : new String[] {"Sights", "Search", "Directions", "Shared map", "Flights", "Tourist office", "Rate the app"}) {
            assertFalse(dropped, rows.contains(dropped));
        }

        activity.mDrawer.openDrawer(Gravity.START);
        shadowOf(drawer).performItemClick(rows.indexOf("News") + 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.mDrawer.isDrawerOpen(Gravity.START));
        Intent news = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("http://backend.example/api/news.php?app_id=1402", news.getStringExtra("url"));
        assertEquals("News", news.getStringExtra("title"));

        shadowOf(drawer).performItemClick(24);
        assertEquals(BillingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        header.findViewById(R.id.drawer_header_for_offlinemaps_button).performClick();
        assertEquals("market://details?id=com.beldario.cityguides", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void everySeventhOpeningAsksToRateTheAppUntilOkIsPressed() {
        prefs.edit().putInt("sub_activity_counter", 5).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        MainActivity seventh = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(seventh.getString(R.string.rate_the_app), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.beldario.appid1402", shadowOf(seventh).getNextStartedActivity().getDataString());
        assertEquals(1, prefs.getInt("is_need_ask_rate_app", 0));

        ShadowAlertDialog.reset();
        prefs.edit().putInt("sub_activity_counter", 13).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void everyFifthOpeningShowsAnInterstitialWhenAdsAreOnAndPremiumIsNotOwned() {
        prefs.edit().putString("is_show_ads", "1").putString("admob_number", "ca-app-pub-1/2").putInt("ads_counter", 3).commit();
        InterstitialAd before = InterstitialAd.getLastCreated();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(before, InterstitialAd.getLastCreated());
        assertEquals(4, prefs.getInt("ads_counter", -1));

        Robolectric.buildActivity(MainActivity.class).setup();
        InterstitialAd ad = InterstitialAd.getLastCreated();
        assertNotSame(before, ad);
        assertEquals("ca-app-pub-1/2", ad.getAdUnitId());
        assertEquals(0, prefs.getInt("ads_counter", -1));
        ad.simulateLoaded();
        assertEquals(1, ad.getShownCount());

        prefs.edit().putInt("offline_map_access", 1).putInt("ads_counter", 4).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(ad, InterstitialAd.getLastCreated());
    }
}
