/*
 * Searches markers for a query in the background and appends matching MapPlace entries to the
 * loader's list. When the virtual markers table exists, the search method depends on the device
 * language. Otherwise a plain MarkersTable search runs, and that table is closed right away.
 * onPostExecute converts rows into places with name, coordinates and server id. It then passes the
 * query to loader.afterMarkersSearch rather than showing items itself.
 */
package com.beldario.appid1402.map_module.easymap;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.beldario.appid1402.database.MarkersTable;
import com.beldario.appid1402.database.MarkersVirtualTable;
import com.beldario.appid1402.map_module.MapPlace;

import java.util.HashMap;
import java.util.Locale;

class LoadMarkersTask extends AsyncTask<Void, Void, SparseArray<HashMap<String, String>>> {

    final EasyMapLoader loader;
    final String query;

    LoadMarkersTask(EasyMapLoader loader, String query) {
        this.loader = loader;
        this.query = query;
    }

    @Override
    protected SparseArray<HashMap<String, String>> doInBackground(Void... params) {
        SparseArray<HashMap<String, String>> searchResult;
        final MarkersVirtualTable markersTable = new MarkersVirtualTable(loader.activity, loader.activity.mainDbFileName);
        // The virtual table is used only if it already exists, since this check does not create
        // it.
        if (markersTable.isTableExistsWithoutCreating()) {
            // getLanguage gives a lowercase code such as "en". A device set to any language
            // outside the six listed below takes the other-languages search.
            final String deviceLanguage = Locale.getDefault().getLanguage();
            // Only English, German, Spanish, French, Portuguese and Italian use this search:
            if (deviceLanguage.equals("en")
                    || deviceLanguage.equals("de")
                    || deviceLanguage.equals("es")
                    || deviceLanguage.equals("fr")
                    || deviceLanguage.equals("pt")
                    || deviceLanguage.equals("it")) {
                searchResult = loader.searchVirtualMarkers(query, markersTable);
            } else {
                searchResult = loader.searchVirtualMarkersOtherLanguages(query, markersTable);
            }
        } else {
            final MarkersTable table = new MarkersTable(loader.activity, loader.activity.mainDbFileName);
            searchResult = loader.searchMarkers(query, table);
            table.closeDatabase();
        }
        // The virtual table object was opened before the check, so it is closed on both paths.
        markersTable.closeDatabase();
        return searchResult;
    }

    @Override
    protected void onPostExecute(SparseArray<HashMap<String, String>> result) {
        if (result != null && result.size() > 0) {
            for (int i = 0; i < result.size(); i++) {
                MapPlace place = new MapPlace();
                HashMap<String, String> item = result.get(i);
                place.setName(item.get("name"));
                // A missing or unparsable coordinate defaults to 0 without stopping the loop.
                double latitude = 0;
                try {
                    if (item.get("latitude") != null) {
                        latitude = Double.parseDouble(item.get("latitude"));
                    }
                } catch (NumberFormatException e) {
                }
                place.setLatitude(latitude);

                double longitude = 0;
                try {
                    if (item.get("longitude") != null) {
                        longitude = Double.parseDouble(item.get("longitude"));
                    }
                } catch (NumberFormatException e) {
                }
                place.setLongitude(longitude);
                place.setServerId(item.get("server_id"));
                loader.items.add(place);
            }
        }
        // Unlike the address and geocode tasks, this task does not call showItems.
        // afterMarkersSearch receives the query and decides what happens next.
        loader.afterMarkersSearch(query);
    }

}
