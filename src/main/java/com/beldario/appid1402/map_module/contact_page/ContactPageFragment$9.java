package com.beldario.appid1402.map_module.contact_page;

import android.view.View;

/**
 * Shares handleContactAction with the listener in ContactPageFragment$10.
 */
class ContactPageFragment$9 implements View.OnClickListener{

    final ContactPageFragment fragment;

    ContactPageFragment$9(ContactPageFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        fragment.handleContactAction();
    }
}
