/*
 * Holds the five views of one row that InvitationAdapter.getView fills.
 */
package com.beldario.appid1402.invitation;

import android.widget.ImageView;
import android.widget.TextView;

class InvitationViewHolder {
    TextView textView;
    TextView nameView;
    TextView typeView;
    TextView distanceView;
    ImageView imageView;
}
