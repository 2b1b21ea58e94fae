/*
 * Lists map settings titles, and row 0 also shows the current map type read from preferences.
 * Tapping row 0 opens a choice dialog through MapTypeClickListener. TypeChoiceListener saves the
 * pick, and TypeDialogOkListener calls notifyDataSetChanged, so getView runs again and the
 * subtitle shows the new type.
 */
package com.beldario.appid1402.map_module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1402.R;
import com.beldario.appid1402.helper.MyPreferencesManager;

public class MapSettingsAdapter extends BaseAdapter {

    Context context;
    String[] titles;
    /**
     * Shared with the dialog listeners, which write the user map type through it.
     */
    MyPreferencesManager preferences;

    public MapSettingsAdapter(Context context, String[] titles) {
        this.context = context;
        this.titles = titles;
        preferences = new MyPreferencesManager(this.context);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {


        // Rows are inflated only when the list has no view to recycle, so each field below must be
        // set on every call.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null) {
            view = inflater.inflate(R.layout.map_settings_item, null);
        }
        TextView titleTextView = (TextView) view.findViewById(R.id.map_settings_item_title);
        TextView subtitleTextView = (TextView) view.findViewById(R.id.map_settings_item_subtitle);
        titleTextView.setText(titles[i]);
        // Only row 0 has a subtitle and a click handler; other rows clear those of a recycled view.
        if (i == 0) {
            // 1 = raster, 2 = vector; anything else falls back to the server's setting
            int mapType = preferences.loadIntPreferences("map_setting_type_user");
            if (mapType == 1) {
                subtitleTextView.setText(context.getString(R.string.map_settings_type_raster));
            } else if (mapType == 2) {
                subtitleTextView.setText(context.getString(R.string.map_settings_type_vector));
            }else{
                // For example, a user value of 0 with a server value of 0 gives raster, and a
                // server value of 3 gives vector.
                int serverType = preferences.loadIntPreferences("map_setting_type_server");
                if(serverType == 0){
                    subtitleTextView.setText(context.getString(R.string.map_settings_type_raster));
                }else{
                    subtitleTextView.setText(context.getString(R.string.map_settings_type_vector));
                }
            }
            // The stored user value is passed on as it is, and the dialog subtracts one. So 1 and
            // 2 preselect raster and vector, and a stored 0 gives index -1, which leaves no option
            // checked.
            view.setOnClickListener(new MapTypeClickListener(MapSettingsAdapter.this, mapType));
        } else {
            subtitleTextView.setText("");
            view.setOnClickListener(null);
        }

        return view;
    }


}
