/*
 * Shares a marker as plain text through an ACTION_SEND intent started from the adapter's context.
 */
package com.beldario.appid1402.map_module;

import android.content.Intent;
import android.view.View;

import java.util.HashMap;

class ShareClickListener implements View.OnClickListener {

    final MarkersAdapter adapter;
    final HashMap info;
    ShareClickListener (MarkersAdapter adapter, HashMap info){
        this.adapter = adapter;
        this.info = info;
    }

    @Override
    public void onClick(View view) {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        // The text reads "name (latitude, longitude)", for example Cafe (1.5, 2.5); a missing
        // value is concatenated as the word null.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, (String)this.info.get("name") + " (" + (String)this.info.get("latitude") + ", " + (String)this.info.get("longitude") + ")");
        sharingIntent.setType("text/plain");
        this.adapter.context.startActivity(sharingIntent);
    }
}
