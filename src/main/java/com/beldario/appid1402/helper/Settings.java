package com.beldario.appid1402.helper;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Settings file
 * Here you can configs the application
 */
public class Settings {

    /**
     * The app id appended to every menu, database and delivery URL below.
     */
    public static final String ID = "1402";
    public static final boolean isSecurityStart = false;

    // main url
    public static final String MAIN_URL = "http://backend.example";
    public static final String MAIN_URL2 = "http://api.backend.example";
    // url of app menu
    public static final String CENTER_MENU = "/api.php?action=getMainMenu&lang=" + Locale.getDefault().getLanguage() + "&appId=";
    /**
     * The language is read once when the class loads, so a later locale change is not reflected.
     */
    public static final String left_menu = "http://backend.example/api/getLeftMenu/lang/" + Locale.getDefault().getLanguage() + "/appId/";

    public static final boolean isSingle = false;

    // users can change app id in map app
    public static final boolean isUserCanChangeId = false;

    // easy app map
    public static final boolean isEasyMap = true;

    // database version of users database
    public static final int USER_DB_VERSION = 2;

    // type of version
    public static final int MENU_TYPE = 1;

    public static final String POST_URL = "http://backend.example/map/api/saveDataFromApp";

    public static final boolean SHOW_OFFLINE_MAP = true;

    public static final String MAP_SKU = "offline_map_access1402";

    public static final String ANALYTICS_FOR_SERVICES = "UA-XXXXXXXX-X";

    public static final boolean isLoadImagesFromWeb = true;

    // url where to get information about app relations
    public static final String APP_RELATIONS = "/appsRelations/api/getList/module/35561/v/1/";

    // cached "showCart" preference, -1 until loaded
    public static int showCart = -1;

    /**
     * Loads once from preferences, then returns the cached value; a stored -1 causes a reload on
     * every call.
     */
    public int getShowCart(Context context) {
        if (showCart == -1) {
            MyPreferencesManager m = new MyPreferencesManager(context);
            showCart = m.loadIntPreferences("showCart");
            return showCart;
        } else {
            return showCart;
        }
    }

    public String getAppId(Context context) {
        return ID;

    }

    // Get url for center menu json loading
    public String getCenterMenuUrl(Context context) {

        return MAIN_URL2 + CENTER_MENU + ID;

    }

    public String getLeftMenuUrl(Context context) {

        return left_menu + ID;

    }

    // database file name: app specific file if it exists in the databases folder, otherwise main.sqlite
    public String getDbFileName(Context context) {
        // Builds the full path main1402.sqlite in the same folder as user_db.sqlite to test
        // whether it exists.
        String file = context.getDatabasePath("user_db.sqlite").getParent() + "/main" + getAppId(context) + ".sqlite";
        File f = new File(file);
        if (f.exists()) {
            return "main" + getAppId(context) + ".sqlite";
        } else {
            return "main.sqlite";
        }

    }

    /**
     * Always the app-specific name, whether or not that file exists.
     */
    public String getDbFileNameIfDbNotExisting(Context context) {
        return "main" + getAppId(context) + ".sqlite";
    }

    // for getting delivery terms
    public static final String DELIVERY_TYPE_URL = "http://shop.example/api/json.php?option=get_delivery_condition&app_id=";

    public String getDeliveryTypeUrl(Context context) {
        return DELIVERY_TYPE_URL + ID;
    }

}
