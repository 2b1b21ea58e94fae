/*
 * Maps table route in user_db.sqlite at schema version 2, replacing the base drop-and-recreate
 * upgrade with one that keeps existing routes.
 */
package com.beldario.appid1402.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class RouteTable extends DbManager {

	public RouteTable(Context ctx) {
		super(ctx, "user_db.sqlite", 2);
	}

	@Override
	public String getTableName() {
		return "route";
	}

	@Override
	public String getCreateTable() {
		// New files get app_id as NOT NULL with no default, so inserts must supply it.
		return "CREATE TABLE route (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , name TEXT NOT NULL , type TEXT NOT NULL, app_id INTEGER NOT NULL)";
	}

	/**
	 * Not calling super keeps existing rows; the base version would drop the table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(LOG_TAG, "onUpgrade() called. Old version = " + oldVersion
				+ ", new version = " + newVersion);
		if (newVersion > oldVersion) {
			// Rows made before app_id existed get 0; running this on a table that already has
			// app_id would raise an SQLite error.
			db.execSQL("ALTER TABLE route ADD COLUMN app_id INTEGER DEFAULT 0");
		}
	}

}
