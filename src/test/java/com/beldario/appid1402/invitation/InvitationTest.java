package com.beldario.appid1402.invitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1402.MainActivity;
import com.beldario.appid1402.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.beldario.appid1402.database.InvitationTable;
import com.beldario.appid1402.database.MainMenu;
import com.beldario.appid1402.helper.IntentChooser;
import com.beldario.appid1402.map_module.contact_page.ContactPageActivity;
import com.beldario.appid1402.map_module.easymap.EasyMapActivity;
import com.beldario.appid1402.notifications.AlarmHelper;
import com.beldario.appid1402.notifications.AlarmReceiver;
import com.beldario.appid1402.preferences.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Invitations: the categories screen, the daily alarm, the fetch and its notification, the list. */
@RunWith(RobolectricTestRunner.class)
public class InvitationTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        MainMenu menu = new MainMenu(app, "main.sqlite");
        menu.copyDatabaseFromAsset();
        menu.closeDatabase();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void choose(String... categories) {
        SharedPreferences.Editor editor = prefs.edit().putBoolean("is_invitation_set", true).putBoolean("invitation_switch", true);
        for (String category : categories) {
            editor.putBoolean("invitation_" + category, true);
        }
        editor.commit();
    }

    private SparseArray<HashMap<String, String>> storedInvitations() {
        InvitationTable table = new InvitationTable(app);
        SparseArray<HashMap<String, String>> rows = table.isTableExistsWithoutCreating()
                ? table.select(table.ALL_COLUMNS) : new SparseArray<HashMap<String, String>>();
        table.closeDatabase();
        return rows;
    }

    private void insertOldOffer() {
        ContentValues old = new ContentValues();
        for (String column : new String[] {"text", "server_id", "pic_url", "phone", "name", "latitude", "longitude", "map_id"}) {
            old.put(column, "old");
        }
        InvitationTable table = new InvitationTable(app);
        table.createTableIfNotExists();
        table.insert(old);
        table.closeDatabase();
    }

    /** Starts the service as AlarmReceiver does and waits until its onHandleIntent is over. */
    private void runService() throws InterruptedException {
        final InvitationService service = Robolectric.buildService(InvitationService.class,
                new Intent(app, InvitationService.class)).create().startCommand(0, 1).get();
        idleUntil(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void nextSavesTheCategoriesSchedulesTheDailyAlarmAndOpensTheStartMap() {
        Intent fromStart = new Intent(app, NotificationSettingsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        NotificationSettingsActivity activity = Robolectric.buildActivity(NotificationSettingsActivity.class, fromStart).setup().get();
        activity.findViewById(R.id.invitation_cars).performClick();
        activity.findViewById(R.id.invitation_medicine).performClick();
        activity.findViewById(R.id.invitation_next_button).performClick();

        assertTrue(prefs.getBoolean("is_invitation_set", false));
        assertFalse(prefs.getBoolean("invitation_cars", true));
        assertFalse(prefs.getBoolean("invitation_medicine", true));
        assertTrue(prefs.getBoolean("invitation_food", false));
        assertTrue(prefs.getBoolean("invitation_switch", false));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmHelper.alarmAction, fired.getAction());
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(16, when.get(Calendar.HOUR_OF_DAY));
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());

        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(EasyMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("online_map", map.getStringExtra("map_trigger"));
        assertTrue(activity.isFinishing());

        NotificationSettingsActivity again = Robolectric.buildActivity(NotificationSettingsActivity.class, fromStart).create().get();
        assertEquals(EasyMapActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        SettingsActivity settingsScreen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settingsScreen.findViewById(R.id.settings_notifications).performClick();
        Intent fromSettings = shadowOf(settingsScreen).getNextStartedActivity();
        NotificationSettingsActivity settings = Robolectric.buildActivity(NotificationSettingsActivity.class, fromSettings).setup().get();
        assertFalse(((CheckBox) settings.findViewById(R.id.invitation_cars)).isChecked());
        assertTrue(((CheckBox) settings.findViewById(R.id.invitation_food)).isChecked());
        ((ViewGroup) settings.findViewById(R.id.invitation_for_switch)).getChildAt(0).performClick();
        assertEquals(View.GONE, settings.findViewById(R.id.invitation_notification_checkboxes).getVisibility());
        settings.findViewById(R.id.invitation_next_button).performClick();
        assertFalse(prefs.getBoolean("invitation_switch", true));
    }

    @Test
    public void theAlarmAndBootScheduleTheNextDayAndStartTheInvitationService() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (String action : new String[] {AlarmHelper.alarmAction, Intent.ACTION_BOOT_COMPLETED}) {
            app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadowOf(app).getNextStartedService();
            assertEquals(action, InvitationService.class.getName(), service.getComponent().getClassName());
            assertEquals(AlarmHelper.alarmAction, shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getAction());
        }
    }

    @Test
    public void theServiceStoresTheChosenCategoriesInvitationsAndNotifies() throws Exception {
        choose("events", "food");
        insertOldOffer();

        runService();
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        idleUntil(() -> shadowOf(notifications).size() > 0);

        StubServer.Request request = StubServer.last("api.invitations.example", "/api.php");
        assertEquals("1402", request.param("appId"));
        assertEquals("en", request.param("lang"));
        SparseArray<HashMap<String, String>> rows = storedInvitations();
        assertEquals(3, rows.size());
        assertEquals("Town Hall", rows.get(0).get("name"));
        assertEquals("Two cakes for the price of one", rows.get(1).get("text"));
        assertEquals("202", rows.get(2).get("server_id"));

        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.new_promotion), shadowOf(notification).getContentTitle().toString());
        assertEquals(app.getString(R.string.events) + " " + app.getString(R.string.food_and_drinks) + " ", shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(InvitationMapActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void withNoCategoryTheSwitchOffOrTheServerDownTheStoredOffersStayAndNobodyIsNotified() throws Exception {
        insertOldOffer();
        StubServer.Request before = StubServer.last("api.invitations.example", "/");
        choose();
        runService();
        choose("food");
        prefs.edit().putBoolean("invitation_switch", false).commit();
        runService();
        assertTrue(before == StubServer.last("api.invitations.example", "/"));

        prefs.edit().putBoolean("invitation_switch", true).commit();
        StubServer.setDown("api.invitations.example", true);
        try {
            runService();
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            StubServer.setDown("api.invitations.example", false);
        }
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertEquals(1, storedInvitations().size());
        assertEquals("old", storedInvitations().get(0).get("name"));
    }

    @Test
    public void invitationListShowsTheStoredOffersAndATapOpensThePlacePage() throws Exception {
        choose("events", "food", "tourism");
        runService();
        idleUntil(() -> storedInvitations().size() == 4);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        new IntentChooser(home, "invitation", "", "Invitations");
        Intent intent = shadowOf(home).getNextStartedActivity();
        InvitationMapActivity activity = Robolectric.buildActivity(InvitationMapActivity.class, intent).setup().get();
        boolean refreshed = false;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            refreshed |= started.getComponent() != null && started.getComponent().getClassName().equals(InvitationService.class.getName())
                    && started.getBooleanExtra("from_activity", false);
        }
        assertTrue(refreshed);
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap map = ((MapView) activity.findViewById(R.id.map_fragment_mymap)).getMap();
        assertEquals(4, map.getMarkers().size());

        activity.findViewById(R.id.base_map_tab_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = activity.listView;
        assertEquals(4, list.getAdapter().getCount());
        View cafe = null;
        for (int i = 0; i < 4; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.invitation_adapter_name)).getText().toString().equals("Cafe Linde")) {
                cafe = row;
            }
        }
        assertEquals("Two cakes for the price of one", ((TextView) cafe.findViewById(R.id.invitation_adapter_text)).getText().toString());
        assertEquals("Food and drink", ((TextView) cafe.findViewById(R.id.invitation_adapter_type)).getText().toString());
        cafe.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("201", page.getStringExtra("server_id"));
        assertEquals("Cafe Linde", page.getStringExtra("title"));
        ContactPageActivity place = Robolectric.buildActivity(ContactPageActivity.class, page).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cafe Linde", ((TextView) place.findViewById(R.id.contact_page_title)).getText().toString());
    }
}
