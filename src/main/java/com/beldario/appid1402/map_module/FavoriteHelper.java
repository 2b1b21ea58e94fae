package com.beldario.appid1402.map_module;

import android.content.ContentValues;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.beldario.appid1402.R;
import com.beldario.appid1402.database.UserTable;
import com.google.android.gms.maps.GoogleMap;

import java.util.HashMap;

/**
 * The user's favourite points: rows of the user database's markers table with favorite = 1.
 * A favourite button shows the state of its point and toggles it.
 */
public class FavoriteHelper {

    Context context;

    public FavoriteHelper(Context context) {
        this.context = context;
    }

    public int countAll() {
        UserTable db = new UserTable(context);
        int count = db.select(new String[]{"id"}, "favorite=?", new String[]{"1"}).size();
        db.closeDatabase();
        return count;
    }

    public int countByServerId(String serverId) {
        // A point without a server id never counts as a favourite, and no query is run for it.
        if (serverId == null) {
            return 0;
        }
        UserTable db = new UserTable(context);
        int count = db.select(new String[]{"id"}, "favorite=? AND server_id=?", new String[]{"1", serverId}).size();
        db.closeDatabase();
        return count;
    }

    public void setFavoriteIcon(String serverId, ImageView button, CircleView badge, CircleSmallView smallCircle) {
        // A filled star means a favourite and an outline means not one.
        button.setImageResource(countByServerId(serverId) > 0
                ? R.drawable.ic_star_grey600_24dp : R.drawable.ic_star_outline_grey600_24dp);
    }

    /**
     * A tap toggles the point; the map view, when given, is redrawn with the new state.
     */
    public void setFavoriteClickListener(final ImageView button, final HashMap<String, String> point,
                                         final View mapView, GoogleMap map) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle comes first so that the icon below reads the new state from the
                // database.
                toggle(point);
                setFavoriteIcon(point.get("server_id"), button, null, null);
                if (mapView != null) {
                    mapView.invalidate();
                }
            }
        });
    }

    /**
     * Like setFavoriteClickListener, and the badge shows the new count; the small circle shows
     * while there are favourites but no routes.
     */
    public void bindFavoriteButton(final ImageView button, final HashMap<String, String> point,
                                   final CircleView badge, final CircleSmallView smallCircle, final boolean hasRoutes) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(point);
                setFavoriteIcon(point.get("server_id"), button, badge, smallCircle);
                // Counts every favourite after the toggle, so the badge shows the new total.
                int count = countAll();
                if (badge != null) {
                    badge.setCircleTextWithAnimate("" + count);
                }
                if (smallCircle != null && !hasRoutes) {
                    if (count > 0) {
                        smallCircle.showCircleWithAnimate();
                    } else {
                        smallCircle.hideCircleWithAnimate();
                    }
                }
            }
        });
    }

    /**
     * Marks the point as a favourite, or unmarks it; a row kept only as a favourite is removed
     * when unmarked, a user's own point stays.
     */
    void toggle(HashMap<String, String> point) {
        String serverId = point.get("server_id");
        // The state is read before the write, so a tap always flips the current value.
        boolean favorite = countByServerId(serverId) > 0;
        UserTable db = new UserTable(context);
        ContentValues values = new ContentValues();
        if (favorite) {
            values.put("favorite", 0);
            db.update(values, "server_id=?", new String[]{serverId});
            // Only rows kept for the favourite alone are deleted; an own point (user_point 1)
            // stays with favorite 0.
            db.delete("server_id=? AND (user_point IS NULL OR user_point=0)", new String[]{serverId});
        } else {
            SparseArray<HashMap<String, String>> rows = db.select(new String[]{"id"}, "server_id=?", new String[]{serverId});
            values.put("favorite", 1);
            // An existing row, such as an own point, gets the flag so no second row with that
            // server_id is made.
            if (rows.size() > 0) {
                db.update(values, "server_id=?", new String[]{serverId});
            } else {
                for (String column : UserTable.allUserColumns) {
                    // The id is left to the database, and the favorite 1 put above is kept.
                    if (!column.equals("id") && !column.equals("favorite") && point.get(column) != null) {
                        values.put(column, point.get(column));
                    }
                }
                // Marks the row as favourite-only, so unmarking deletes it.
                values.put("user_point", 0);
                db.insert(values);
            }
        }
        db.closeDatabase();
    }
}
