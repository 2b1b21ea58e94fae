/*
 * Maps table main_menu; its create statement runs only when the caller passes user_db.sqlite and
 * that file is new.
 */
package com.beldario.appid1402.database;

import android.content.Context;

public class MainMenu extends DbManager {

    public MainMenu(Context ctx, String dbName) {
        super(ctx, dbName);
    }

    @Override
    public String getTableName() {
        return "main_menu";
    }

    @Override
    public String getCreateTable() {
        // Columns such as icon_url and title have no declared type, so SQLite stores whatever type
        // is inserted.
        return "CREATE TABLE main_menu (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , icon_url, title, type, url, buttons_order INTEGER, button_id INTEGER, updated BOOL)";
    }

}
