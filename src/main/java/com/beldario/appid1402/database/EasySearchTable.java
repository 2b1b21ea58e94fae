/*
 * Maps table easy_search in user_db.sqlite at schema version 2; the rows match the history table
 * plus an is_history flag, and the table is created only when this class opens a new file.
 */
package com.beldario.appid1402.database;

import android.content.Context;

public class EasySearchTable extends DbManager {

	/**
	 * Matches the create statement column for column, including is_history, so select returns
	 * every stored field.
	 */
	public final String[] ALL_COLUMNS = new String[] { "_id",
			"name", "address",
			"server_id",

			"latitude", "longitude",
			"map_id", "is_history" };

	public EasySearchTable(Context ctx) {
		// Opening a version 1 file here drops and recreates easy_search through the base
		// onUpgrade.
		super(ctx, "user_db.sqlite", 2);
	}

	@Override
	public String getTableName() {
		return "easy_search";
	}

	@Override
	public String getCreateTable() {
		String strTable = "CREATE TABLE " + getTableName() + " ("
				+ "_id"
				+ " INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , "

				+ "name TEXT NOT NULL , "

				+ "address TEXT NOT NULL, "

				+ "server_id TEXT NOT NULL, "
				+ "latitude TEXT NOT NULL, "

				+ "longitude TEXT NOT NULL, "
				+ "map_id TEXT NOT NULL, "
				+ "is_history BOOL NOT NULL)";

		return strTable;
	}

}
