package com.beldario.appid1402.start;

import android.content.DialogInterface;

class DbCopyDialogListener implements DialogInterface.OnClickListener {
            final DbUpdateHelper dbUpdater;
            final String dbFileName;
            DbCopyDialogListener(DbUpdateHelper _dbUpdater, String _dbFileName) {
                dbUpdater = _dbUpdater;
                dbFileName = _dbFileName;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dbUpdater.activity.startDbDownload(dbUpdater.activity.expectedDbSize, dbFileName);
            }
        }
