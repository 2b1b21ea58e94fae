// Stand-in for Google Analytics v3 (libGoogleAnalyticsServices, not served by Maven Central):
// MapBuilder, which builds the parameter map of a hit.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

    private final Map<String, String> map = new HashMap<String, String>();

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder();
        builder.set("&t", "event");
        builder.set("&ec", category);
        builder.set("&ea", action);
        builder.set("&el", label);
        builder.set("&ev", value == null ? null : value.toString());
        return builder;
    }

    private MapBuilder set(String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(map);
    }
}
