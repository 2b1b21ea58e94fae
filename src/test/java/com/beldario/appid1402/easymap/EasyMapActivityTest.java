package com.beldario.appid1402.easymap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.beldario.appid1402.database.LeftMenu;
import com.beldario.appid1402.map_module.easymap.EasyMapActivity;
import com.beldario.appid1402.network.address_search.AddressBingSearchService;
import com.beldario.appid1402.network.address_search.AddressYandexSearchService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EasyMapActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        LeftMenu menu = new LeftMenu(RuntimeEnvironment.getApplication(), "main.sqlite");
        menu.copyDatabaseFromAsset();
        menu.closeDatabase();
        bindSpiceService(AddressYandexSearchService.class);
        bindSpiceService(AddressBingSearchService.class);
    }

    /** The host's part of bindService: the RoboSpice service the SpiceManager binds to. */
    private static void bindSpiceService(Class<? extends Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        Service service = Robolectric.setupService(type);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), service.onBind(new Intent(app, type)));
    }

    private EasyMapActivity start(Intent intent) {
        EasyMapActivity activity = Robolectric.buildActivity(EasyMapActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void pointsOfTheChosenMapAreShown() {
        EasyMapActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), EasyMapActivity.class).putExtra("url", "1"));
        assertNotNull(activity.onlineMapFragment);
        assertEquals(3, activity.mapItems.size());
    }
}
