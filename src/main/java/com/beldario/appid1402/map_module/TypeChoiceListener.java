/*
 * Saves the map type as soon as an option is tapped, before OK. Index 0 stores 1 (raster), index 1
 * stores 2 (vector), and any other index stores nothing.
 */
package com.beldario.appid1402.map_module;

import android.content.DialogInterface;
import android.util.Log;

class TypeChoiceListener implements DialogInterface.OnClickListener {

    final MapTypeClickListener parent;

    TypeChoiceListener(MapTypeClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Log.d("", "i= " + i);
        if (i == 0) {
            parent.adapter.preferences.saveIntPreferences("map_setting_type_user", 1);
        } else if (i == 1) {
            parent.adapter.preferences.saveIntPreferences("map_setting_type_user", 2);
        }
    }


}
