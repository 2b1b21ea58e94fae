/*
 * Forwards a tap anywhere on a marker row to MarkersAdapter.onItemSelected, passing the marker
 * info map captured when the row was bound.
 */
package com.beldario.appid1402.map_module;

import android.view.View;

import java.util.HashMap;

class ItemClickListener implements View.OnClickListener {

    final MarkersAdapter adapter;
    final HashMap info;

    ItemClickListener(MarkersAdapter adapter, HashMap info){
        this.adapter = adapter;
        this.info = info;
    }

    @Override
    public void onClick(View view) {
        this.adapter.onItemSelected(this.info);
    }
}
