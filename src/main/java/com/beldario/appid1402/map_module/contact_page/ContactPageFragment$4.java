package com.beldario.appid1402.map_module.contact_page;

import android.content.ContentValues;
import android.view.View;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1402.database.MarkersTable;
import com.beldario.appid1402.helper.MyTaskPost;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class ContactPageFragment$4 implements View.OnClickListener{

    final ContactPageFragment fragment;

    ContactPageFragment$4(ContactPageFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        // Rating is allowed once per place: only while ratedState is 0, and it is set to 1 before
        // any other work so repeated taps do nothing.
        if (fragment.ratedState == 0) {
            fragment.tracker.send(MapBuilder.createEvent("contact page","rating","add good",null).build());
            fragment.ratedState = 1;
            // Keyed by server id, so the once-only rule survives restarts and is kept per place.
            fragment.preferences.saveIntPreferences("contact_page_fragment_is_rated"+fragment.serverId,1);
            // With no local markers there is no row to update, so the counter just shows 1.
            if(fragment.parentActivity.markersInDb > 0) {
                fragment.ratingPlusText.setText(String.valueOf(fragment.ratingPlus + 1));
                MarkersTable mt = new MarkersTable(fragment.parentActivity,fragment.parentActivity.mainDbFileName);
                ContentValues cv = new ContentValues();
                cv.put("ratingPlus",fragment.ratingPlus+1);
                mt.update(cv, "server_id=?", new String[]{fragment.serverId});
                mt.closeDatabase();
                fragment.parentActivity.refreshMarkers();
            } else {
                fragment.ratingPlusText.setText("1");
            }
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("type", "rating"));
            nameValuePairs.add(new BasicNameValuePair("add", "1"));
            nameValuePairs.add(new BasicNameValuePair("server_id", fragment.serverId));
            // The server is told even when there is no local row to update.
            new MyTaskPost(fragment.parentActivity,"add_rating_to_object",nameValuePairs,null)
                    .execute("http://maps.example/map/api/saveDataFromApp");
        }
    }
}
