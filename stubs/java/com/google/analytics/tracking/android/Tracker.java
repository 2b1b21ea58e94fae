// Stand-in for Google Analytics v3 (libGoogleAnalyticsServices, not served by Maven Central):
// Tracker. Sends nothing over the network; each hit is logged and kept in a list.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private static final String TAG = "GAv3";
    private static final List<Map<String, String>> HITS =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>();
        if (params != null) {
            hit.putAll(params);
        }
        if (trackingId != null) {
            hit.put("&tid", trackingId);
        }
        HITS.add(hit);
        Log.d(TAG, "hit " + hit);
    }

    /** The hits sent so far by every tracker, oldest first. */
    public static List<Map<String, String>> getSentHits() {
        synchronized (HITS) {
            return new ArrayList<Map<String, String>>(HITS);
        }
    }

    public static void clearSentHits() {
        HITS.clear();
    }
}
