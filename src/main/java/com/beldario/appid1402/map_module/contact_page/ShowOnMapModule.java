package com.beldario.appid1402.map_module.contact_page;

import android.app.Activity;
import android.content.Intent;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1402.helper.MyPreferencesManager;
import com.beldario.appid1402.map_module.MapActivity;

import java.util.HashMap;

/**
 * Opens the map centred on one place of the contact page.
 */
public class ShowOnMapModule extends AppiaModule {

    int position;
    ContactPageActivity.Marker[] markers;

    public ShowOnMapModule(Activity activity) {
        super(activity);
    }

    public void setParams(int position, ContactPageActivity.Marker[] markers) {
        this.position = position;
        this.markers = markers;
    }

    @Override
    public void activate() {
        if (markers == null || position < 0 || position >= markers.length) {
            return;
        }
        HashMap<String, String> data = markers[position].properties;
        EasyTracker.getInstance(activity).send(
                MapBuilder.createEvent("contact page", "routing", "show on map press", null).build());

        Intent intentForMap = new Intent(activity, MapActivity.class);
        intentForMap.putExtra("server_id", data.get("server_id"));
        intentForMap.putExtra("url", data.get("map_id"));
        intentForMap.putExtra("user_point", data.get("user_point"));

        // The offline map only for a bought access or when the offline map is free
        MyPreferencesManager preferences = new MyPreferencesManager(activity);
        int ifLoadInt = preferences.loadIntPreferences("offline_map_access");
        String ifLoadString = preferences.loadStringPreferences("is_offline_map_paid");
        if (ifLoadInt == 1 || ifLoadString.equals("0")) {
            intentForMap.putExtra("map_trigger", "offline_map");
        } else {
            intentForMap.putExtra("map_trigger", "online_map");
        }
        intentForMap.putExtra("is_need_map_center", true);
        intentForMap.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

        activity.startActivity(intentForMap);
    }
}
