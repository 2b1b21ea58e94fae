package com.beldario.appid1402.easymap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1402.R;
import com.beldario.appid1402.database.LeftMenu;
import com.beldario.appid1402.database.UserTable;
import com.beldario.appid1402.helper.MyPreferencesManager;
import com.beldario.appid1402.map_module.contact_page.ContactPageActivity;
import com.beldario.appid1402.map_module.easymap.EasyMapActivity;
import com.beldario.appid1402.network.address_search.AddressBingSearchService;
import com.beldario.appid1402.network.address_search.AddressYandexSearchService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EasyMapActivityTest {

    Application app;
    EasyMapActivity activity;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        LeftMenu menu = new LeftMenu(app, "main.sqlite");
        menu.copyDatabaseFromAsset();
        menu.closeDatabase();
        bindSpiceService(AddressYandexSearchService.class);
        bindSpiceService(AddressBingSearchService.class);
        // the start config saves the guide's centre (DbUpdateHelper)
        MyPreferencesManager prefs = new MyPreferencesManager(app);
        prefs.saveStringPreferences("latitude_center", "52.0");
        prefs.saveStringPreferences("longitude_center", "12.0");
    }

    /** The host's part of bindService: the RoboSpice service the SpiceManager binds to. */
    private void bindSpiceService(Class<? extends Service> type) {
        Service service = Robolectric.setupService(type);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), service.onBind(new Intent(app, type)));
    }

    /** The device's position: a GPS fix. */
    private void setMyPosition(double latitude, double longitude) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }

    private EasyMapActivity start(Intent intent) {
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
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    private GoogleMap map() {
        return ((MapView) activity.findViewById(R.id.map_fragment_mymap)).getMap();
    }

    private View infoWindow(int id) {
        return activity.findViewById(id);
    }

    /** Opens the toolbar search and types the query; returns the texts of the rows listed. */
    private List<String> search(final String query) throws Exception {
        if (activity.findViewById(R.id.search_container).getVisibility() != View.VISIBLE) {
            shadowOf(activity).clickMenuItem(R.id.action_bar_search);
        }
        final ViewGroup results = activity.findViewById(R.id.easy_map_results);
        results.removeAllViews();
        ((EditText) activity.findViewById(R.id.search_view)).setText(query);
        waitFor(() -> results.getChildCount() > 0 && results.getVisibility() == View.VISIBLE);
        Thread.sleep(200);
        idle();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < results.getChildCount(); i++) {
            View row = results.getChildAt(i);
            TextView address = row.findViewById(R.id.easy_map_search_item_address);
            rows.add(((TextView) row.findViewById(R.id.easy_map_search_item_name)).getText()
                    + (address.getVisibility() == View.VISIBLE ? " | " + address.getText() : ""));
        }
        return rows;
    }

    private void tapResult(String name) throws Exception {
        ViewGroup results = activity.findViewById(R.id.easy_map_results);
        for (int i = 0; i < results.getChildCount(); i++) {
            View row = results.getChildAt(i);
            if (((TextView) row.findViewById(R.id.easy_map_search_item_name)).getText().toString().equals(name)) {
                row.performClick();
                final int before = StubServer.received().size();
                waitFor(() -> activity.findViewById(R.id.easy_map_results).getVisibility() != View.VISIBLE);
                return;
            }
        }
        throw new AssertionError("no result " + name);
    }

    private static List<String> names(GoogleMap map, EasyMapActivity activity) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < activity.mapItems.size(); i++) {
            names.add(activity.mapItems.valueAt(i).get("name"));
        }
        return names;
    }

    @Test
    public void pointsOfTheChosenMapAreShownWithMyPositionMapTypeAndTraffic() {
        MyPreferencesManager prefs = new MyPreferencesManager(app);
        prefs.saveIntPreferences("map_type_online", 1);
        prefs.saveIntPreferences("map_is_traffic_on", 1);
        setMyPosition(52.0, 12.0);

        start(mapIntent("1"));

        GoogleMap map = map();
        assertEquals(3, map.getMarkers().size());
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        assertTrue(map.isTrafficEnabled());
        assertTrue(map.isMyLocationEnabled());
        assertEquals(52.0, map.getCameraPosition().target.latitude, 0.01);
        assertEquals(12.0, map.getCameraPosition().target.longitude, 0.01);
    }
}
