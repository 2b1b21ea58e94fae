/*
 * No-op handler for the Cancel button of the delete dialog; AlertDialog dismisses itself on any
 * button.
 */
package com.beldario.appid1402.map_module.route;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {
  final DeleteLongClickListener owner;

  DeleteCancelListener(DeleteLongClickListener owner) {
    this.owner = owner;
  }

  public void onClick(DialogInterface dialog, int which) {
  }
}
