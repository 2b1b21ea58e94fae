/*
 * Writes every MapPlace in the loader's list to the search table in one transaction, then reports
 * back on the main thread. Null strings are stored as empty strings and zero coordinates as 0, so
 * each row fills every column. notifyActivity chooses the callback: the activity's
 * onSearchItemsSaved or the loader's afterItemsSaved.
 */
package com.beldario.appid1402.map_module.easymap;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Log;

import com.beldario.appid1402.database.EasySearchTable;
import com.beldario.appid1402.map_module.MapPlace;

class SaveSearchTask extends AsyncTask<Void, Void, Void> {

    final EasyMapLoader loader;
    final boolean notifyActivity;

    SaveSearchTask(EasyMapLoader loader, boolean notifyActivity) {
        this.loader = loader;
        this.notifyActivity = notifyActivity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        EasySearchTable easySearchTable = new EasySearchTable(loader.activity);
        easySearchTable.createTableIfNotExists();
        try {
            // All inserts share one transaction, so either every row is committed or, if an insert
            // throws, none are.
            easySearchTable.beginTransaction();
            for (MapPlace place : loader.items) {
                ContentValues values = new ContentValues();
                if (place.getName() != null) {
                    values.put("name", place.getName());
                } else {
                    values.put("name", "");
                }
                if (place.getAddress() != null) {
                    values.put("address", place.getAddress());
                } else {
                    values.put("address", "");
                }
                if (place.getServerId() != null) {
                    Log.d("EasyMapActivity", "");
                    values.put("server_id", place.getServerId());
                } else {
                    values.put("server_id", "");
                }
                // Both branches store a number, but a zero coordinate is written as the integer 0
                // rather than as a double.
                if (place.getLatitude() != 0) {
                    values.put("latitude", place.getLatitude());
                } else {
                    values.put("latitude", 0);
                }
                if (place.getLongitude() != 0) {
                    values.put("longitude", place.getLongitude());
                } else {
                    values.put("longitude", 0);
                }
                if (place.getMapId() != null) {
                    values.put("map_id", place.getMapId());
                } else {
                    values.put("map_id", "");
                }
                // The history flag is set by LoadHistoryTask, so rows that came from history are
                // distinguishable from search results.
                values.put("is_history", place.isHistory());
                easySearchTable.insert(values);
                values.clear();
            }
            // Reached only if every insert returned without throwing. Without this call,
            // endTransaction would roll back the rows.
            easySearchTable.setTransactionSuccessful();
        } finally {
            // The inTransaction check stops endTransaction from running when beginTransaction
            // itself threw.
            if (easySearchTable.inTransaction()) {
                easySearchTable.endTransaction();
            }
        }
        easySearchTable.closeDatabase();

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Exactly one callback runs, chosen by the flag given at construction.
        if (notifyActivity) {
            loader.activity.onSearchItemsSaved();
        } else {
            loader.afterItemsSaved();
        }
    }

}
