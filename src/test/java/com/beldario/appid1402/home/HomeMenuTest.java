package com.beldario.appid1402.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.appid1402.MainActivity;
import com.beldario.appid1402.R;
import com.beldario.appid1402.map_module.MapActivity;
import com.beldario.appid1402.news_module.NewsActivity;
import com.beldario.appid1402.start.StartActivity;
import com.beldario.appid1402.weather.WeatherActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The home menu (MainActivity) built from the bundled guide database, and its weather widget. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static List<String> titles(LinearLayout menu) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            TextView title = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(R.id.main_menu_item_type1_title);
            titles.add(title.getText().toString());
        }
        return titles;
    }

    @Test
    public void homeMenuIsBuiltFromTheMainMenuTableAndItsRowsOpenTheirScreens() {
        Device.installGuideDatabase();
        prefs.edit().putString("banner_author", "Photo: A. Example").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Photo: A. Example", ((TextView) activity.findViewById(R.id.main_banner_author)).getText().toString());
        LinearLayout menu = (LinearLayout) activity.findViewById(R.id.main_center_menu);
        List<String> titles = titles(menu);
        assertEquals(16, titles.size());
        assertEquals("Explore", titles.get(0));
        assertTrue(menu.getChildAt(0) instanceof TextView);
        assertEquals("Sights", titles.get(1));
        assertEquals("Settings", titles.get(14));
        assertEquals("Facebook", titles.get(15));
        assertEquals(13, activity.menuViews.size());

        menu.getChildAt(titles.indexOf("News")).performClick();
        Intent news = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("http://backend.example/api/news.php?app_id=1402", news.getStringExtra("url"));
        assertEquals("News", news.getStringExtra("title"));

        Device.installOtherApps();
        menu.getChildAt(15).performClick();
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("https://www.facebook.com/example", facebook.getDataString());

        shadowOf(activity).clickMenuItem(R.id.map_action_search);
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), search.getComponent().getClassName());
        assertTrue(search.getBooleanExtra("isNeedShowSearch", false));
        assertTrue(search.getBooleanExtra("backToMainMenu", false));
    }

    @Test
    public void withoutTheMainMenuTableTheHomeMenuSendsTheUserBackToTheStart() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent start = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(1, prefs.getInt("is_db_need_update", 0));
        assertEquals("", prefs.getString("sqlite_hash_1402", "x"));
    }

    @Test
    public void weatherForTheMapCentreIsShownAndOpensTheForecast() throws Exception {
        Device.installGuideDatabase();
        prefs.edit().putString("latitude_center", "52.0").putString("longitude_center", "12.0").commit();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View widget = activity.findViewById(R.id.main_weather_forecast);
        Device.idleUntil(() -> widget.getVisibility() == View.VISIBLE);

        assertEquals("52.0,12.0", StubServer.last("api.worldweatheronline.com", "/free/v2/weather.ashx").param("q"));
        assertEquals("9\u00B0C | 48\u00B0F", ((TextView) activity.findViewById(R.id.main_current_temperature)).getText().toString());

        widget.performClick();
        Intent forecast = shadowOf(activity).getNextStartedActivity();
        assertEquals(WeatherActivity.class.getName(), forecast.getComponent().getClassName());
        assertArrayEquals(new String[] {"13", "14", "15", "13", "14"}, forecast.getStringArrayExtra("maxTemps"));
        assertArrayEquals(new String[] {"6", "5", "6", "5", "6"}, forecast.getStringArrayExtra("minTemps"));

        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class, forecast).setup().get();
        LinearLayout days = (LinearLayout) weather.findViewById(R.id.weather_days);
        assertEquals(5, days.getChildCount());
        assertTrue(((TextView) days.getChildAt(0)).getText().toString().contains("13\u00B0C"));
    }

    @Test
    public void withoutASavedMapCentreNoWeatherIsAsked() {
        Device.installGuideDatabase();
        StubServer.Request before = StubServer.last("api.worldweatheronline.com", "/");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, activity.findViewById(R.id.main_weather_forecast).getVisibility());
        assertTrue(before == StubServer.last("api.worldweatheronline.com", "/"));
    }
}
