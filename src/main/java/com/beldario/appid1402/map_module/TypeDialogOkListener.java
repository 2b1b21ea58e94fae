/*
 * Handles the OK button only by refreshing the settings list, so row 0 rereads the type that
 * TypeChoiceListener already saved.
 */
package com.beldario.appid1402.map_module;

import android.content.DialogInterface;

class TypeDialogOkListener implements DialogInterface.OnClickListener {

    final MapTypeClickListener parent;

    TypeDialogOkListener(MapTypeClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        parent.adapter.notifyDataSetChanged();
    }

}
