/*
 * Drives the config request by hand rather than through the SpiceManager queue. The activity is
 * built with the backend down, and Robolectric creates and binds the RoboSpice service. The
 * service's Retrofit interface is taken by reflection and set on a MainJsonRequest, and the
 * request's Response goes straight to a MainJsonListener.
 */
package com.beldario.appid1402.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.beldario.appid1402.DownloadHost;
import com.beldario.appid1402.helper.MyPreferencesManager;
import com.beldario.appid1402.network.start.MainJsonInterface;
import com.beldario.appid1402.network.start.MainJsonRequest;
import com.beldario.appid1402.network.start.MainJsonService;
import com.octo.android.robospice.retrofit.RetrofitSpiceService;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit.client.Response;
import stubserver.StubServer;

/** The config through the RoboSpice path: Retrofit on FlightsHttpClient, the body read and parsed, the listener's update. */
@RunWith(RobolectricTestRunner.class)
public class MainJsonRoboSpiceTest {

    @Test
    public void theRetrofitConfigReachesTheUpdaterThroughTheListener() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        DownloadHost.install(app);
        StartActivity start;
        // The backend is down only while the activity is set up, so the startup request it makes
        // at creation fails; finally restores the host even if setup throws.
        StubServer.setDown("api.backend.example", true);
        try {
            start = Robolectric.buildActivity(StartActivity.class).setup().get();
        } finally {
            StubServer.setDown("api.backend.example", false);
        }
        MainJsonService service = Robolectric.buildService(MainJsonService.class).create().get();
        // getRetrofitService is not public, so setAccessible is needed; invoked on the created
        // service, it yields the Retrofit proxy for MainJsonInterface.
        Method retrofit = RetrofitSpiceService.class.getDeclaredMethod("getRetrofitService", Class.class);
        retrofit.setAccessible(true);
        // Makes bindService for MainJsonService return this service's binder, so the SpiceManager
        // started next binds to it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainJsonService.class), service.onBind(null));
        start.spiceManager.start(start);
        MainJsonRequest request = new MainJsonRequest("1402");
        request.setService((MainJsonInterface) retrofit.invoke(service, MainJsonInterface.class));

        // Runs on the test thread, outside the SpiceManager queue, so the response is here when it
        // returns.
        Response response = request.loadDataFromNetwork();
        new MainJsonListener(start).onRequestSuccess(response);

        // The stub server recorded the /api.php call on the map service host with the request's
        // app id.
        assertEquals("1402", StubServer.last("api.mt.mapservice.example", "/api.php").param("appId"));
        assertEquals("Photo: Lindenfeld town archive", new MyPreferencesManager(app).loadStringPreferences("banner_author"));
    }
}
