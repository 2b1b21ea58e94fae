/*
 * Adapts a json-simple array of app entries to list rows. Each object supplies a "name" for the
 * label and a "package" that picks the icon and the store page opened on click.
 */
package com.beldario.appid1402.binder_module;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid1402.R;
import com.beldario.appid1402.helper.Helper;

public class BinderListAdapter extends BaseAdapter {

    Context context;
    org.json.simple.JSONArray items;

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // getItem and getItemId return fixed values, so rows are identified only by their position
        // in items.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public BinderListAdapter(Context context, org.json.simple.JSONArray items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = view;
        // Reuses the recycled row when one is given and inflates a new one otherwise.
        if (v == null) {
            v = inflater.inflate(R.layout.binder_listview_item, null);
        }

        final org.json.simple.JSONObject item = (org.json.simple.JSONObject) items.get(i);
        Log.d("BinderListAdapter", "item= " + item);

        TextView name = (TextView) v.findViewById(R.id.binder_listview_item_text);
        name.setText(item.get("name").toString());

        ImageView image = (ImageView) v.findViewById(R.id.binder_listview_item_icon);

        String packageName = item.get("package").toString();
        // The icon differs by whether the package is installed on the device, as reported by
        // Helper.isPackageInstalled.
        if (Helper.isPackageInstalled(packageName, context)) {
            image.setImageResource(R.drawable.abc_cab_background_top_material);
        } else {
            image.setImageResource(R.drawable.abc_cab_background_internal_bg);
        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String uri = "market://details?id=" + item.get("package").toString();
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
            }
        });

        return v;
    }
}
