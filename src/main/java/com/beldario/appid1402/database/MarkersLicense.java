package com.beldario.appid1402.database;

import android.content.Context;

/**
 * Author and licence of the place description texts: the table "author" of the guide database.
 */
public class MarkersLicense extends DbManager {

	public MarkersLicense(Context ctx, String dbName) {
		super(ctx, dbName);
	}

	@Override
	public String getTableName() {
		return "author";
	}

	@Override
	public String getCreateTable() {
		return "CREATE TABLE author (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , authorId, author, authorUrl, license)";
	}

}
