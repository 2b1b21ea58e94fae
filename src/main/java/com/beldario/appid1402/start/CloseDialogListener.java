/*
 * Dialog click handler that ignores which button was pressed and calls launchMainActivity on the
 * activity held by the given DbUpdateHelper.
 */
package com.beldario.appid1402.start;

import android.content.DialogInterface;

class CloseDialogListener implements DialogInterface.OnClickListener {
    final DbUpdateHelper dbUpdater;

    CloseDialogListener(DbUpdateHelper _dbUpdater) {
        dbUpdater = _dbUpdater;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dbUpdater.activity.launchMainActivity();
    }
}
