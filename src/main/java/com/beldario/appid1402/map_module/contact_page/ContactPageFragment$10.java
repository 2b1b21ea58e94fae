package com.beldario.appid1402.map_module.contact_page;

import android.view.View;

/**
 * Shares handleContactAction with the listener in ContactPageFragment$9.
 */
class ContactPageFragment$10 implements View.OnClickListener{

    final ContactPageFragment fragment;

    ContactPageFragment$10(ContactPageFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        fragment.handleContactAction();
    }
}
