/*
 * Maps table easy_search_history in user_db.sqlite at schema version 2; the base onCreate runs
 * this create statement only because the file name matches, and only on the open that first
 * creates the file.
 */
package com.beldario.appid1402.database;

import android.content.Context;

public class EasySearchHistoryTable extends DbManager {

	/**
	 * Every column of the create statement, in the same order, ready to pass as the fields
	 * argument of select.
	 */
	public final String[] ALL_COLUMNS = new String[] { "_id",
			"name", "address",
			"server_id",

			"latitude", "longitude",
			"map_id" };

	public EasySearchHistoryTable(Context ctx) {
		// If the stored version is 1, opening here runs the base onUpgrade, which drops and
		// recreates this table, discarding its rows.
		super(ctx, "user_db.sqlite", 2);
	}

	@Override
	public String getTableName() {
		return "easy_search_history";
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
				+ "map_id TEXT NOT NULL)";

		return strTable;
	}

}
