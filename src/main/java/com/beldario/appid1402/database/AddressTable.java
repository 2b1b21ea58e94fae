/*
 * Points DbManager's generic queries at table addr_search; with no create statement, that table
 * must already exist in the named database.
 */
package com.beldario.appid1402.database;

import android.content.Context;

public class AddressTable extends DbManager {

	public AddressTable(Context ctx, String dbName) {
		super(ctx, dbName);
	}

	@Override
	public String getTableName() {
		return "addr_search";
	}

	@Override
	public String getCreateTable() {
		return null;
	}

}
