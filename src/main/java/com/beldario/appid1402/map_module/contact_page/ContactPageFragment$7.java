package com.beldario.appid1402.map_module.contact_page;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1402.map_module.MapActivity;

class ContactPageFragment$7 implements View.OnClickListener {

    final ContactPageFragment fragment;

    ContactPageFragment$7(ContactPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.tracker.send(MapBuilder.createEvent("contact page", "routing", "show on map press", null).build());
        // All extras come from markers[position], so position must index a loaded marker.
        Log.d("ContactPageFragment", "user_point= " + fragment.parentActivity.markers[fragment.position].data.get("user_point"));
        Intent intentForMap = new Intent(fragment.parentActivity, MapActivity.class);
        intentForMap.putExtra("server_id", fragment.parentActivity.markers[fragment.position].data.get("server_id"));
        intentForMap.putExtra("url", fragment.parentActivity.markers[fragment.position].data.get("map_id"));
        intentForMap.putExtra("user_point", fragment.parentActivity.markers[fragment.position].data.get("user_point"));

        int ifLoadInt = fragment.preferences.loadIntPreferences("offline_map_access");
        String ifLoadString = fragment.preferences.loadStringPreferences("is_offline_map_paid");
        // The offline map is chosen when access was granted (1) or the paid flag is "0"; anything
        // else opens the online map.
        if(ifLoadInt == 1 || ifLoadString.equals("0"))
            intentForMap.putExtra("map_trigger", "offline_map");
        else intentForMap.putExtra("map_trigger", "online_map");
        intentForMap.putExtra("is_need_map_center", true);
        // Launch flag is set explicitly rather than added to existing flags.
        intentForMap.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

        fragment.startActivity(intentForMap);
    }
}
