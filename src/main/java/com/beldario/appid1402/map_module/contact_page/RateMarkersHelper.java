package com.beldario.appid1402.map_module.contact_page;

import android.content.ContentValues;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1402.database.MarkersTable;
import com.beldario.appid1402.helper.MyPreferencesManager;
import com.beldario.appid1402.helper.MyTaskPost;
import com.beldario.appid1402.helper.Settings;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * One vote for a place: kept in the preference "contact_page_fragment_is_rated" + serverId
 * (1 good, -1 bad), counted on the page and in the main database, and sent to the server.
 */
public class RateMarkersHelper {

    final ContactPageActivity activity;
    final String serverId;
    final int ratingType;
    final TextView goodText;
    final TextView badText;

    public RateMarkersHelper(ContactPageActivity activity, String serverId, int ratingType,
                             TextView goodText, TextView badText) {
        this.activity = activity;
        this.serverId = serverId;
        this.ratingType = ratingType;
        this.goodText = goodText;
        this.badText = badText;
    }

    public void plusRating() {
        MyPreferencesManager preferences = new MyPreferencesManager(activity);
        String ratedKey = "contact_page_fragment_is_rated" + serverId;
        if (preferences.loadIntPreferences(ratedKey) != 0) {
            Toast.makeText(activity, "You have already rated this point.", Toast.LENGTH_LONG).show();
            return;
        }
        boolean good = ratingType == RatingTypes.MARKER_TYPE_GOOD;
        activity.easyTracker.send(MapBuilder.createEvent("contact page", "rating",
                good ? "add good" : "add bad", null).build());
        preferences.saveIntPreferences(ratedKey, ratingType);

        TextView ratingText = good ? goodText : badText;
        String column = good ? "ratingPlus" : "ratingMinus";
        // "-" and an empty text count as 0
        int rating = 0;
        try {
            rating = Integer.parseInt(ratingText.getText().toString().trim());
        } catch (NumberFormatException e) {
            rating = 0;
        }
        rating++;
        ratingText.setText(String.valueOf(rating));

        for (ContactPageActivity.Marker marker : activity.markers) {
            if (serverId != null && serverId.equals(marker.properties.get("server_id"))) {
                marker.properties.put(column, String.valueOf(rating));
            }
        }
        if (activity.markerSource > 1) {
            MarkersTable table = new MarkersTable(activity, activity.mainDbFileName);
            ContentValues values = new ContentValues();
            values.put(column, rating);
            table.update(values, "server_id=?", new String[]{serverId});
            table.closeDatabase();
        }

        if (serverId != null && !serverId.equals("")) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("type", "rating"));
            nameValuePairs.add(new BasicNameValuePair("add", String.valueOf(ratingType)));
            nameValuePairs.add(new BasicNameValuePair("server_id", serverId));
            new MyTaskPost(activity, "add_rating_to_object", nameValuePairs, null)
                    .execute(Settings.POST_URL);
        }
    }
}
