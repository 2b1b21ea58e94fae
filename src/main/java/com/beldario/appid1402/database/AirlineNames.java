/*
 * Points DbManager's queries at table airport_name; with no create statement, the named database
 * must already contain it.
 */
package com.beldario.appid1402.database;

import android.content.Context;

public class AirlineNames extends DbManager {

	public AirlineNames(Context ctx, String dbName) {
		super(ctx, dbName);
	}

	@Override
	public String getTableName() {
		return "airport_name";
	}

	@Override
	public String getCreateTable() {
		return null;
	}

}
