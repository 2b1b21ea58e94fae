/*
 * Click handler for a route row that opens the contact page for that point, passing its id as an
 * int extra and its map id as a string extra.
 */
package com.beldario.appid1402.map_module.route;

import android.content.Intent;
import android.view.View;

import com.beldario.appid1402.map_module.contact_page.RouteContactActivity;

import java.util.HashMap;

class OpenContactListener implements View.OnClickListener {
  final RouteOrderAdapter adapter;
  final HashMap<String, String> item;

  OpenContactListener(RouteOrderAdapter adapter, HashMap<String, String> item) {
    this.adapter = adapter;
    this.item = item;
  }

  public void onClick(View v) {
    Intent intent = new Intent(adapter.context, RouteContactActivity.class);
    // Integer.valueOf throws NumberFormatException if the id is missing or not numeric.
    intent.putExtra("id", Integer.valueOf(item.get("id")));
    intent.putExtra("map_id", item.get("map_id"));
    adapter.context.startActivity(intent);
  }
}
