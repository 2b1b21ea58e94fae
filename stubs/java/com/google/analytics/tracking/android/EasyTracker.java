// Stand-in for Google Analytics v3 (libGoogleAnalyticsServices, not served by Maven Central):
// EasyTracker, the per-process tracker configured from the string resource "ga_trackingId".
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker extends Tracker {

    private static EasyTracker instance;

    private EasyTracker(String trackingId) {
        super(trackingId);
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker(readTrackingId(context));
        }
        return instance;
    }

    /**
     * Reads only ga_trackingId; the real EasyTracker also loads its other ga_ settings from
     * resources.
     */
    private static String readTrackingId(Context context) {
        if (context == null) {
            return null;
        }
        int id = context.getResources().getIdentifier("ga_trackingId", "string",
                context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    public void activityStart(Activity activity) {
        Log.d("GAv3", "activityStart " + activity.getClass().getName());
    }

    public void activityStop(Activity activity) {
        Log.d("GAv3", "activityStop " + activity.getClass().getName());
    }
}
