package com.beldario.appid1402.map_module.contact_page;

import android.content.Intent;
import android.view.View;

import com.beldario.appid1402.map_module.MapGalleryActivity;

class ContactPageFragment$11 implements View.OnClickListener {
    final ContactPageFragment fragment;

    ContactPageFragment$11(ContactPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The four picture arrays go over as parallel extras; the gallery must read them by the
        // same keys.
        Intent intent = new Intent(fragment.parentActivity, MapGalleryActivity.class);
        intent.putExtra("pics_urls", fragment.picsUrls);
        intent.putExtra("pics_authors", fragment.picsAuthors);
        intent.putExtra("pics_names", fragment.picsNames);
        intent.putExtra("pics_licenses", fragment.picsLicenses);
        fragment.parentActivity.startActivity(intent);

    }
}
