/*
 * Loads recent search history in the background and shows at most two entries, each marked as a
 * history item. Rows come newest first from the history table. When that table is empty and
 * loader.level is at least 7, maps of type 4 or 19 from the map list are used instead, with
 * map_name copied into name. onPostExecute clears loader.items before adding, so this task starts
 * a fresh list, and it ends with showItems(false).
 */
package com.beldario.appid1402.map_module.easymap;

import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;

import com.beldario.appid1402.database.EasySearchHistoryTable;
import com.beldario.appid1402.database.MapList;
import com.beldario.appid1402.map_module.MapPlace;

import java.util.HashMap;

class LoadHistoryTask extends AsyncTask<Void, Void, SparseArray<HashMap<String, String>>> {

    final EasyMapLoader loader;

    LoadHistoryTask(EasyMapLoader loader) {
        this.loader = loader;
    }

    @Override
    protected SparseArray<HashMap<String, String>> doInBackground(Void... params) {
        final EasySearchHistoryTable easySearchHistoryTable = new EasySearchHistoryTable(loader.activity);
        // Creating the table first lets a first run select from an empty table.
        easySearchHistoryTable.createTableIfNotExists();
        // _id DESC puts the newest rows first, and the two-item cap below depends on that order.
        SparseArray<HashMap<String, String>> history = easySearchHistoryTable.select(easySearchHistoryTable.ALL_COLUMNS, "_id DESC");
        easySearchHistoryTable.closeDatabase();
        if (history.size() == 0) {
            final MapList mapList = new MapList(loader.activity, loader.activity.mainDbFileName);
            // Below level 7 the fallback is skipped and the empty history is returned unchanged.
            if (loader.level >= 7) {
                history = mapList.select(new String[]{"map_id", "map_name"}, "type_id=? OR type_id=?", new String[]{"4", "19"});
                for (int i = 0; i < history.size(); i++) {
                    HashMap<String, String> item = history.get(i);
                    // onPostExecute reads only name, so map_name is copied there. Calling append
                    // with the existing key i replaces the entry in place.
                    item.put("name", item.get("map_name"));
                    history.append(i, item);
                }
            }
            mapList.closeDatabase();
        }
        return history;
    }

    @Override
    protected void onPostExecute(SparseArray<HashMap<String, String>> result) {
        // Clearing first makes this the start of a new list, whereas the other search tasks only
        // append.
        loader.items.clear();
        if (result != null && result.size() > 0) {
            int maxResults;
            // Caps the display at two entries: 5 rows give maxResults 2, and 1 row gives 1.
            if (result.size() < 2) {
                maxResults = result.size();
            } else {
                maxResults = 2;
            }
            for (int i = 0; i < maxResults; i++) {
                MapPlace place = new MapPlace();
                HashMap<String, String> item = result.get(i);
                Log.d("EasyMapActivity", "item= " + item);
                place.setName(item.get("name"));

                // Each field is set only when present, because history rows and map-list rows
                // carry different columns. Unparsable coordinates become 0.
                if (item.get("latitude") != null) {
                    double latitude = 0;
                    try {
                        latitude = Double.parseDouble(item.get("latitude"));
                    } catch (NumberFormatException e) {
                    }
                    place.setLatitude(latitude);
                }
                if (item.get("longitude") != null) {
                    double longitude = 0;
                    try {
                        longitude = Double.parseDouble(item.get("longitude"));
                    } catch (NumberFormatException e) {
                    }
                    place.setLongitude(longitude);
                }
                if (item.get("server_id") != null) {
                    place.setServerId(item.get("server_id"));
                }
                if (item.get("map_id") != null) {
                    place.setMapId(item.get("map_id"));
                }

                if (item.get("address") != null) {
                    place.setAddress(item.get("address"));
                }
                // SaveSearchTask writes this flag as is_history.
                place.setHistory(true);
                loader.items.add(place);
            }
        }
        loader.showItems(false);
    }
}
