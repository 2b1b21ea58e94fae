/*
 * Click handler for a row's up arrow: it tints the row lavender, and for any row but the first
 * posts the swap to run one second later.
 */
package com.beldario.appid1402.map_module.route;

import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.beldario.appid1402.R;

class MoveUpListener implements View.OnClickListener {
  final RouteOrderAdapter adapter;
  final LinearLayout layout;
  final int position;

  MoveUpListener(RouteOrderAdapter adapter, LinearLayout layout, int position) {
    this.adapter = adapter;
    this.layout = layout;
    this.position = position;
  }

  public void onClick(View v) {
    layout.setBackgroundColor(adapter.context.getResources().getColor(R.color.Lavender));
    // Row 0 has no predecessor, so only the tint is applied.
    if (position > 0) {
      int HIGHLIGHT_TIME_OUT = 1000; //ms
      new Handler().postDelayed(new MoveUpRunnable(this), HIGHLIGHT_TIME_OUT);
    }
  }
}
