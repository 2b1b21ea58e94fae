/*
 * Searches stored addresses for a query on a background thread and turns the matching rows into
 * MapPlace entries appended to the loader's list. doInBackground uses the virtual address table
 * when it already exists and otherwise falls back to loader.searchAddresses. It closes the table
 * object in both cases. onPostExecute copies each row's name, coordinates, server id and address
 * onto a place, then calls showItems(false).
 */
package com.beldario.appid1402.map_module.easymap;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.beldario.appid1402.database.AddressVirtualTable;
import com.beldario.appid1402.map_module.MapPlace;

import java.util.HashMap;

class LoadAddressesTask extends AsyncTask<Void, Void, SparseArray<HashMap<String, String>>> {

    final EasyMapLoader loader;
    final String query;

    LoadAddressesTask(EasyMapLoader loader, String query) {
        this.loader = loader;
        this.query = query;
    }

    @Override
    protected SparseArray<HashMap<String, String>> doInBackground(Void... params) {
        SparseArray<HashMap<String, String>> addressesResult;

        AddressVirtualTable addressTable = new AddressVirtualTable(loader.activity, loader.activity.mainDbFileName);
        // The check does not create the table, so a missing virtual table sends the query to
        // searchAddresses instead.
        if (addressTable.isTableExistsWithoutCreating()) {
            addressesResult = loader.searchVirtualAddresses(query, addressTable);
        } else {
            addressesResult = loader.searchAddresses(query);
        }

        addressTable.closeDatabase();
        return addressesResult;
    }

    @Override
    protected void onPostExecute(SparseArray<HashMap<String, String>> result) {
        if (result != null && result.size() > 0) {
            // Rows are read by get(i) for i from 0 to size()-1, which expects the keys to run
            // consecutively from 0.
            for (int i = 0; i < result.size(); i++) {
                MapPlace place = new MapPlace();
                HashMap<String, String> item = result.get(i);
                // An empty or missing name falls back to msa_address, which is also stored as the
                // address below.
                if (item.get("name") != null && !item.get("name").equals("")) {
                    place.setName(item.get("name"));
                } else {
                    place.setName(item.get("msa_address"));
                }
                // A missing or unparsable coordinate stays 0. The exception is swallowed so one
                // bad row does not stop the loop.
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
                place.setAddress(item.get("msa_address"));
                loader.items.add(place);
            }
        }
        loader.showItems(false);
    }

}
