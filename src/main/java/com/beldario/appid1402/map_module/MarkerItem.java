package com.beldario.appid1402.map_module;

import java.util.HashMap;

/**
 * Marker with its distance and pinned flag, ordered for the marker list.
 */
public class MarkerItem implements Comparable {

    public HashMap<String, String> info;
    /**
     * Static, so changing it affects every comparison in the process.
     */
    public static int sortMode = 0;
    final String tag = "MarkersSorted";
    public float distance = 0;
    private boolean pinned = false;

    public MarkerItem(HashMap<String, String> info, float distance, boolean pinned) {
        this.info = info;
        this.distance = distance;
        this.pinned = pinned;
    }

    // Pinned items compare greater than unpinned ones; among items of the same kind, sort mode 1
    // orders by name, otherwise by distance
    @Override
    public int compareTo(Object o) {
        MarkerItem other = (MarkerItem) o;
        if (pinned != other.pinned) {
            return pinned ? 1 : -1;
        } else {
            if (sortMode == 1) {
                if (other.info.get("name") != null && info.get("name") != null) {
                    // Arguments are reversed, so names sort descending under the usual ascending
                    // sort.
                    return other.info.get("name").compareToIgnoreCase(info.get("name"));
                }

            }
            // Also reversed: larger distances come first; used as well when either name is null.
            return Float.compare(other.distance, this.distance);
        }
    }
}
