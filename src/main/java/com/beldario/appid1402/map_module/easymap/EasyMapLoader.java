package com.beldario.appid1402.map_module.easymap;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.beldario.appid1402.R;
import com.beldario.appid1402.database.AddressTable;
import com.beldario.appid1402.database.AddressVirtualTable;
import com.beldario.appid1402.database.EasySearchHistoryTable;
import com.beldario.appid1402.database.EasySearchTable;
import com.beldario.appid1402.database.MarkersTable;
import com.beldario.appid1402.database.MarkersVirtualTable;
import com.beldario.appid1402.helper.MyPreferencesManager;
import com.beldario.appid1402.helper.MyTaskGet;
import com.beldario.appid1402.map_module.MapPlace;
import com.beldario.appid1402.network.address_search.AddressBingSearchRequest;
import com.beldario.appid1402.network.address_search.AddressYandexSearchRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The start map's toolbar search. A query runs through the places (LoadMarkersTask), the
 * categories (SearchMapsTask) and then the offline address tables (LoadAddressesTask) or an online
 * geocoder (GeocodeTask); the rows found are listed under the toolbar. An empty query lists the
 * search history. A row that is opened goes into the history and onto the map.
 */
public class EasyMapLoader {

    static final String MAX_RESULTS = "20";

    final EasyMapActivity activity;
    /** The guide's zoom level; from 7 on (a city) the history falls back to a few categories. */
    int level;
    final List<MapPlace> items = new ArrayList<>();
    String query = "";
    /** The step of the search chain that runs now; a new query cancels it, so no rows of the last query are added. */
    AsyncTask<?, ?, ?> running;

    EasyMapLoader(EasyMapActivity activity) {
        this.activity = activity;
        this.level = activity.getBorderZoomLevel();
    }

    /*============================= chain =============================*/

    public void search(String query) {
        this.query = query;
        items.clear();
        if (running != null) {
            running.cancel(false);
        }
        if (query.trim().equals("")) {
            running = new LoadHistoryTask(this).execute();
        } else {
            activity.easyTracker.send(MapBuilder.createEvent("easy map", "search", query, null).build());
            running = new LoadMarkersTask(this, query).execute();
        }
    }

    final void afterMarkersSearch(String query) {
        running = new SearchMapsTask(this, query).execute();
    }

    /**
     * Addresses come from the guide's address tables when it has them, else from the online
     * geocoder when there is a connection.
     */
    final void afterMapsSearch(String query) {
        AddressVirtualTable virtualTable = new AddressVirtualTable(activity, activity.mainDbFileName);
        boolean hasVirtual = virtualTable.isTableExistsWithoutCreating();
        virtualTable.closeDatabase();
        AddressTable addressTable = new AddressTable(activity, activity.mainDbFileName);
        boolean hasAddresses = addressTable.isTableExistsWithoutCreating();
        addressTable.closeDatabase();

        if (hasVirtual || hasAddresses) {
            running = new LoadAddressesTask(this, query).execute();
        } else if (isOnline()) {
            geocodeOnline(query);
        } else {
            showItems(false);
        }
    }

    private boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * Russian and English use the Yandex geocoder (type 0), every other language Bing (type 1).
     * The answer comes back through showSearchResult.
     */
    final void geocodeOnline(String query) {
        MyPreferencesManager preferences = new MyPreferencesManager(activity);
        String latitude = preferences.loadStringPreferences("latitude_center");
        String longitude = preferences.loadStringPreferences("longitude_center");
        String encodedQuery;
        try {
            encodedQuery = URLEncoder.encode(query, "utf-8");
        } catch (UnsupportedEncodingException e) {
            showItems(false);
            return;
        }
        String lang = Locale.getDefault().getLanguage();
        if (lang.equals("ru") || lang.equals("en")) {
            String locale = lang.equals("ru") ? "ru_RU" : "en_US";
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                activity.yandexSpiceManager.execute(new AddressYandexSearchRequest(query, latitude, longitude, locale),
                        "easy_map_yandex_" + query, DurationInMillis.ONE_WEEK, new EasyMapYandexListener(activity));
            } else {
                String url = "http://geocode-maps.yandex.ru/1.x/?geocode=" + encodedQuery + "&format=json&ll="
                        + longitude + "," + latitude + "&spn=5,5&lang=" + locale + "&results=2";
                running = new MyTaskGet(activity, "EasyMapActivity_Yandex").execute(url);
            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                activity.bingSpiceManager.execute(new AddressBingSearchRequest(query),
                        "easy_map_bing_" + query, DurationInMillis.ONE_WEEK, new EasyMapBingListener(activity));
            } else {
                String url = "http://dev.virtualearth.net/REST/v1/Locations/?query=" + encodedQuery
                        + "&key=YOUR_BING_MAPS_KEY&maxResults=2";
                running = new MyTaskGet(activity, "EasyMapActivity_Bing").execute(url);
            }
        }
    }

    /**
     * The geocoder's answer (null after a failure); type 0 = Yandex, 1 = Bing.
     */
    public void showSearchResult(String response, int type) {
        running = new GeocodeTask(this, response, type).execute();
    }

    /*============================= queries (run in the tasks' background) =============================*/

    /** "main st" becomes "main* st*": every word as a prefix. */
    private String matchExpression(String query) {
        StringBuilder expression = new StringBuilder();
        for (String word : query.trim().split("\\s+")) {
            if (expression.length() > 0) {
                expression.append(' ');
            }
            expression.append(word.replace("\"", "")).append('*');
        }
        return expression.toString();
    }

    private String capitalize(String query) {
        return query.substring(0, 1).toUpperCase() + query.substring(1);
    }

    SparseArray<HashMap<String, String>> searchVirtualAddresses(String query, AddressVirtualTable table) {
        return table.select(new String[]{"latitude", "longitude", "msa_address"},
                "msa_search MATCH ?", new String[]{matchExpression(query)}, null, null, null, MAX_RESULTS);
    }

    SparseArray<HashMap<String, String>> searchAddresses(String query) {
        SparseArray<HashMap<String, String>> result = new SparseArray<>();
        AddressTable table = new AddressTable(activity, activity.mainDbFileName);
        if (table.isTableExistsWithoutCreating()) {
            result = table.select(new String[]{"latitude", "longitude", "msa_address"},
                    "msa_address LIKE ? OR msa_address LIKE ?",
                    new String[]{"%" + query + "%", "%" + capitalize(query) + "%"}, null, null, null, MAX_RESULTS);
        }
        table.closeDatabase();
        return result;
    }

    SparseArray<HashMap<String, String>> searchVirtualMarkers(String query, MarkersVirtualTable table) {
        return table.select(new String[]{"name", "latitude", "longitude", "server_id"},
                "name MATCH ?", new String[]{matchExpression(query)}, null, null, null, MAX_RESULTS);
    }

    /**
     * Word prefixes do not fit every script, so other languages match the text anywhere.
     */
    SparseArray<HashMap<String, String>> searchVirtualMarkersOtherLanguages(String query, MarkersVirtualTable table) {
        return table.select(new String[]{"name", "latitude", "longitude", "server_id"},
                "name LIKE ? OR name LIKE ?", new String[]{"%" + query + "%", "%" + capitalize(query) + "%"},
                null, null, null, MAX_RESULTS);
    }

    SparseArray<HashMap<String, String>> searchMarkers(String query, MarkersTable table) {
        if (!table.isTableExistsWithoutCreating()) {
            return new SparseArray<>();
        }
        return table.select(new String[]{"name", "latitude", "longitude", "server_id"},
                "name LIKE ? OR name LIKE ?", new String[]{"%" + query + "%", "%" + capitalize(query) + "%"},
                null, null, null, MAX_RESULTS);
    }

    /*============================= results =============================*/

    /**
     * With onMap the rows found are shown on the map, otherwise they are listed under the toolbar.
     */
    public void showItems(boolean onMap) {
        if (onMap) {
            if (items.size() > 0) {
                saveItems(true);
            }
            return;
        }
        activity.resultsContainer.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (items.size() == 0) {
            if (!query.trim().equals("")) {
                View row = inflater.inflate(R.layout.easy_map_search_item, activity.resultsContainer, false);
                ((TextView) row.findViewById(R.id.easy_map_search_item_name)).setText(activity.getString(R.string.easy_map_nothing_found));
                row.findViewById(R.id.easy_map_search_item_address).setVisibility(View.GONE);
                activity.resultsContainer.addView(row);
                activity.resultsContainer.setVisibility(View.VISIBLE);
            } else {
                activity.resultsContainer.setVisibility(View.GONE);
            }
            return;
        }
        for (MapPlace place : items) {
            View row = inflater.inflate(R.layout.easy_map_search_item, activity.resultsContainer, false);
            TextView nameView = (TextView) row.findViewById(R.id.easy_map_search_item_name);
            TextView addressView = (TextView) row.findViewById(R.id.easy_map_search_item_address);
            nameView.setText(place.getName());
            if (place.getAddress() != null && !place.getAddress().equals("") && !place.getAddress().equals(place.getName())) {
                addressView.setText(place.getAddress());
                addressView.setVisibility(View.VISIBLE);
            } else if (place.isHistory()) {
                addressView.setText(activity.getString(R.string.easy_map_history));
                addressView.setVisibility(View.VISIBLE);
            } else {
                addressView.setVisibility(View.GONE);
            }
            row.setOnClickListener(new MapClickListener(this, place.getName(), place.getAddress(), place.getServerId(),
                    place.getMapId(), String.valueOf(place.getLatitude()), String.valueOf(place.getLongitude())));
            activity.resultsContainer.addView(row);
        }
        activity.resultsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * A tapped row: it is kept in the search history; a category becomes the shown map, anything
     * else is shown on the map as the only point.
     */
    final void openItem(String name, String address, String serverId, String mapId, String latitude, String longitude) {
        EasySearchHistoryTable history = new EasySearchHistoryTable(activity);
        history.createTableIfNotExists();
        ContentValues values = new ContentValues();
        values.put("name", name != null ? name : "");
        values.put("address", address != null ? address : "");
        values.put("server_id", serverId != null ? serverId : "");
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("map_id", mapId != null ? mapId : "");
        history.insert(values);
        history.closeDatabase();

        activity.easyTracker.send(MapBuilder.createEvent("easy map", "search", "open item", null).build());

        if (mapId != null && !mapId.equals("") && (serverId == null || serverId.equals(""))) {
            activity.searchController.setSearchOpen(false);
            activity.mapId = mapId;
            activity.mapData = null;
            activity.loadMap();
        } else {
            MapPlace place = new MapPlace();
            place.setName(name);
            place.setAddress(address);
            place.setServerId(serverId);
            place.setMapId(mapId);
            place.setLatitude(Double.parseDouble(latitude));
            place.setLongitude(Double.parseDouble(longitude));
            items.clear();
            items.add(place);
            saveItems(false);
        }
    }

    /**
     * The map reads the rows to show from the easy_search table, so it is refilled with items.
     */
    final void saveItems(boolean notifyActivity) {
        EasySearchTable table = new EasySearchTable(activity);
        table.createTableIfNotExists();
        table.delete();
        table.closeDatabase();
        new SaveSearchTask(this, notifyActivity).execute();
    }

    /** The opened row is stored: the list closes and the map shows it. */
    final void afterItemsSaved() {
        items.clear();
        activity.onSearchItemsSaved();
    }
}
