package com.beldario.appid1402.map_module.contact_page;

import android.content.DialogInterface;

/**
 * Dismiss handler for a dialog button; clicking only closes the dialog.
 */
class ContactPageFragment$1 implements DialogInterface.OnClickListener{
    final ContactPageFragment fragment;
    ContactPageFragment$1(ContactPageFragment fragment){
        super();
        this.fragment = fragment;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Nothing to do, the dialog just closes
    }
}
