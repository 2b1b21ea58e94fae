/*
 * Runs when the user confirms deleting a route point. It removes the point's row from the table,
 * rebuilds the adapter's id order without it, saves that order and asks the route map screen to
 * redraw.
 */
package com.beldario.appid1402.map_module.route;

import android.content.DialogInterface;
import android.util.Log;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
  final DeleteLongClickListener owner;

  DeleteConfirmListener(DeleteLongClickListener owner) {
    this.owner = owner;
  }

  public void onClick(DialogInterface dialog, int which) {
    // A missing or empty order array is rebuilt from the adapter's current items before it is
    // indexed.
    if (owner.adapter.orderIds == null || owner.adapter.orderIds.length == 0) {
      owner.adapter.loadOrderIds();
    }
    owner.adapter.deleteById(owner.adapter.orderIds[owner.position]);

    // Sized for exactly one fewer id; the loop copies each id that differs from the deleted one.
    // Example: ids a,b,c with position 1 delete b and keep a,c, which saveOrder then numbers 0 and
    // 1.
    String[] orderIdsNew = new String[owner.adapter.orderIds.length-1];
    int index = 0;
    for (int i = 0; i < owner.adapter.orderIds.length; i++) {
      String id = owner.adapter.orderIds[i];
      Log.d(owner.adapter.tag,"i= " + i);
      Log.d(owner.adapter.tag,"value= " + id);
      if (!id.equals(owner.adapter.orderIds[owner.position])) {
        Log.d(owner.adapter.tag,"new i= " + i);
        Log.d(owner.adapter.tag,"new value= " + id);
        orderIdsNew[index] = id;
        index++;
      }
    }
    owner.adapter.orderIds = orderIdsNew;

    owner.adapter.saveOrder();

    owner.adapter.loadOrderIds();

    RouteMapActivity activity = (RouteMapActivity) owner.adapter.context;
    activity.refreshRoute();
  }
}
