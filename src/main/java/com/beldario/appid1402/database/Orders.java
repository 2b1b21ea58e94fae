/*
 * Maps table orders; the create statement runs only when the caller passes user_db.sqlite and the
 * file is new, and product_id and icon_url must be non-null.
 */
package com.beldario.appid1402.database;

import android.content.Context;

public class Orders extends DbManager {

	public Orders(Context ctx, String dbName) {
		super(ctx, dbName);
	}

	@Override
	public String getTableName() {
		return "orders";
	}

	@Override
	public String getCreateTable() {
		return "CREATE TABLE orders (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , product_id INTEGER NOT NULL , icon_url  NOT NULL , amount INTEGER, product_name , price , sent BOOL)";
	}

}
