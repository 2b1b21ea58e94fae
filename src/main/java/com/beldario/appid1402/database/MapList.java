/*
 * Maps table map_list; its create statement runs only when the caller-given name is user_db.sqlite
 * and that file is new.
 */
package com.beldario.appid1402.database;

import android.content.Context;

public class MapList extends DbManager {

	public MapList(Context ctx, String dbName) {
		super(ctx, dbName);
	}

	@Override
	public String getTableName() {
		return "map_list";
	}

	@Override
	public String getCreateTable() {
		return "CREATE TABLE map_list (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , map_id INTEGER , map_name TEXT, map_icon TEXT)";
	}

}
