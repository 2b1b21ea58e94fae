/*
 * Dialog click handler that starts the database download on the update helper's activity, using
 * the URL fixed at construction and the activity's expectedDbSize as read at click time.
 */
package com.beldario.appid1402.start;

import android.content.DialogInterface;

class DbCopyDialogListener implements DialogInterface.OnClickListener {
            final DbUpdateHelper dbUpdater;
            final String dbUrl;
            DbCopyDialogListener(DbUpdateHelper _dbUpdater, String _dbUrl) {
                dbUpdater = _dbUpdater;
                dbUrl = _dbUrl;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dbUpdater.activity.startDbDownload(dbUpdater.activity.expectedDbSize, dbUrl);
            }
        }
