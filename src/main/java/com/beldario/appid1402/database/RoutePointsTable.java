/*
 * Maps table route_points in user_db.sqlite at schema version 2; each row copies the full place
 * record that UserTable keeps in markers and adds route_id, my_order and distance, which tie the
 * point to a route and place it within it. The table is created by the base onCreate only when
 * this class is the one that opens a new file.
 */
package com.beldario.appid1402.database;

import android.content.Context;

public class RoutePointsTable extends DbManager {

	/**
	 * Thirty-one names in create-statement order: UserTable's twenty-six, then ratingPlus,
	 * ratingMinus, route_id, my_order and distance; being static, it can be passed to select
	 * without an instance.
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
        "descriptionAuthor",
        "ratingPlus",
        "ratingMinus",
		"route_id",
		"my_order",
		"distance"};

	public RoutePointsTable(Context ctx) {
		// A stored version of 1 makes the base onUpgrade drop and recreate route_points,
		// discarding all saved points.
		super(ctx, "user_db.sqlite", 2);
	}

	@Override
	public String getTableName() {
		return "route_points";
	}

	@Override
	public String getCreateTable() {
		// Untyped columns accept any value; only name, latitude and longitude are NOT NULL.
		return "CREATE TABLE route_points (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , icon_url "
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
                + ", descriptionAuthor INTEGER"
                + ", ratingPlus INTEGER"
                + ",ratingMinus INTEGER"
				+ ", route_id INTEGER"
				+ ", my_order INTEGER"
				+ ", distance TEXT)";
	}

}
