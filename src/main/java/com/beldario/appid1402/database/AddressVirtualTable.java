/*
 * Points DbManager's generic queries at table addr_search_virtual in a caller-named database; with
 * no create statement, the table must already exist there.
 */
package com.beldario.appid1402.database;

import android.content.Context;

public class AddressVirtualTable extends DbManager {

	public AddressVirtualTable(Context context, String dbName) {
		super(context, dbName);
	}

	@Override
	public String getTableName() {
		return "addr_search_virtual";
	}

	@Override
	public String getCreateTable() {
		return null;
	}

}
