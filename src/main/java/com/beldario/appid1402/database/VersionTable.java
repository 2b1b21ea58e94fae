/*
 * Points DbManager's queries at table version; with no create statement, the named database must
 * already hold it.
 */
package com.beldario.appid1402.database;

import android.content.Context;

public class VersionTable extends DbManager {

	public VersionTable(Context ctx, String dbName) {
		super(ctx, dbName);
	}

	@Override
	public String getTableName() {
		return "version";
	}

	@Override
	public String getCreateTable() {
		return null;
	}

}
