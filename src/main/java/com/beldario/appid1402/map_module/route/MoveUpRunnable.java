/*
 * Delayed move-up: swaps the point's id with the one before it, saves the order and refreshes the
 * route screen; MoveUpListener posts it only when position is above 0.
 */
package com.beldario.appid1402.map_module.route;

import android.util.Log;

class MoveUpRunnable implements Runnable {
  final MoveUpListener listener;

  MoveUpRunnable(MoveUpListener listener) {
    this.listener = listener;
  }

  public void run() {
    listener.adapter.highlightOrder = listener.position-1;
    Log.d(listener.adapter.tag,"orderChanged= " + listener.adapter.highlightOrder);
    Log.d(listener.adapter.tag,"currentOrder= " + listener.position);

    // The order array is rebuilt from the current items first, so the swap works on fresh ids;
    // saveOrder then writes each index as my_order.
    listener.adapter.loadOrderIds();
    Log.d(listener.adapter.tag,"stack.length= " + listener.adapter.orderIds.length);
    String id = listener.adapter.orderIds[listener.position-1];
    listener.adapter.orderIds[listener.position-1] = listener.adapter.orderIds[listener.position];
    listener.adapter.orderIds[listener.position] = id;

    listener.adapter.saveOrder();

    RouteMapActivity activity = (RouteMapActivity) listener.adapter.context;
    activity.refreshRoute();
  }
}
