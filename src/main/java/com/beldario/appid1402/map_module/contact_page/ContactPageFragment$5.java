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

class ContactPageFragment$5 implements View.OnClickListener{

    final ContactPageFragment fragment;

    ContactPageFragment$5(ContactPageFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        // Same once-only rule as the good rating; -1 records a bad vote in both field and
        // preference.
        if (fragment.ratedState == 0) {
            fragment.tracker.send(MapBuilder.createEvent("contact page","rating","add bad",null).build());
            fragment.ratedState = -1;
            fragment.preferences.saveIntPreferences("contact_page_fragment_is_rated"+fragment.serverId,-1);
            // The local count and the row both become ratingMinus+1, e.g. 4 shown and stored as 5,
            // then markers are refreshed.
            if(fragment.parentActivity.markersInDb > 0) {
                fragment.ratingMinusText.setText(String.valueOf(fragment.ratingMinus + 1));
                MarkersTable mt = new MarkersTable(fragment.parentActivity,fragment.parentActivity.mainDbFileName);
                ContentValues cv = new ContentValues();
                cv.put("ratingMinus",fragment.ratingMinus+1);
                mt.update(cv,"server_id=?",new String[]{fragment.serverId});
                mt.closeDatabase();
                fragment.parentActivity.refreshMarkers();
            } else {
                fragment.ratingMinusText.setText("1");
            }
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("type", "rating"));
            nameValuePairs.add(new BasicNameValuePair("add", "-1"));
            nameValuePairs.add(new BasicNameValuePair("server_id",fragment.serverId));
            // Posted whether or not the local table was updated.
            new MyTaskPost(fragment.parentActivity,"add_rating_to_object",nameValuePairs,null)
                    .execute("http://maps.example/map/api/saveDataFromApp");
        }
    }
}
