/*
 * Finds up to two maps whose names contain the query and appends them to the loader's list as
 * MapPlace entries holding only a map id and a name. The query is tried as typed and with its
 * first letter upper-cased, since SQLite's LIKE ignores case only for ASCII letters.
 * afterMapsSearch then receives the query.
 */
package com.beldario.appid1402.map_module.easymap;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.beldario.appid1402.database.MapList;
import com.beldario.appid1402.map_module.MapPlace;

import java.util.HashMap;

class SearchMapsTask extends AsyncTask<Void, Void, SparseArray<HashMap<String, String>>> {

    final EasyMapLoader loader;
    final String query;

    SearchMapsTask(EasyMapLoader loader, String query) {
        this.loader = loader;
        this.query = query;
    }

    @Override
    protected SparseArray<HashMap<String, String>> doInBackground(Void... params) {
        String capitalized = "";
        if (!query.equals("")) {
            // "paris" becomes "Paris". An empty query leaves capitalized empty, so both patterns
            // become %% and match any name.
            capitalized = query.substring(0, 1).toUpperCase() + query.substring(1);
        }

        SparseArray<HashMap<String, String>> maps = new SparseArray<>();
        MapList mapList = new MapList(loader.activity, loader.activity.mainDbFileName);

        if (mapList.isTableExists()) {
            // The final argument limits the result to 2 rows. If the table is missing, the empty
            // SparseArray is returned.
            maps = mapList.select(new String[]{"map_name", "map_id"}, "map_name LIKE ? OR map_name LIKE ?", new String[]{"%" + capitalized + "%", "%" + query + "%"}, null, null, null, "2");
        }
        mapList.closeDatabase();
        return maps;
    }

    @Override
    protected void onPostExecute(SparseArray<HashMap<String, String>> result) {
        if (result != null && result.size() > 0) {
            for (int i = 0; i < result.size(); i++) {
                MapPlace place = new MapPlace();
                HashMap<String, String> item = result.get(i);
                place.setMapId(item.get("map_id"));
                place.setName(item.get("map_name"));
                loader.items.add(place);
            }
        }
        loader.afterMapsSearch(query);
    }
}
