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
import android.support.v4.app.az;
import android.util.Log;

import com.b.a.ad;
import com.b.a.ah;
import com.b.a.aj;
import com.google.b.a.a.ae;
import com.google.b.a.a.ak;
import com.google.b.a.a.au;
import com.beldario.appid1402.R;
import com.beldario.appid1402.database.InvitationTable;
import com.beldario.appid1402.helper.MyPreferencesManager;
import com.beldario.appid1402.helper.Settings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.b.a.c_2;

/**
 * Downloads invitations for the categories enabled in preferences, replaces the stored ones and,
 * unless started from the map screen, notifies the user.
 */
public class InvitationService extends IntentService {

    final String logTag = "InvitationService";
    String appId;
    boolean showCars, showEvents, showMedicine, showTravels, showFinance, showAnimals, showCinema, showTourism, showClothes, showFood, showBeauty;
    final int pendingIntentRequestCode = 261334;
    final int notificationId = 46411;
    boolean fromActivity = false;

    public InvitationService() {
        super("InvitationService");
    }

    @SuppressWarnings("unchecked")
    private ArrayList<ContentValues> parseInvitations(Object _invitations, ArrayList<ContentValues> invitations) {
        if (_invitations == null) {
            invitations = null;
        } else {
            org.b.a.a_2 jinvitations = (org.b.a.a_2) _invitations;
            for (int i = 0; i < jinvitations.size(); i++) {
                Object _invitation = jinvitations.get(i);
                if (_invitation != null) {
                    ContentValues invitationValues = new ContentValues();
                    c_2 jinvitation = (c_2) _invitation;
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
                    invitations.add(invitationValues);
                }
            }
        }
        return invitations;
    }

    /**
     * Each enabled category is tracked, parsed and, only if it added at least one entry, appended
     * to the title. For example, cars adding two entries and events adding none gives the title
     * with just the cars label followed by a space.
     */
    private void processInvitations(Object json) {
        if (json != null) {
            ArrayList<ContentValues> invitations = new ArrayList<>();
            au tracker = ae.a(this)
                    .a("UA-XXXXXXXX-X");
            String notificationTitle = "";
            // The response is expected to be a JSON object keyed by category name, each key
            // holding an array.
            c_2 invitationsObject = (c_2) json;
            Object _invitations;
            int startsize = 0;
            if (showCars) {
                tracker.a(ak.a("invitation", appId, "cars", null).a());
                _invitations = invitationsObject.get("cars");
                if (_invitations != null) {
                    startsize = invitations.size();
                    invitations = parseInvitations(_invitations, invitations);
                    if (invitations.size() > startsize) {
                        notificationTitle += getString(R.string.cars) + " ";
                    }
                }
            }
            if (showEvents) {
                tracker.a(ak.a("invitation", appId, "events", null).a());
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
                tracker.a(ak.a("invitation", appId, "medicine", null).a());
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
                tracker.a(ak.a("invitation", appId, "travels", null).a());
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
                tracker.a(ak.a("invitation", appId, "finance", null).a());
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
                tracker.a(ak.a("invitation", appId, "animals", null).a());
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
                tracker.a(ak.a("invitation", appId, "cinema", null).a());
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
                tracker.a(ak.a("invitation", appId, "tourism", null).a());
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
                tracker.a(ak.a("invitation", appId, "clothes", null).a());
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
                tracker.a(ak.a("invitation", appId, "food", null).a());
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
                tracker.a(ak.a("invitation", appId, "beauty", null).a());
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
            // The old rows are deleted even when nothing was parsed, so an empty response clears
            // the stored invitations.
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
            // The notification is only posted when something was stored and the service was not
            // started by the map screen.
            if (invitations.size() > 0 && !fromActivity) {
                Intent intent = new Intent(this, InvitationMapActivity.class);
                showNotification(getString(R.string.new_promotion), notificationTitle, intent);
            }
        }
    }

    /**
     * The request runs on a background task; parsing, storing and the notification then run in
     * onPostExecute on the main thread.
     */
    private void fetchInvitations(final String url) {
        Log.d(logTag, "Get new invitation by url = " + url);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String json_string = null;
                try {
                    ah request = new ah().a(url).a();
                    ad client = new ad();
                    aj response = client.a(request).a();
                    json_string = response.h().f();
                    // A body from a response that did not succeed is discarded, so only successful
                    // replies are parsed.
                    if (!response.d()) {
                        json_string = null;
                    }
                } catch (IOException e) {
                }
                return json_string;
            }

            @Override
            protected void onPostExecute(String json_string) {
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
        if (json_string != null) {
            org.b.a.a.b_2 parser = new org.b.a.a.b_2();
            try {
                json = parser.a(json_string);
            } catch (org.b.a.a.c_2 e) {
            }
        }
        return json;
    }

    private void showNotification(String title, String text, Intent itnt) {
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code, so
        // the notification always carries the latest intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, pendingIntentRequestCode, itnt, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationManager notificationManager = (NotificationManager) getSystemService
                (Context.NOTIFICATION_SERVICE);
        Resources res = this.getResources();
        az builder = new az(this);
        builder.a(pendingIntent)
                .a(R.drawable.icon)
                .a(BitmapFactory.decodeResource(res, R.drawable.icon))
                .a(System.currentTimeMillis())
                .a(true).a(res.getString(R.string.info_error));
        if (title != null) {
            builder.a(title);
        }
        if (text != null) {
            builder.b(text);
        }
        // A fixed id makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(notificationId, builder.a());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(logTag, "Start service");
        final MyPreferencesManager pref = new MyPreferencesManager(this);
        appId = new Settings().getAppId(this);
        String lang = Locale.getDefault().getLanguage();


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
        fromActivity = intent.getBooleanExtra("from_activity", false);
        // Nothing is fetched unless the master switch is on and at least one category is enabled.
        if (isInvSwitch && (showCars || showEvents || showMedicine || showTravels ||
                showFinance || showAnimals || showCinema || showTourism || showClothes ||
                showFood || showBeauty)) {
            fetchInvitations(qwery);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


}
