/*
 * Click handler for a row's down arrow: it tints the row lavender at once, then posts a task that,
 * one second later, moves the point one place later in the route.
 */
package com.beldario.appid1402.map_module.route;

import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.beldario.appid1402.R;

class MoveDownListener implements View.OnClickListener {
  final RouteOrderAdapter adapter;
  final LinearLayout layout;
  final int position;

  MoveDownListener(RouteOrderAdapter adapter, LinearLayout layout, int position) {
    this.adapter = adapter;
    this.layout = layout;
    this.position = position;
  }

  public void onClick(View v) {
    layout.setBackgroundColor(adapter.context.getResources().getColor(R.color.Lavender));
    int HIGHLIGHT_TIME_OUT = 1000; //ms
    new Handler().postDelayed(new MoveDownRunnable(this), HIGHLIGHT_TIME_OUT);
  }
}
