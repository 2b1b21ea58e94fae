/*
 * Keeps an FTS4 full-text index of marker names and coordinates, filled by copying rows from the
 * markers table of the same database.
 */
package com.beldario.appid1402.database;

import android.content.Context;

public class MarkersVirtualTable extends DbManager {
    
	public MarkersVirtualTable(Context ctx, String dbName) {
		super(ctx, dbName);
	}
	
	@Override
	public String getTableName() {
		return "markers_virtual";
	}
	
	@Override
	public String getCreateTable() {
		// IF NOT EXISTS makes running this twice harmless; unicode61 tokenizes the text by Unicode
		// rules.
		return "CREATE VIRTUAL TABLE IF NOT EXISTS markers_virtual USING fts4 (name NOT NULL"
		+ ", latitude FLOAT NOT NULL"
		+ ", longitude FLOAT NOT NULL"
		+ ", server_id INTEGER, tokenize=unicode61)";
	}
	
	/**
	 * Appends every markers row on each call without clearing first, so two calls without delete()
	 * in between store each marker twice.
	 */
	public void insertDataToVirtualTable(){
		String sql = "INSERT INTO markers_virtual (name, latitude, longitude, server_id)"
				+ " SELECT name, latitude, longitude, server_id FROM markers";
   	    this.db.execSQL(sql);
	}

}
