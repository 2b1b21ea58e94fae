package com.beldario.appid1402.map_module.contact_page;

import android.content.DialogInterface;
import android.content.Intent;

import com.google.analytics.tracking.android.MapBuilder;

class ContactPageFragment$2 implements DialogInterface.OnClickListener{
    final ContactPageFragment fragment;
    ContactPageFragment$2(ContactPageFragment fragment){
        super();
        this.fragment = fragment;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.tracker.send(MapBuilder.createEvent("contact page","photo","add photo press",null).build());
        // The target id is stored on the activity because its result handler, not this fragment,
        // receives request 799.
        fragment.parentActivity.photoServerId = fragment.serverId;
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser lets the user pick any image source.
        fragment.parentActivity.startActivityForResult(Intent.createChooser(intent,"Select Picture"),799);

    }
}
