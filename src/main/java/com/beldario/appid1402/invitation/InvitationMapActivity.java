/*
 * Specializes BaseMapActivity for invitations by overriding its hooks. getMapItems reads every
 * InvitationTable row into the inherited mapItems, creating the table first if needed.
 * handleLocation sorts those items by distance from the location and installs a new
 * InvitationAdapter on listView. On every resume it starts InvitationService with from_activity
 * set to true.
 */
package com.beldario.appid1402.invitation;

import android.content.Intent;
import android.location.Location;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.beldario.appid1402.R;
import com.beldario.appid1402.database.InvitationTable;
import com.beldario.appid1402.map_module.BaseMapActivity;
import com.beldario.appid1402.map_module.CircleSmallView;
import com.beldario.appid1402.map_module.CircleView;
import com.beldario.appid1402.map_module.MarkerItem;

import java.util.HashMap;

public class InvitationMapActivity extends BaseMapActivity {
    final String logTag = "InvitationMapActivity";
    /**
     * Null until handleLocation runs with at least one item, so getListAdapter can return null
     * before then.
     */
    InvitationAdapter adapter;

    @Override
    protected void setupMapView(HashMap<String, String>map_data, RelativeLayout rl, View view, GoogleMap map) {
    }

    @Override
    public void setActionBarTitle() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.promotions_events));
        }
    }

    @Override
    protected void initMapContent() {
        if (mapController != null) {
            mapController.loadMap();
        }
    }


    @Override
    protected void handleLocation(Location location, CircleView cv, CircleSmallView small_cv) {
            // With no items, the current adapter, possibly null, stays in place. listFragment is
            // refreshed either way.
            if (mapItems != null && mapItems.size() > 0) {
                MarkerItem[] markers = mapListHelper.sortByDistance(location, mapItems);
                adapter = new InvitationAdapter(this, markers);
                if (listView != null) {
                    listView.setAdapter(adapter);
                }
            }
            if (listFragment != null) {
                listFragment.refreshMarkerLists();
            }

    }

    @Override
    protected BaseAdapter getListAdapter() {
        return adapter;
    }

    /**
     * Creating a missing table first means the select runs on an empty table rather than a missing
     * one. The result is also stored in the inherited mapItems field that handleLocation sorts.
     */
    @Override
    protected SparseArray<HashMap<String, String>> getMapItems() {
        Log.d(logTag, "getAllMarkers");
        InvitationTable table = new InvitationTable(this);
        if (!table.isTableExistsWithoutCreating()) {
            table.createTable();
        }
        mapItems = table.select(table.ALL_COLUMNS);
        table.closeDatabase();
        Log.d(logTag, "data.size() = " + mapItems.size());
        return mapItems;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The from_activity extra makes the service refresh the table without posting a
        // notification while this screen is open.
        Intent intent=new Intent(this, InvitationService.class);
        intent.putExtra("from_activity", true);
        startService(intent);
    }

}
