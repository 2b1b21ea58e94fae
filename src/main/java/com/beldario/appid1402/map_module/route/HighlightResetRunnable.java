/*
 * Delayed task the adapter posts after drawing a highlighted row; it swaps the row's temporary
 * lavender color back to the normal clickable background.
 */
package com.beldario.appid1402.map_module.route;

import android.os.Build;
import android.widget.LinearLayout;

import com.beldario.appid1402.R;

class HighlightResetRunnable implements Runnable {
  final RouteOrderAdapter adapter;
  final LinearLayout layout;

  HighlightResetRunnable(RouteOrderAdapter adapter, LinearLayout layout) {
    this.adapter = adapter;
    this.layout = layout;
  }

  public void run() {
    // setBackground exists only from API 16 on; older devices use the deprecated
    // setBackgroundDrawable.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      layout.setBackground(adapter.context.getResources().getDrawable(R.drawable.background_block_clickable));
    } else {
      layout.setBackgroundDrawable(adapter.context.getResources().getDrawable(R.drawable.background_block_clickable));
    }
  }
}
