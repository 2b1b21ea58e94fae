/*
 * Lets the user pick a region and then launches StartActivity. onCreate starts a region list
 * download, through a cached RoboSpice request below Lollipop or MyTaskGet otherwise.
 * onRegionsLoaded receives the parsed JSON array and preselects the region whose bounding box
 * contains the last known location. When no list arrives, it falls back to regions chosen before
 * whose database and JSON files exist on the device. selectRegion records the chosen id as APP_ID
 * and in the "region_click_id" set, which feeds that fallback.
 */
package com.beldario.appid1402.binder_module;

import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1402.R;
import com.beldario.appid1402.helper.MyPreferencesManager;
import com.beldario.appid1402.helper.MyTaskGet;
import com.beldario.appid1402.helper.SubActivity;
import com.beldario.appid1402.map_module.MyLocationManager;
import com.beldario.appid1402.network.Helper;
import com.beldario.appid1402.network.city_changer.CityChangerRequest;
import com.beldario.appid1402.network.city_changer.CityChangerService;
import com.beldario.appid1402.start.StartActivity;
import com.octo.android.robospice.persistence.DurationInMillis;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import retrofit.client.Response;

public class RegionBindActivity extends SubActivity {


    /**
     * Tied to this activity's lifecycle: started in onCreate and stopped in onDestroy.
     */
    protected com.octo.android.robospice.SpiceManager spiceManager = new com.octo.android.robospice.SpiceManager(CityChangerService.class);

    MyLocationManager locationTracker;
    ProgressBar progressBar;
    ListView listView;
    final String TAG = "RegionBindActivity";

    /**
     * Returns the parsed json-simple value of the response body, or null when the body is missing,
     * cannot be read or is not valid JSON.
     */
    Object parseResponse(Response response) {

        String json = null;

        try {
            if ((json = Helper.getBodyString(response)) == null) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }

        org.json.simple.parser.JSONParser p = new org.json.simple.parser.JSONParser();
        Object object = null;
        try {
            object = p.parse(json);
        } catch (org.json.simple.parser.ParseException pe) {
        }
        return object;
    }

    public void onRegionsLoaded(Object result) {

        // A null result switches to the list of saved regions; json is then null as well, so the
        // block below is skipped.
        if (result == null) {loadSavedRegionIds();}

        // A non-null result must be a JSON array of region objects, or this cast throws
        // ClassCastException.
        org.json.simple.JSONArray json = (org.json.simple.JSONArray) result;


        if (json != null) {
            Location location = locationTracker.getLastLocation();
            // Defaults to the first row when there is no location or no region contains it.
            int position = 0;

            // Preselect the region whose bounds contain the current location
            if (location != null) {
                for (int i = 0; i < json.size(); i++) {

                    org.json.simple.JSONObject item = (org.json.simple.JSONObject) json.get(i);
                    if (item == null) {
                        continue;
                    }

                    Object coordinate_1 = item.get("coordinate_1");
                    Object coordinate_2 = item.get("coordinate_2");
                    Object coordinate_3 = item.get("coordinate_3");
                    Object coordinate_4 = item.get("coordinate_4");

                    // Regions without all four bounds are skipped and cannot be preselected.
                    if (coordinate_1 == null || coordinate_2 == null || coordinate_3 == null || coordinate_4 == null) {
                        continue;
                    }

                    double lg1 = Double.valueOf(coordinate_1.toString());
                    double lt1 = Double.valueOf(coordinate_2.toString());
                    double lg2 = Double.valueOf(coordinate_3.toString());
                    double lt2 = Double.valueOf(coordinate_4.toString());

                    double lt = location.getLatitude();
                    double lg = location.getLongitude();

                    // coordinate_1 and coordinate_3 bound the longitude and coordinate_2 and
                    // coordinate_4 the latitude, all strictly, and the first containing region
                    // wins. For example, bounds 27.0, 53.0, 28.0, 54.0 contain latitude 53.9,
                    // longitude 27.5, while a point exactly on an edge does not match.
                    if (lg1 < lg && lg2 > lg && lt1 < lt && lt2 > lt) {
                        position = i;
                        break;
                    }
                }
            }

            // Captured for the click listener so a clicked position maps back to its JSON object.
            final org.json.simple.JSONArray regions = json;
            final SelectableListAdapter adapter = new SelectableListAdapter(this, json, position);
            listView.setAdapter(adapter);
            listView.setSelection(position);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    org.json.simple.JSONObject item = (org.json.simple.JSONObject) regions.get(position);
                    Log.d(TAG, "item= " + item);
                    if (item == null) {
                        return;
                    }
                    Object id = item.get("id");
                    if (id == null) {
                        return;
                    }
                    // Rows with no id are ignored; the name is passed so the saved-regions list
                    // can show it later.
                    selectRegion(id.toString(), item.get("name").toString());
                }
            });
        }
    }

    /**
     * Keeps only saved ids for which both the region database and its JSON file exist; a missing
     * or empty set yields an empty list.
     */
    final void loadSavedRegionIds() {
        Set<String> ids = myPreferencesManager.loadStringSet("region_click_id");
        ArrayList<String> regionIds = new ArrayList<String>();
        if (ids != null) {
            for (String id: ids) {
                Log.d(TAG, "itemId= " + id);
                Log.d(TAG, "Is id have db= " + hasDatabaseFile(id));
                Log.d(TAG, "Is id have save json= " + hasJsonFile(id));
                if (hasDatabaseFile(id) && hasJsonFile(id)) {
                    regionIds.add(id);
                }
            }
        }

        showRegionList(regionIds);
    }

    private void showRegionList(final ArrayList<String> regionIds) {
        RegionNameAdapter adapter = new RegionNameAdapter(this, regionIds);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // name is null here, so selectRegion keeps the name stored when the region was
                // first picked.
                selectRegion(regionIds.get(position), null);
            }
        });
    }

    final void selectRegion(String id, String name) {
        easyTracker.send(MapBuilder.createEvent("region", "item click", "ID = " + id, null).build());
        MyPreferencesManager preferences = new MyPreferencesManager(RegionBindActivity.this);

        if (name != null) {
            preferences.saveStringPreferences("region_bind_activity_name_" + id, name);
        }

        // APP_ID always holds the most recently chosen region id.
        preferences.saveStringPreferences("APP_ID", id);

        Set<String> ids = preferences.loadStringSet("region_click_id");
        if (ids == null) {
            ids = new HashSet<String>();
        }
        // Being a Set, picking the same region twice keeps a single entry.
        ids.add(id);
        preferences.saveStringSet("region_click_id", ids);


        startActivity(new Intent(RegionBindActivity.this, StartActivity.class));
    }

    private boolean hasJsonFile(String fileId) {
        // For id "35" this checks <external storage>/offlinemaps/data/main_json_35.
        String root = Environment.getExternalStorageDirectory().toString() + "/offlinemaps/data";
        String fileName = "main_json_" + fileId;
        String completeName = root + "/" + fileName;
        File file_json = new File(completeName);
        if (file_json.exists()) {
            return true;
        }

        return false;

    }

    private boolean hasDatabaseFile(String fileId) {
        // Only the directory of this database path is used; for id "35" the file looked for is
        // main35.sqlite next to user_db.sqlite.
        File dbFile = getDatabasePath("user_db.sqlite");
        String fileName = "main" + fileId + ".sqlite";
        if (dbFile != null) {
            String root = dbFile.getParent();
            File file_db = new File(root + "/" + fileName);
            if (file_db.exists()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void setActionBarTitle() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        final LayoutInflater inflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.standart_listview, null, false);
        mDrawer.addView(view, 0);

        listView = (ListView) findViewById(R.id.standart_listview_listview);
        progressBar = (ProgressBar) findViewById(R.id.standart_listview_loader);

        // Its periodic updates run only between onResume and onPause, and onStop disconnects its
        // client.
        locationTracker = new MyLocationManager(this, "");

        spiceManager.start(this);

        Log.d(TAG, "Start download");
        progressBar.setVisibility(View.VISIBLE);
        // Below Lollipop the list comes from a RoboSpice request handled by RegionBindListener.
        // Otherwise MyTaskGet fetches it with the current locale's language as the lang parameter,
        // tagged "RegionBindActivity" and given the progress bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CityChangerRequest request = new CityChangerRequest();
            // cached for one week
            spiceManager.execute(request, "city_changer", DurationInMillis.ONE_WEEK, new RegionBindListener(RegionBindActivity.this));
        } else {
            new MyTaskGet(this, "RegionBindActivity", progressBar).execute("http://regions.example/appsRelations/api/getList/module/35561/v/1/?lang=" + Locale.getDefault().getLanguage());
        }


    }

    @Override
    public void onResume() {
        super.onResume();

        if (locationTracker != null) {
            locationTracker.startPeriodicUpdates();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (locationTracker != null) {
            locationTracker.stopPeriodicUpdates();
        }
    }

    @Override
    public void onStop() {
        super.onStop();


        if (locationTracker != null) {
            locationTracker.disconnectClient();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        spiceManager.shouldStop();
    }

}
