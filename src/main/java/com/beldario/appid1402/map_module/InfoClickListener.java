/*
 * Forwards a tap on a marker row's more-info text to MarkersAdapter.onItemSelected, passing the
 * marker info map captured when the row was bound.
 */
package com.beldario.appid1402.map_module;

import android.view.View;

import java.util.HashMap;

class InfoClickListener implements View.OnClickListener {

    final MarkersAdapter adapter;
    final HashMap info;
    InfoClickListener(MarkersAdapter adapter, HashMap info){
        this.adapter = adapter;
        this.info = info;
    }

    @Override
    public void onClick(View view) {
        this.adapter.onItemSelected(this.info);
    }
}
