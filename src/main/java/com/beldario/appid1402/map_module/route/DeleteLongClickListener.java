/*
 * Long-press handler for a route row that opens an Ok/Cancel confirm dialog; both button listeners
 * read the adapter and the row's order index held here.
 */
package com.beldario.appid1402.map_module.route;

import android.app.AlertDialog;
import android.view.View;

import com.beldario.appid1402.R;

class DeleteLongClickListener implements View.OnLongClickListener {
  final RouteOrderAdapter adapter;
  final int position;

  DeleteLongClickListener(RouteOrderAdapter adapter, int position) {
    this.adapter = adapter;
    this.position = position;
  }

  public boolean onLongClick(View v) {
    AlertDialog.Builder dialogMessage = new AlertDialog.Builder(adapter.context);
    dialogMessage.setMessage(adapter.context.getString(R.string.default_delete) + "?");
    dialogMessage.setPositiveButton(adapter.context.getString(R.string.default_ok), new DeleteConfirmListener(this));
    
    dialogMessage.setNegativeButton(adapter.context.getString(R.string.default_cancel), new DeleteCancelListener(this));
    dialogMessage.show();
    
    // Returning true consumes the long press, so the row's normal click handler does not also
    // fire.
    return true;
  }
}
