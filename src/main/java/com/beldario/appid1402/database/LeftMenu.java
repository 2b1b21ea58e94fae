/*
 * Points DbManager's queries at table left_menu; with no create statement, the named database must
 * already hold it.
 */
package com.beldario.appid1402.database;

import android.content.Context;

public class LeftMenu extends DbManager {

	public LeftMenu(Context ctx, String dbName) {
		super(ctx, dbName);
	}

	@Override
	public String getTableName() {
		return "left_menu";
	}

	@Override
	public String getCreateTable() {
		return null;
	}

}
