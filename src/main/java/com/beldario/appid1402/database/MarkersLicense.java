package com.beldario.appid1402.database;

import android.content.Context;

/**
 * getTableName returns "author", but the create statement builds a table named "markers";
 * existence checks and creation therefore target different tables.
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
		return "CREATE TABLE markers (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , authorId, author, authorUrl, license)";
	}

}
