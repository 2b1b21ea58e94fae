/*
 * Maps table markers in a caller-named database; MarkersVirtualTable copies its name, latitude,
 * longitude and server_id into a full-text index.
 */
package com.beldario.appid1402.database;

import android.content.Context;

public class MarkersTable extends DbManager {
    
	public MarkersTable(Context ctx, String dbName) {
		super(ctx, dbName);
	}
	
	@Override
	public String getTableName() {
		return "markers";
	}
	
	@Override
	public String getCreateTable() {
		// Untyped columns like country and gallery take any value type; only name, latitude and
		// longitude reject nulls.
		return "CREATE TABLE markers (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , icon_url "
		+ ", name NOT NULL "
		+ ", latitude FLOAT NOT NULL"
		+ ", longitude FLOAT NOT NULL"
		+ ", more_info_url"
		+ ", description"
	    + ",favorite BOOL"
		+ ", map_name TEXT"
		+ ", map_id INTEGER"
		+ ", recommended BOOL"
		+ ", user_point BOOL"
		+ ", server_id INTEGER"
		+ ", country "
		+ ", city "
		+ ", address"
		+ ", gallery"
		+ ", gallery_author TEXT"
		+ ", author TEXT"
		+ ", updated BOOL)";
	}

}
