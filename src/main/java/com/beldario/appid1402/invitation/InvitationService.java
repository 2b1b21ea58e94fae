/*
 * Refreshes the locally stored invitations from a server and may notify the user about them.
 * onHandleIntent reads the app id, the master switch and eleven category flags from preferences
 * into fields. Only when the switch and at least one category are on does it start an AsyncTask
 * that downloads JSON with OkHttp. In onPostExecute the text is parsed with json-simple, and
 * processInvitations collects the arrays of the enabled categories and replaces every row of
 * InvitationTable. Unless the intent came from the activity, it then posts one notification naming
 * the categories that yielded entries. The fields set in onHandleIntent must hold until that
 * callback reads them.
 */
package com.beldario.appid1402.invitation;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.beldario.appid1402.R;
import com.beldario.appid1402.database.InvitationTable;
import com.beldario.appid1402.helper.MyPreferencesManager;
import com.beldario.appid1402.helper.Settings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.simple.JSONObject;

public class InvitationService extends IntentService {

    final String logTag = "InvitationService";
    String appId;
    /**
     * Written by onHandleIntent from the invitation_* preference keys that
     * NotificationSettingsActivity saves. Read later by processInvitations to decide which JSON
     * arrays to take.
     */
    boolean showCars, showEvents, showMedicine, showTravels, showFinance, showAnimals, showCinema, showTourism, showClothes, showFood, showBeauty;
    /**
     * A fixed request code combined with FLAG_CANCEL_CURRENT means each notification's
     * PendingIntent replaces the previous one.
     */
    final int pendingIntentRequestCode = 261334;
    /**
     * One fixed id, so a new notification replaces any earlier invitation notification instead of
     * stacking.
     */
    final int notificationId = 46411;
    /**
     * True when the starting intent carried from_activity=true. It suppresses the notification.
     */
    boolean fromActivity = false;

    public InvitationService() {
        super("InvitationService");
    }

    /**
     * Appends one ContentValues per non-null element of a JSON array to the given list and returns
     * that list. Up to eight keys are copied as strings, and absent keys are simply left out. For
     * example, {"name":"A","latitude":1.5} gives name="A" and latitude="1.5". A JSON integer such
     * as 7 arrives as a Long and is stored as "7". The argument must be a JSONArray, or the cast
     * throws.
     */
    @SuppressWarnings("unchecked")
    private ArrayList<ContentValues> parseInvitations(Object _invitations, ArrayList<ContentValues> invitations) {
        if (_invitations == null) {
            // A null array yields null instead of the list. Every caller in processInvitations
            // checks for null first, so the list is never lost.
            invitations = null;
        } else {
            org.json.simple.JSONArray jinvitations = (org.json.simple.JSONArray) _invitations;
            for (int i = 0; i < jinvitations.size(); i++) {
                Object _invitation = jinvitations.get(i);
                if (_invitation != null) {
                    ContentValues invitationValues = new ContentValues();
                    JSONObject jinvitation = (JSONObject) _invitation;
                    Object _value = jinvitation.get("text");
                    if (_value != null) {
                        invitationValues.put("text", _value.toString());
                    }
                    _value = jinvitation.get("server_id");
                    if (_value != null) {
                        invitationValues.put("server_id", _value.toString());
                    }
                    _value = jinvitation.get("pic_url");
                    if (_value != null) {
                        invitationValues.put("pic_url", _value.toString());
                    }
                    _value = jinvitation.get("phone");
                    if (_value != null) {
                        invitationValues.put("phone", _value.toString());
                    }
                    _value = jinvitation.get("name");
                    if (_value != null) {
                        invitationValues.put("name", _value.toString());
                    }
                    _value = jinvitation.get("latitude");
                    if (_value != null) {
                        invitationValues.put("latitude", _value.toString());
                    }
                    _value = jinvitation.get("longitude");
                    if (_value != null) {
                        invitationValues.put("longitude", _value.toString());
                    }
                    _value = jinvitation.get("map_id");
                    if (_value != null) {
                        invitationValues.put("map_id", _value.toString());
                    }
                    // An element with none of the keys still adds an empty ContentValues, which
                    // counts toward the size checks.
                    invitations.add(invitationValues);
                }
            }
        }
        return invitations;
    }

    /**
     * Walks the enabled categories in a fixed order, from cars to beauty. For each one it sends an
     * analytics event, parses that category's array if present, and appends the category's label
     * plus a space to the notification text only when the list grew. For example, cars adding 2
     * rows and events adding none gives the cars label alone. The top-level JSON must be an
     * object, or the cast throws.
     */
    private void processInvitations(Object json) {
        if (json != null) {
            ArrayList<ContentValues> invitations = new ArrayList<>();
            // Every enabled category sends its event, even when the response has no array for it.
            Tracker tracker = GoogleAnalytics.getInstance(this)
                    .getTracker("UA-XXXXXXXX-X");
            String notificationTitle = "";
            JSONObject invitationsObject = (JSONObject) json;
            Object _invitations;
            int startsize = 0;
            if (showCars) {
                tracker.send(MapBuilder.createEvent("invitation", appId, "cars", null).build());
                _invitations = invitationsObject.get("cars");
                if (_invitations != null) {
                    // The size is taken before parsing, so the comparison below detects whether
                    // this category contributed any rows.
                    startsize = invitations.size();
                    invitations = parseInvitations(_invitations, invitations);
                    if (invitations.size() > startsize) {
                        notificationTitle += getString(R.string.cars) + " ";
                    }
                }
            }
            if (showEvents) {
                tracker.send(MapBuilder.createEvent("invitation", appId, "events", null).build());
                _invitations = invitationsObject.get("events");
                if (_invitations != null) {
                    startsize = invitations.size();
                    invitations = parseInvitations(_invitations, invitations);
                    if (invitations.size() > startsize) {
                        notificationTitle += getString(R.string.events) + " ";
                    }
                }
            }
            if (showMedicine) {
                tracker.send(MapBuilder.createEvent("invitation", appId, "medicine", null).build());
                _invitations = invitationsObject.get("medicine");
                if (_invitations != null) {
                    startsize = invitations.size();
                    invitations = parseInvitations(_invitations, invitations);
                    if (invitations.size() > startsize) {
                        notificationTitle += getString(R.string.medicine) + " ";
                    }
                }
            }
            if (showTravels) {
                tracker.send(MapBuilder.createEvent("invitation", appId, "travels", null).build());
                _invitations = invitationsObject.get("travels");
                if (_invitations != null) {
                    startsize = invitations.size();
                    invitations = parseInvitations(_invitations, invitations);
                    if (invitations.size() > startsize) {
                        notificationTitle += getString(R.string.travels) + " ";
                    }
                }
            }
            if (showFinance) {
                tracker.send(MapBuilder.createEvent("invitation", appId, "finance", null).build());
                _invitations = invitationsObject.get("finance");
                if (_invitations != null) {
                    startsize = invitations.size();
                    invitations = parseInvitations(_invitations, invitations);
                    if (invitations.size() > startsize) {
                        notificationTitle += getString(R.string.finance) + " ";
                    }
                }
            }
            if (showAnimals) {
                tracker.send(MapBuilder.createEvent("invitation", appId, "animals", null).build());
                _invitations = invitationsObject.get("animals");
                if (_invitations != null) {
                    startsize = invitations.size();
                    invitations = parseInvitations(_invitations, invitations);
                    if (invitations.size() > startsize) {
                        notificationTitle += getString(R.string.animals) + " ";
                    }
                }
            }
            if (showCinema) {
                tracker.send(MapBuilder.createEvent("invitation", appId, "cinema", null).build());
                _invitations = invitationsObject.get("cinema");
                if (_invitations != null) {
                    startsize = invitations.size();
                    invitations = parseInvitations(_invitations, invitations);
                    if (invitations.size() > startsize) {
                        notificationTitle += getString(R.string.cinema) + " ";
                    }
                }
            }
            if (showTourism) {
                tracker.send(MapBuilder.createEvent("invitation", appId, "tourism", null).build());
                _invitations = invitationsObject.get("tourism");
                if (_invitations != null) {
                    startsize = invitations.size();
                    invitations = parseInvitations(_invitations, invitations);
                    if (invitations.size() > startsize) {
                        notificationTitle += getString(R.string.tourism_in_the_city) + " ";
                    }
                }
            }
            if (showClothes) {
                tracker.send(MapBuilder.createEvent("invitation", appId, "clothes", null).build());
                _invitations = invitationsObject.get("clothes");
                if (_invitations != null) {
                    startsize = invitations.size();
                    invitations = parseInvitations(_invitations, invitations);
                    if (invitations.size() > startsize) {
                        notificationTitle += getString(R.string.clothes) + " ";
                    }
                }
            }
            if (showFood) {
                tracker.send(MapBuilder.createEvent("invitation", appId, "food", null).build());
                _invitations = invitationsObject.get("food");
                if (_invitations != null) {
                    startsize = invitations.size();
                    invitations = parseInvitations(_invitations, invitations);
                    if (invitations.size() > startsize) {
                        notificationTitle += getString(R.string.food_and_drinks) + " ";
                    }
                }
            }
            if (showBeauty) {
                tracker.send(MapBuilder.createEvent("invitation", appId, "beauty", null).build());
                _invitations = invitationsObject.get("beauty");
                if (_invitations != null) {
                    startsize = invitations.size();
                    invitations = parseInvitations(_invitations, invitations);
                    if (invitations.size() > startsize) {
                        notificationTitle += getString(R.string.beauty_and_healthy) + " ";
                    }
                }
            }
            // The stored invitations are fully replaced by the freshly loaded ones
            InvitationTable table = new InvitationTable(this);
            if (!table.isTableExistsWithoutCreating()) {
                table.createTable();
            }
            // The delete runs even when no invitations were collected, so a response without
            // matching entries empties the table.
            table.delete();
            ContentValues invitationValues;
            for (int i = 0; i < invitations.size(); i++) {
                invitationValues = invitations.get(i);
                if (invitationValues != null) {
                    table.insert(invitationValues);
                }
            }
            table.closeDatabase();
            Log.d(logTag, "fromActivity = " + fromActivity);
            // No notification when nothing was collected, or when the service was started from
            // InvitationMapActivity. Tapping the notification opens InvitationMapActivity.
            if (invitations.size() > 0 && !fromActivity) {
                Intent intent = new Intent(this, InvitationMapActivity.class);
                showNotification(getString(R.string.new_promotion), notificationTitle, intent);
            }
        }
    }

    /**
     * The network call runs in doInBackground, and parsing plus the database writes run in
     * onPostExecute. The fields set by onHandleIntent are read there, after this method has
     * returned.
     */
    private void fetchInvitations(final String url) {
        Log.d(logTag, "Get new invitation by url = " + url);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String json_string = null;
                try {
                    Request request = new Request.Builder().url(url).build();
                    OkHttpClient client = new OkHttpClient();
                    Response response = client.newCall(request).execute();
                    // The body is read before the status is checked. A non-2xx status then
                    // discards it and returns null, as does an IOException.
                    json_string = response.body().string();
                    if (!response.isSuccessful()) {
                        json_string = null;
                    }
                } catch (IOException e) {
                }
                return json_string;
            }

            @Override
            protected void onPostExecute(String json_string) {
                // A null result, whether from a network failure or a bad status, is only logged.
                // The stored table is left untouched.
                if (json_string != null) {
                    Object json = parseJson(json_string);
                    if (json != null) {
                        processInvitations(json);
                    }
                } else {
                    Log.d(logTag, "Network error");
                }
            }
        }.execute();
    }

    // Returns null when the text is not valid JSON
    final Object parseJson(String json_string) {
        Object json = null;
        // A null input also returns null without creating a parser.
        if (json_string != null) {
            org.json.simple.parser.JSONParser parser = new org.json.simple.parser.JSONParser();
            try {
                json = parser.parse(json_string);
            } catch (org.json.simple.parser.ParseException e) {
            }
        }
        return json;
    }

    /**
     * The title starts as the info_error string and is replaced when a non-null title is passed.
     * Auto-cancel removes the notification once it is tapped.
     */
    private void showNotification(String title, String text, Intent intent) {
        PendingIntent pendingIntent = PendingIntent.getActivity(this, pendingIntentRequestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationManager notificationManager = (NotificationManager) getSystemService
                (Context.NOTIFICATION_SERVICE);
        Resources res = this.getResources();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.icon)
                .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.icon))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true).setContentTitle(res.getString(R.string.info_error));
        if (title != null) {
            builder.setContentTitle(title);
        }
        if (text != null) {
            builder.setContentText(text);
        }
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Runs on the IntentService worker thread for each start. Preferences are reloaded every time,
     * so changes made in NotificationSettingsActivity apply on the next run.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(logTag, "Start service");
        final MyPreferencesManager pref = new MyPreferencesManager(this);
        appId = new Settings().getAppId(this);
        String lang = Locale.getDefault().getLanguage();


        // The query carries the device language code, such as "en", and the app id from Settings.
        String qwery = "https://api.invitations.example/api.php?action=invitation&lang=" + lang + "&appId=" + appId;
        showCars = pref.loadBooleanPreferences("invitation_cars");
        showEvents = pref.loadBooleanPreferences("invitation_events");
        showMedicine = pref.loadBooleanPreferences("invitation_medicine");
        showTravels = pref.loadBooleanPreferences("invitation_travels");
        showFinance = pref.loadBooleanPreferences("invitation_finance");
        showAnimals = pref.loadBooleanPreferences("invitation_animals");
        showCinema = pref.loadBooleanPreferences("invitation_cinema");
        showTourism = pref.loadBooleanPreferences("invitation_tourism");
        showClothes = pref.loadBooleanPreferences("invitation_clothes");
        showFood = pref.loadBooleanPreferences("invitation_food");
        showBeauty = pref.loadBooleanPreferences("invitation_beauty");
        boolean isInvSwitch = pref.loadBooleanPreferences("invitation_switch");
        // Intents without the extra count as not coming from the activity, so their results may
        // notify.
        fromActivity = intent.getBooleanExtra("from_activity", false);
        // Fetching requires the master switch and at least one category. Otherwise nothing happens
        // and the table is left unchanged.
        if (isInvSwitch && (showCars || showEvents || showMedicine || showTravels ||
                showFinance || showAnimals || showCinema || showTourism || showClothes ||
                showFood || showBeauty)) {
            fetchInvitations(qwery);
        }
    }

    /**
     * Binding is not supported, and callers only start the service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


}
