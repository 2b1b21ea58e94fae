/*
 * Maps table markers in user_db.sqlite at schema version 2, holding place records with contact and
 * description fields beyond MarkersTable's layout. Unlike the other user_db tables, the
 * constructor checks sqlite_master and creates markers itself when missing, so the table exists
 * even when another class created the file.
 */
package com.beldario.appid1402.database;

import android.content.Context;

public class UserTable extends DbManager {

	/**
	 * Twenty-six column names in create-statement order; static so select can use it without an
	 * instance.
	 */
	public final static String[] allUserColumns = new String[] {"id",
		"icon_url",
		"name",
		"latitude",
		"longitude",
		"more_info_url", 
		"description",
		"favorite",
		"map_name", 
		"map_id", 
		"recommended", 
		"user_point",
		"server_id",
		"country",
		"city",
		"address",
		"gallery",
		"gallery_author",
		"author",
		"updated",
        "tel_ext",
        "website",
        "email",
        "opening_hours",
        "descriptionUrl",
        "descriptionAuthor"
    };

	public UserTable(Context ctx) {
		// The writable database is open after this, which createTableIfNotExists needs for its
		// query.
		super(ctx, "user_db.sqlite", 2);
		// user_db.sqlite is shared with the route tables, and whichever opens it first creates only
		// its own table.
		createTableIfNotExists();
	}

	@Override
	public String getTableName() {
		return "markers";
	}

	@Override
	public String getCreateTable() {
		// Everything up to updated mirrors MarkersTable; tel_ext through descriptionAuthor are
		// extra here.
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
		+ ", updated BOOL"
        + ", tel_ext TEXT"
        + ", website"
        + ", email"
        + ", opening_hours"
        + ", descriptionUrl TEXT"
        + ", descriptionAuthor INTEGER)";
	}

}
