/*
 * Maps table invitation in user_db.sqlite at schema version 2, with every column text and NOT
 * NULL, so inserts must supply all eight non-key values.
 */
package com.beldario.appid1402.database;

import android.content.Context;

public class InvitationTable extends DbManager {

	/**
	 * Same names and order as the create statement; usable directly as select fields.
	 */
	public final String[] ALL_COLUMNS = new String[] { "_id",
			"text", "server_id",
			"pic_url", "phone",
			"name", "latitude",
			"longitude", "map_id" };

	public InvitationTable(Context ctx) {
		// A stored version of 1 makes the base onUpgrade drop and recreate this table, losing
		// existing invitations.
		super(ctx, "user_db.sqlite", 2);
	}

	@Override
	public String getTableName() {
		return "invitation";
	}

	@Override
	public String getCreateTable() {
		String strTable = "CREATE TABLE " + getTableName() + " ("
				+ "_id"
				+ " INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , "

				+ "text TEXT NOT NULL , "

				+ "server_id TEXT NOT NULL , "

				+ "pic_url TEXT NOT NULL, "
				+ "phone TEXT NOT NULL, "

				+ "name TEXT NOT NULL, "
				+ "latitude TEXT NOT NULL, "

				+ "longitude TEXT NOT NULL, "
				+ "map_id TEXT NOT NULL)";

		return strTable;
	}

}
