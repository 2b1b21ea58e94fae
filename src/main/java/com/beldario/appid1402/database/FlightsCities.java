package com.beldario.appid1402.database;

import android.content.Context;

/**
 * Read only table named "airport"; no create statement, so it must already exist in the opened
 * database.
 */
public class FlightsCities extends DbManager {

	public FlightsCities(Context ctx, String dbName) {
		super(ctx, dbName);
	}

	@Override
	public String getTableName() {
		return "airport";
	}

	@Override
	public String getCreateTable() {
		return null;
	}

}
