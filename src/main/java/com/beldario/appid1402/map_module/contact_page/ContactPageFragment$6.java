package com.beldario.appid1402.map_module.contact_page;

import android.content.Intent;
import android.view.View;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1402.map_module.AddReviewActivity;

class ContactPageFragment$6 implements View.OnClickListener{

    final ContactPageFragment fragment;

    ContactPageFragment$6(ContactPageFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        fragment.tracker.send(MapBuilder.createEvent("contact page","review","add review press",null).build());
        Intent intent = new Intent(fragment.parentActivity,AddReviewActivity.class);

        intent.putExtra("server_id",fragment.serverId);
        // Started from the fragment so the fragment's onActivityResult sees request 1846.
        fragment.startActivityForResult(intent,1846);
    }
}
