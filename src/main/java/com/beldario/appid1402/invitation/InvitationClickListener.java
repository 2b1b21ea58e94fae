/*
 * Forwards a click on an invitation row to InvitationAdapter.openMap, passing the info map
 * captured for that row.
 */
package com.beldario.appid1402.invitation;

import android.view.View;

import java.util.HashMap;

class InvitationClickListener implements View.OnClickListener {
    final HashMap info;
    final InvitationAdapter adapter;

    InvitationClickListener(InvitationAdapter adapter, HashMap info) {
        this.adapter = adapter;
        this.info = info;
    }

    @Override
    public void onClick(View view) {
        this.adapter.openMap(this.info);
    }
}
