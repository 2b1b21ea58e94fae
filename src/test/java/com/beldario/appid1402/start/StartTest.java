/*
 * Drives StartActivity's startup under Robolectric against the stub server and DownloadHost. The
 * path runs from the dialog offering the database to a download finished by
 * DownloadHost.completeAll, a CopyDatabaseService run by hand, a restart and the notification
 * settings screen. Background work advances only through idle, which drains the main looper and
 * sleeps; the wait helpers poll it for up to about ten seconds. Failure cases mark the backend
 * down with StubServer.setDown inside try/finally so later tests see it up again.
 */
package com.beldario.appid1402.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.beldario.appid1402.DownloadHost;
import com.beldario.appid1402.R;
import com.beldario.appid1402.database.MainMenu;
import com.beldario.appid1402.helper.ColorsManager;
import com.beldario.appid1402.helper.MyPreferencesManager;
import com.beldario.appid1402.invitation.NotificationSettingsActivity;
import com.beldario.appid1402.map_module.easymap.EasyMapActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    Application app;
    MyPreferencesManager prefs;

    @Before
    public void setUp() throws Exception {
        // Both must be ready before any activity is built, since StartActivity makes network calls
        // during setup.
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        prefs = new MyPreferencesManager(app);
        DownloadHost.install(app);
    }

    @Test
    public void firstStartSavesTheConfigDownloadsTheDatabaseAndReachesTheMap() throws Exception {
        firstStart();

        assertEquals("52.0", prefs.loadStringPreferences("latitude_center"));
        assertEquals("Photo: Lindenfeld town archive", prefs.loadStringPreferences("banner_author"));
        assertEquals(1, prefs.loadIntPreferences("showCart"));
        assertEquals(0xFF21618C, new ColorsManager(app).getTitleColor());
        // Only the stored hash's length is checked, as its value depends on the served file.
        assertEquals(32, prefs.loadStringPreferences("sqlite_hash_1402").length());
        assertEquals(0, prefs.loadIntPreferences("is_db_need_update"));
        // The file the download left on external storage must match, byte for byte, the database
        // the copy service installed.
        byte[] downloaded = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "mobotex/main.sqlite").toPath());
        assertArrayEquals(downloaded, Files.readAllBytes(app.getDatabasePath("main.sqlite").toPath()));
        assertTrue(prefs.loadBooleanPreferences("is_invitation_set"));

        // The next button pressed at the end of firstStart started the map with the online_map
        // trigger.
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(EasyMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("online_map", map.getStringExtra("map_trigger"));
    }

    @Test
    public void withoutTheServerTheBundledDatabaseIsInstalledAndTheAppGoesOn() throws Exception {
        // The host is down before the activity exists, so the startup's first request already
        // fails.
        StubServer.setDown("api.backend.example", true);
        try {
            Robolectric.buildActivity(StartActivity.class).setup();
            Intent next = waitForNextActivity();
            assertEquals(NotificationSettingsActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            StubServer.setDown("api.backend.example", false);
        }
        MainMenu menu = new MainMenu(app, "main.sqlite");
        // A row in the installed database shows the bundled copy was put in place.
        assertTrue(menu.select(new String[] {"id"}).size() > 0);
        menu.closeDatabase();
        assertEquals("", prefs.loadStringPreferences("sqlite_hash_1402"));
        // No request was ever enqueued with the DownloadManager.
        assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void whenTheDownloadFailsTheBundledDatabaseIsInstalledAndTheAppGoesOn() throws Exception {
        Robolectric.buildActivity(StartActivity.class).setup();
        // Accepting the offered database enqueues its download; idle(0) then runs the work the
        // click posted.
        waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // The backend goes down only after the download was queued, so completing it fails.
        StubServer.setDown("api.backend.example", true);
        try {
            assertEquals(1, DownloadHost.completeAll(app));
        } finally {
            StubServer.setDown("api.backend.example", false);
        }
        Intent next = waitForNextActivity();
        assertEquals(NotificationSettingsActivity.class.getName(), next.getComponent().getClassName());
        // A failed download starts no copy service.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("", prefs.loadStringPreferences("sqlite_hash_1402"));
        MainMenu menu = new MainMenu(app, "main.sqlite");
        assertTrue(menu.select(new String[] {"id"}).size() > 0);
        menu.closeDatabase();
    }

    @Test
    public void aSecondStartWithTheSameHashDownloadsNothing() throws Exception {
        firstStart();
        // Drops what the first start left queued, so the checks below see only the second start.
        shadowOf(app).clearNextStartedActivities();
        ShadowAlertDialog.reset();

        Robolectric.buildActivity(StartActivity.class).setup();
        Intent next = waitForNextActivity();
        assertEquals(NotificationSettingsActivity.class.getName(), next.getComponent().getClassName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The single request is the first start's; the second start enqueued none.
        assertEquals(1, shadowOf((DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE)).getRequestCount());
        // later starts pass the notification settings straight on to the map
        Robolectric.buildActivity(NotificationSettingsActivity.class, next).create();
        assertEquals(EasyMapActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void whileTheDatabaseSizeIsUnknownTheProgressShowsZero() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // bytes arrive while the total is still unknown (-1), e.g. a body sent without its length
        DownloadManager manager = (DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE);
        // Finds the queued database request by the id stored under download_helper_enqueue_db and
        // reports 4096 bytes while its total stays unset.
        shadowOf(shadowOf(manager).getRequest(prefs.loadLongPreferences("download_helper_enqueue_db"))).setBytesSoFar(4096);
        TextView progress = (TextView) start.findViewById(R.id.start_progressBarDb_int);
        // Polls up to 60 times, about three seconds, until the progress text is first filled in.
        for (int i = 0; i < 60 && progress.getText().length() == 0; i++) {
            idle(50);
        }
        assertEquals("0%", progress.getText().toString());
    }

    /** Start to map on a clean device: accept the new database, let it download, choose the notifications. */
    private void firstStart() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // Exactly one download was pending, and completeAll finishes it.
        assertEquals(1, DownloadHost.completeAll(app));
        idle(0);
        assertNotNull(StubServer.last("api.backend.example", "/files/en/main.sqlite"));
        // Finishing the download starts CopyDatabaseService; its intent is taken from the shadow
        // application's queue.
        Intent copy = shadowOf(app).getNextStartedService();
        assertEquals(CopyDatabaseService.class.getName(), copy.getComponent().getClassName());
        // handleIntent runs the service's work on this thread, so the copy is done when it
        // returns.
        Robolectric.buildIntentService(CopyDatabaseService.class, copy).create().handleIntent();
        // After copying, the service starts StartActivity again.
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());
        // the first screen's timer may still launch it, after its receiver has unregistered itself
        start.launchMainActivity();
        shadowOf(app).clearNextStartedActivities();

        Robolectric.buildActivity(StartActivity.class, restart).setup();
        Intent settings = waitForNextActivity();
        NotificationSettingsActivity screen = Robolectric.buildActivity(NotificationSettingsActivity.class, settings).setup().get();
        // The next button ends the first start; tests read the map launch it makes from the queue.
        screen.findViewById(R.id.invitation_next_button).performClick();
    }

    private static AlertDialog waitForDialog() throws InterruptedException {
        // Up to 200 tries of 50 ms; gives null if no dialog appeared, and the caller then fails on
        // it.
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            idle(50);
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private Intent waitForNextActivity() throws InterruptedException {
        // Idles before each look, so work posted by the previous step can start the activity; null
        // after about ten seconds.
        for (int i = 0; i < 200; i++) {
            idle(50);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    /**
     * Runs the tasks queued on the main looper, then sleeps so background threads can progress;
     * idle(0) only drains the looper.
     */
    private static void idle(long sleep) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(sleep);
    }
}
