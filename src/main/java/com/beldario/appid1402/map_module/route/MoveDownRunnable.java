/*
 * Performs the delayed move-down: it swaps the point's id with the next one in the adapter's order
 * array, saves the new order and refreshes the route screen.
 */
package com.beldario.appid1402.map_module.route;

import android.os.Build;

import com.beldario.appid1402.R;

class MoveDownRunnable implements Runnable {
  final MoveDownListener listener;

  MoveDownRunnable(MoveDownListener listener) {
    this.listener = listener;
  }

  public void run() {
    // For the last point the background reset, swap and refresh are all skipped.
    if (listener.position+1 < listener.adapter.orderIds.length) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        listener.layout.setBackground(listener.adapter.context.getResources().getDrawable(R.drawable.background_block_clickable));
      } else {
        listener.layout.setBackgroundDrawable(listener.adapter.context.getResources().getDrawable(R.drawable.background_block_clickable));
      }
      // The moved point lands at position+1, so getView flashes that row after the reload.
      listener.adapter.highlightOrder = listener.position+1;

      listener.adapter.loadOrderIds();
      String id = listener.adapter.orderIds[listener.position+1];
      listener.adapter.orderIds[listener.position+1] = listener.adapter.orderIds[listener.position];
      listener.adapter.orderIds[listener.position] = id;

      listener.adapter.saveOrder();

      RouteMapActivity activity = (RouteMapActivity) listener.adapter.context;
      activity.refreshRoute();
    }
  }
}
