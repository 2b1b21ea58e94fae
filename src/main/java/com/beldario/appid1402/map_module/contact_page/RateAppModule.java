/*
 * Shows a rate-the-app dialog after a review, guarded by a stored integer preference: 0 means ask,
 * and pressing yes stores 1 so the dialog does not come back. setParams has to run before
 * activate, since markerSource otherwise stays 0 and nothing is shown. Each display and each yes
 * click is sent to analytics with the server id as the label.
 */
package com.beldario.appid1402.map_module.contact_page;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1402.R;
import com.beldario.appid1402.helper.MyPreferencesManager;

/**
 * Asks the user to rate the app after a review of a place was sent, unless the app was rated
 * already. Own points (markerSource 0) do not ask.
 */
public class RateAppModule extends AppiaModule {

    int markerSource;
    String serverId;
    String name;

    public RateAppModule(Activity activity) {
        super(activity);
    }

    public void setParams(int markerSource, String serverId, String name) {
        this.markerSource = markerSource;
        this.serverId = serverId;
        this.name = name;
    }

    @Override
    public void activate() {
        final MyPreferencesManager preferences = new MyPreferencesManager(activity);
        // Also stops when the activity is finishing, because a dialog shown on it could have no
        // window. Any stored value other than 0 means the question was already answered with yes.
        if (markerSource == 0 || activity.isFinishing()
                || preferences.loadIntPreferences("is_need_ask_rate_app") != 0) {
            return;
        }
        final EasyTracker tracker = EasyTracker.getInstance(activity);
        tracker.send(MapBuilder.createEvent("rate it", "show after review", serverId, null).build());

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.rate_app_after_review, name));
        builder.setPositiveButton(activity.getString(R.string.rate_app_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                tracker.send(MapBuilder.createEvent("rate it", "ok click", serverId, null).build());
                preferences.saveIntPreferences("is_need_ask_rate_app", 1);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
                try {
                    activity.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, "Sorry, you haven't Google Play!", Toast.LENGTH_LONG).show();
                }
            }
        });
        // "No" only closes the dialog and stores nothing, so the question comes again after the
        // next review.
        builder.setNegativeButton(activity.getString(R.string.rate_app_no), null);
        builder.show();
    }
}
