/*
 * Adds a point, found by its server id, to a route: its row is copied from the markers table, or
 * failing that from the user table, into route_points under the given map id, after the route's
 * current last point. Both sources are read only when the stored sqlite version is above 1. Each
 * table helper is opened and closed around its own work.
 */
package com.beldario.appid1402.map_module.route;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.beldario.appid1402.database.MarkersTable;
import com.beldario.appid1402.database.RoutePointsTable;
import com.beldario.appid1402.database.UserTable;
import com.beldario.appid1402.database.VersionTable;
import com.beldario.appid1402.helper.Settings;

import java.util.HashMap;

public class RoutePointSaveHelper {
  final String tag = "RoutePointSaveHelper";
  Context context;

  public RoutePointSaveHelper(Context context) {
    this.context = context;
  }

  /**
   * Returns one more than the highest my_order stored for the map, or 0 when the map has no
   * points. Example: orders 0, 1 and 4 give 5; a single point at order 0 gives 1. Unparseable
   * orders count as 0.
   */
  private int nextOrderForMap(String select_map_id) {
    int finalCounter = 0;
    RoutePointsTable db = new RoutePointsTable(context);
    String selection = "map_id=?";
    String[] selectionArgs = {select_map_id};
    String[] columns = {"my_order"};
    SparseArray<HashMap<String, String>> assoc_items = db.select(columns, selection, selectionArgs);
    db.closeDatabase();
    int size = assoc_items.size();

    if (size != 0) {
      int maxCounter = 0;
      for (int i = 0; i < size; i++) {
        HashMap<String, String> item = assoc_items.get(i);
        int order = 0;
        try {
          order = Integer.parseInt(item.get("my_order"));
        } catch (Exception e) {
        }
        if (order > maxCounter) {
          maxCounter = order;
        }
      }
      finalCounter = maxCounter + 1;
    }
    return finalCounter;
  }

  public void addPointFromServer(String search_server_id, String select_map_id) {
    Log.d(tag,"search_server_id= " + search_server_id);
    // The database file name comes from Settings and selects which file the version and markers
    // tables read.
    Settings s = new Settings();
    String select_db_file_name = s.getDbFileName(context);
    VersionTable db_version = new VersionTable(context, select_db_file_name);
    SparseArray<HashMap<String, String>> version_items;
    int select_version_sqlite = 0;
    // The version stays 0 when the table is missing or empty, which skips the whole copy below; a
    // non-numeric sqlite value makes Integer.valueOf throw.
    if (db_version.isTableExists()) {
      String[] selectedColumns = {"sqlite"};
      version_items = db_version.select(selectedColumns);
      if (version_items != null && version_items.size() != 0) {
        HashMap<String, String> assoc_version = version_items.get(0);
        select_version_sqlite = Integer.valueOf(assoc_version.get("sqlite"));

      }
    }
    db_version.closeDatabase();

    if (select_version_sqlite > 1) {
      String[] selectedColumnsMarkers = {
              "latitude"
              , "longitude"
              , "name"
              , "icon_url"
              , "server_id"
              , "more_info_url"
              , "favorite"
              , "map_id"
              , "author"
              , "gallery_author"
              , "gallery"
              , "user_point"
              , "address"
              , "description"
              , "tel_ext"
              , "website"
              , "email"
              , "opening_hours"
              , "descriptionAuthor"
              , "descriptionUrl"
              , "ratingPlus"
              , "ratingMinus"
      };
      String selection = "server_id=?";
      String[] selectionArgsMarkers = {search_server_id};

      MarkersTable db_markers = new MarkersTable(context, select_db_file_name);
      SparseArray<HashMap<String, String>> marker_items = db_markers.select(selectedColumnsMarkers, selection, selectionArgsMarkers);
      db_markers.closeDatabase();

      // Only the first marker with this server id is copied.
      if (marker_items != null && marker_items.size() > 0) {
        HashMap<String, String> map = marker_items.get(0);

        // Every String entry becomes a column value (a Parcel written with writeMap does not read
        // back as ContentValues).
        ContentValues pointItem = new ContentValues();
        for (String key : map.keySet()) {
          pointItem.put(key, map.get(key));
        }

        // map_id is overwritten with the target route, and route_id is set to that same value.
        pointItem.put("map_id", select_map_id);
        pointItem.put("route_id", pointItem.getAsString("map_id"));
        // my_order is computed before the insert, so the new point ends up last in the route.
        pointItem.put("my_order", nextOrderForMap(select_map_id));

        RoutePointsTable db = new RoutePointsTable(context);
        db.insert(pointItem);
        db.closeDatabase();
      } else {
        // Fallback when no marker matches: user points are read only if the user table's version
        // is at least 1.
        UserTable db_user = new UserTable(context);
        int table_user_version = db_user.getVersion();
        if (table_user_version >= 1) {
          String[] selectionArgs = {search_server_id};
          SparseArray<HashMap<String, String>> assoc_items = db_user.select(UserTable.allUserColumns, "server_id=?", selectionArgs);
          if (assoc_items != null && assoc_items.size() > 0) {
            HashMap<String, String> map = assoc_items.get(0);
            ContentValues pointItem = new ContentValues();
            for (String key : map.keySet()) {
              pointItem.put(key, map.get(key));
            }
            // The user point's own id would clash with the ids of route_points
            pointItem.remove("id");

            pointItem.put("map_id", select_map_id);
            pointItem.put("route_id", pointItem.getAsString("map_id"));
            pointItem.put("my_order", nextOrderForMap(select_map_id));

            RoutePointsTable db = new RoutePointsTable(context);
            db.insert(pointItem);
            db.closeDatabase();
          }
        }
        // The user table is closed whether or not a row was found.
        db_user.closeDatabase();
      }
    }
  }
}
