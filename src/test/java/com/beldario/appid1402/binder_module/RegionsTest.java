package com.beldario.appid1402.binder_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1402.R;
import com.beldario.appid1402.network.city_changer.CityChangerService;
import com.beldario.appid1402.start.StartActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegionsTest {

    Context app;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        File db = app.getDatabasePath("main.sqlite");
        db.getParentFile().mkdirs();
        try (InputStream in = app.getAssets().open("en/main.sqlite")) {
            Files.copy(in, db.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // the host's part of bindService: the screen's SpiceManager binds the declared CityChangerService
        IBinder binder = Robolectric.setupService(CityChangerService.class).onBind(new Intent(app, CityChangerService.class));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, CityChangerService.class), binder);
    }

    @Test
    public void regionOfTheFixIsPreselectedAndTheChoiceIsSavedAndRestartsTheStart() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER); // in Northburg's box
        fix.setLatitude(53.1);
        fix.setLongitude(11.5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        RegionBindActivity activity = Robolectric.buildActivity(RegionBindActivity.class, menuIntent(RegionBindActivity.class, "")).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.standart_listview_listview);
        waitUntil(() -> list.getAdapter() instanceof SelectableListAdapter);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.standart_listview_item_icon).getVisibility());
        View northburg = list.getAdapter().getView(1, null, list);
        assertEquals("Northburg", ((TextView) northburg.findViewById(R.id.standart_listview_item_text)).getText().toString());
        assertEquals(View.VISIBLE, northburg.findViewById(R.id.standart_listview_item_icon).getVisibility());

        shadowOf(list).performItemClick(2);
        assertEquals("1404", PreferenceManager.getDefaultSharedPreferences(app).getString("APP_ID", null));
        assertEquals("Southhaven", PreferenceManager.getDefaultSharedPreferences(app).getString("region_bind_activity_name_1404", null));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getStringSet("region_click_id", null).contains("1404"));
        assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutTheListOnlySavedRegionsWithBothFilesAreOffered() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putStringSet("region_click_id", new java.util.HashSet<String>(java.util.Arrays.asList("1403", "1404")))
                .putString("region_bind_activity_name_1403", "Northburg").commit();
        // 1403 was downloaded earlier (its database and its config); 1404 only has its database
        Files.createFile(app.getDatabasePath("main1403.sqlite").toPath());
        Files.createFile(app.getDatabasePath("main1404.sqlite").toPath());
        File json = new File(Environment.getExternalStorageDirectory(), "offlinemaps/data/main_json_1403");
        json.getParentFile().mkdirs();
        Files.write(json.toPath(), Collections.singletonList("{}"));

        RegionBindActivity activity = Robolectric.buildActivity(RegionBindActivity.class, menuIntent(RegionBindActivity.class, "")).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.standart_listview_listview);
        waitUntil(() -> list.getAdapter() instanceof SelectableListAdapter);
        activity.onRegionsLoaded(null); // what MyTaskGet hands over when the download fails
        assertTrue(list.getAdapter() instanceof RegionNameAdapter);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Northburg", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.standart_listview_item_text)).getText().toString());
        shadowOf(list).performItemClick(0);
        assertEquals("1403", PreferenceManager.getDefaultSharedPreferences(app).getString("APP_ID", null));
    }

    @Test
    public void relatedAppsAreListedInstalledOrNotAndOpenTheirStorePage() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.beldario.appid1403";
        shadowOf(app.getPackageManager()).installPackage(installed);

        BindActivity activity = Robolectric.buildActivity(BindActivity.class,
                menuIntent(BindActivity.class, "http://backend.example/api/apps.php?app_id=1402")).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.binder_listview);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Northburg city guide", ((TextView) first.findViewById(R.id.binder_listview_item_text)).getText().toString());
        assertEquals(R.drawable.abc_cab_background_top_material, icon(first));
        assertEquals(R.drawable.abc_cab_background_internal_bg, icon(second));

        second.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.beldario.appid1404", store.getDataString());
    }

    Intent menuIntent(Class<?> screen, String url) {
        // as IntentChooser sends a left_menu row
        return new Intent(app, screen).putExtra("url", url).putExtra("title", "Other regions");
    }

    static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.binder_listview_item_icon)).getDrawable()).getCreatedFromResId();
    }

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
