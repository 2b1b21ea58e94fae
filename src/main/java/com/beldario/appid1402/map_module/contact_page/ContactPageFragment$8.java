package com.beldario.appid1402.map_module.contact_page;

import android.content.Intent;
import android.view.View;

import com.google.analytics.tracking.android.MapBuilder;

class ContactPageFragment$8 implements View.OnClickListener{


    final ContactPageFragment fragment;

    ContactPageFragment$8(ContactPageFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        fragment.tracker.send(MapBuilder.createEvent("contact page","share press","share press",null).build());
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // Shares text as "name (latitude, longitude)", with both values taken as stored in the
        // marker data.
        sendIntent.putExtra(Intent.EXTRA_TEXT, fragment.parentActivity.markers[fragment.position].data.get("name") + " ("+fragment.parentActivity.markers[fragment.position].data.get("latitude")+", "+fragment.parentActivity.markers[fragment.position].data.get("longitude")+")");
        sendIntent.setType("text/plain");
        fragment.parentActivity.startActivity(sendIntent);
    }
}
