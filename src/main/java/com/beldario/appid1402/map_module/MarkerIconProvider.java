/*
 * Chooses the marker image for a map point from its string flags and returns it as either a
 * decoded Bitmap or a Drawable. Both forms go through iconId, so they agree for the same point.
 * The activity is used only for its resources.
 */
package com.beldario.appid1402.map_module;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.beldario.appid1402.R;

import java.util.HashMap;

/**
 * The icon of a point on the maps: one for the user's own points, one for favourites, one for
 * the guide's points.
 */
public class MarkerIconProvider {

    Activity activity;

    public MarkerIconProvider(Activity activity) {
        this.activity = activity;
    }

    /**
     * Own points win over favourites, so a point with both "user_point" and "favorite" set to "1"
     * gets the own-point icon. Any other value, including a missing key, falls through to the next
     * check and finally to the plain icon.
     */
    int iconId(HashMap<String, String> point) {
        if ("1".equals(point.get("user_point"))) {
            return R.drawable.marker_user_point;
        }
        if ("1".equals(point.get("favorite"))) {
            return R.drawable.marker_favorite;
        }
        return R.drawable.marker_point;
    }

    public Bitmap createMarkerBitmap(HashMap<String, String> point) {
        return BitmapFactory.decodeResource(activity.getResources(), iconId(point));
    }

    public Drawable getMarkerDrawable(HashMap<String, String> point) {
        return activity.getResources().getDrawable(iconId(point));
    }

    public Drawable getIcon(HashMap<String, String> point) {
        return getMarkerDrawable(point);
    }
}
