/*
 * Opens a single-choice dialog offering raster and vector, titled with the adapter's first title.
 * The option picked is saved at once by TypeChoiceListener, and the OK button only refreshes the
 * settings list through TypeDialogOkListener.
 */
package com.beldario.appid1402.map_module;

import android.app.AlertDialog;
import android.view.View;

import com.beldario.appid1402.R;

class MapTypeClickListener implements View.OnClickListener {

    final MapSettingsAdapter adapter;
    final int currentType;

    MapTypeClickListener(MapSettingsAdapter adapter, int currentType) {
        this.adapter = adapter;
        this.currentType = currentType;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
        builder.setTitle(adapter.titles[0]);
        String[] arr = new String[]{adapter.context.getString(R.string.map_settings_type_raster),
                adapter.context.getString(R.string.map_settings_type_vector)};
        // Stored type 1 checks index 0 (raster), and 2 checks index 1 (vector).
        builder.setSingleChoiceItems(arr, currentType - 1, new TypeChoiceListener(this));

        builder.setPositiveButton("OK", new TypeDialogOkListener(this));
        builder.show();

    }
}
