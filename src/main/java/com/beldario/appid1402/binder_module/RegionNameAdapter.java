/*
 * Lists region ids saved from earlier choices, showing for each the name that
 * RegionBindActivity.selectRegion stored under "region_bind_activity_name_" plus the id.
 */
package com.beldario.appid1402.binder_module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1402.R;
import com.beldario.appid1402.helper.MyPreferencesManager;

import java.util.ArrayList;

public class RegionNameAdapter extends BaseAdapter {

    ArrayList<String> items;
    Context context;
    MyPreferencesManager preferences;

    /**
     * Holds only the view from the latest getView call; each row sets its text in place.
     */
    TextView titleView;

    RegionNameAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
        preferences = new MyPreferencesManager(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);

        View v = convertView;
        if (v == null) {
            // Inflated against the parent without being attached, as an adapter row must be;
            // recycled rows skip this.
            v = inflater.inflate(R.layout.standart_listview_item, parent, false);
        }

        titleView = (TextView) v.findViewById(R.id.standart_listview_item_text);
        // For id "35" the label is read from the key region_bind_activity_name_35.
        titleView.setText(preferences.loadStringPreferences("region_bind_activity_name_" + items.get(position)));

        return v;
    }
}
