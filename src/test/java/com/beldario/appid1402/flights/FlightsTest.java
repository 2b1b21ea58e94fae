package com.beldario.appid1402.flights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.beldario.appid1402.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FlightsTest {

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
    }

    @Test
    public void originIsPresetFromTheUsersIp() throws Exception {
        FlightsSearchActivity search = openSearch();
        assertEquals(3, search.originSpinner.getAdapter().getCount());
        assertEquals("Lindenfeld", search.originSpinner.getAdapter().getItem(0));
        assertEquals("Northburg", search.originSpinner.getSelectedItem()); // the stand-in places 127.* there
    }

    @Test
    public void aSearchListsTheProposalsWithAirlineNames() throws Exception {
        FlightsResultActivity result = searchTo(openSearch(), 0); // Northburg -> Lindenfeld
        assertEquals(1, rows(result).getAdapter().getCount());
        assertEquals("Northwind Air  3800 rub", rows(result).getAdapter().getItem(0));
        StubServer.Request request = null;
        for (StubServer.Request r : StubServer.received()) {
            request = r.method.equals("POST") && r.path.equals("/v1/flight_search") ? r : request;
        }
        assertTrue(request.body, request.body.contains("\"origin\":\"NBG\"") && request.body.contains("\"destination\":\"LDF\""));
    }

    @Test
    public void aSearchWithoutProposalsSaysSo() throws Exception {
        FlightsSearchActivity search = openSearch();
        search.originSpinner.setSelection(2); // Southhaven: no flights
        FlightsResultActivity result = searchTo(search, 0);
        assertEquals(1, rows(result).getAdapter().getCount());
        assertEquals(app.getString(R.string.flights_nothing_found), rows(result).getAdapter().getItem(0));
    }

    FlightsSearchActivity openSearch() throws Exception {
        // as IntentChooser opens the "flights" menu type
        FlightsSearchActivity search = Robolectric.buildActivity(FlightsSearchActivity.class,
                new Intent(app, FlightsSearchActivity.class).putExtra("title", "Flights")).setup().get();
        waitUntil(() -> search.originSpinner.getSelectedItemPosition() == 1);
        return search;
    }

    FlightsResultActivity searchTo(FlightsSearchActivity search, int destination) throws Exception {
        search.destinationSpinner.setSelection(destination);
        search.findViewById(R.id.flights_search_button).performClick();
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(search).getNextStartedActivity()) != null);
        assertEquals(FlightsResultActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(next[0].getStringExtra("user_ip").startsWith("127."));
        FlightsResultActivity result = Robolectric.buildActivity(FlightsResultActivity.class, next[0]).setup().get();
        waitUntil(() -> rows(result).getAdapter() != null);
        return result;
    }

    static ListView rows(FlightsResultActivity result) {
        return (ListView) result.findViewById(R.id.flights_result_listview);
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
