/*
 * Lists search results as rows of address and distance, and turns a tapped row into a stored user
 * point returned to the search screen. getView fills each row from the MarkerItem at that position
 * and reads the address from the "msa_address" entry of its info map. A tap inserts the point into
 * the user table under a random id and resets the saved last map position and zoom to 0. It then
 * finishes the hosting SearchActivity with the coordinates, name and that id as its OK result.
 */
package com.beldario.appid1402.map_module;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.appid1402.R;
import com.beldario.appid1402.database.DbManager;
import com.beldario.appid1402.database.UserTable;
import com.beldario.appid1402.helper.Helper;
import com.beldario.appid1402.helper.MyPreferencesManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.logging.Logger;

public class SearchAddressOwnTableAdapter extends BaseAdapter {
    final String tag = "SearchAddressOwnTableAdapter";
    Logger logger = Helper.getMyLog(SearchAddressOwnTableAdapter.class.getName());
    Context context;
    /**
     * Rows are read straight from this array by position; getItem and getItemId do not expose
     * them.
     */
    MarkerItem[] items;
    /**
     * Reassigned on every getView call, so they hold the views of the row bound last; the click
     * listener captures info instead of using them.
     */
    TextView titleView, coordinateView;
    LinearLayout itemLayout;

    MyPreferencesManager preferences;

    public SearchAddressOwnTableAdapter(Context context, MarkerItem[] items) {
        this.context = context;
        this.items = items;
        // Created once and shared by every row's click handler.
        preferences = new MyPreferencesManager(this.context);
    }

    @Override
    public int getCount() {
        return items.length;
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
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = convertView;

        // A recycled row is reused as is; a new row is inflated only when convertView is null.
        if (view == null) {
            view = inflater.inflate(R.layout.search_by_address_adapter, viewGroup, false);
        }

        titleView = (TextView) view.findViewById(R.id.search_by_address_adapter_title);
        coordinateView = (TextView) view.findViewById(R.id.search_by_address_adapter_coordinate);

        final HashMap<String, String> info = items[position].info;

        // A missing "msa_address" leaves the name and address of the stored point empty.
        final Object address = info.get("msa_address");
        if (address != null) {
            titleView.setText(address.toString());
        }

        // A distance of 0 shows no distance.
        if (items[position].distance != 0) {
            // Distances are kilometres and switch to miles when the default locale's country is US
            // or GB; for example, 5 km / 1.609344 gives about 3.11, printed with two decimals.
            if (Locale.getDefault().getCountry().equals("US") || Locale.getDefault().getCountry().equals("GB")) {
                float tDistance = (float) (items[position].distance / 1.609344);
                coordinateView.setText(String.format("%.2f", tDistance) + " " + context.getString(R.string.default_mills));
            } else {
                coordinateView.setText(String.format("%.2f", items[position].distance) + " " + context.getString(R.string.default_kilometers));
            }
        } else {
            coordinateView.setText("");
        }

        itemLayout = (LinearLayout) view.findViewById(R.id.search_by_address_adapter_layout);
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the point as a user point (user_point 1, favorite 0) whose name and
                // address are both the msa_address text. server_id is a random int, and the same
                // id goes back in the result as search_server_id.
                DbManager db = new UserTable(context);
                ContentValues values = new ContentValues();
                Random random = new Random();
                int id = random.nextInt();

                values.put("server_id", id);
                values.put("name", info.get("msa_address"));
                values.put("country", "");
                values.put("city", "");
                values.put("address", info.get("msa_address"));
                values.put("icon_url", "");
                values.put("latitude", info.get("latitude"));
                values.put("longitude", info.get("longitude"));
                values.put("more_info_url", "");
                values.put("favorite", 0);
                values.put("user_point", 1);
                values.put("description", "");

                db.insert(values);
                db.closeDatabase();

                // The saved last latitude, longitude and zoom are set to 0 only after the insert
                // and the database close.
                preferences.saveFloatPreferences("last_latitude", 0);
                preferences.saveFloatPreferences("last_longitude", 0);
                preferences.saveIntPreferences("last_zoom", 0);

                Intent intent = new Intent();
                // Latitude and longitude are kept as strings in info and parsed here, so they must
                // hold decimal numbers for the result to be built.
                intent.putExtra("latitude", Double.valueOf(info.get("latitude")));
                intent.putExtra("longitude", Double.valueOf(info.get("longitude")));
                intent.putExtra("name", info.get("msa_address"));
                intent.putExtra("search_server_id", String.valueOf(id));

                // The context must be a SearchActivity; it receives the Intent as its OK result
                // and closes.
                SearchActivity captureBackActivity = (SearchActivity) context;
                captureBackActivity.setResult(Activity.RESULT_OK, intent);
                captureBackActivity.finish();
            }
        });
        return view;
    }
}
