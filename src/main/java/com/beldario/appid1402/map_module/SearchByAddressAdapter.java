/*
 * Lists address search results as rows with a pressed/focused highlight, and turns a tapped row
 * into a stored user point returned to the search screen. getView fills each row from the
 * MarkerItem at that position. The "address" entry of its info map is the title, and the distance
 * becomes a kilometre or mile label. A tap inserts the point into the user table under a random
 * id, taking "name" and "address" from separate entries, and resets the saved last map position
 * and zoom to 0. It then finishes the hosting SearchActivity with the coordinates and that id.
 */
package com.beldario.appid1402.map_module;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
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

public class SearchByAddressAdapter extends BaseAdapter {
    Logger logger = Helper.getMyLog(SearchByAddressAdapter.class.getName());
    Context context;
    /**
     * Rows are read straight from this array by position; getItem and getItemId do not expose
     * them.
     */
    MarkerItem[] items;
    /**
     * Rebuilt in each getView call, so every row gets its own drawables and the fields keep only
     * the last set made.
     */
    ShapeDrawable focusedDrawable, pressedDrawable, normalDrawable;
    StateListDrawable backgroundState;
    /**
     * Reassigned per bound row; the click listener captures info instead of using these.
     */
    TextView titleView, coordinateView;
    LinearLayout itemLayout;

    MyPreferencesManager preferences;

    public SearchByAddressAdapter(Context context, MarkerItem[] items) {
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

        // A recycled row is reused; a new row is inflated only when convertView is null.
        if (view == null) {
            view = inflater.inflate(R.layout.search_by_address_adapter, viewGroup, false);
        }


        // A StateListDrawable uses the first state set that matches. The empty set, which matches
        // every state, is therefore added after pressed and focused; added first, it would hide
        // the Lavender highlight.
        backgroundState = new StateListDrawable();
        // Pressed
        pressedDrawable = new ShapeDrawable(new RectShape());
        pressedDrawable.getPaint().setColor(context.getResources().getColor(R.color.Lavender));
        backgroundState.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);

        // Focused
        focusedDrawable = new ShapeDrawable(new RectShape());
        focusedDrawable.getPaint().setColor(context.getResources().getColor(R.color.Lavender));
        backgroundState.addState(new int[]{android.R.attr.state_focused}, focusedDrawable);

        // Normal
        normalDrawable = new ShapeDrawable(new RectShape());
        normalDrawable.getPaint().setColor(Color.WHITE);
        backgroundState.addState(new int[]{}, normalDrawable);

        // Replaces the layout's own background on every bind, recycled rows included.
        view.setBackgroundDrawable(backgroundState);

        titleView = (TextView) view.findViewById(R.id.search_by_address_adapter_title);
        coordinateView = (TextView) view.findViewById(R.id.search_by_address_adapter_coordinate);

        // Without an "address" entry a tap stores the point with no address.
        final HashMap<String, String> info = items[position].info;

        final Object address = info.get("address");
        if (address != null) {
            titleView.setText(address.toString());
        }

        // A distance of 0 shows no distance.
        if (items[position].distance != 0) {
            // Miles are used only when the default locale's country code is US or GB; every other
            // country gets kilometres.
            if (Locale.getDefault().getCountry().equals("US") || Locale.getDefault().getCountry().equals("GB")) {
                // Kilometres are converted to miles, for example 10 km / 1.609344 ≈ 6.21 mi.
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
                // Each tap inserts a new row, so tapping the same result twice stores two user
                // points with different random server ids.
                DbManager db = new UserTable(context);
                ContentValues values = new ContentValues();
                Random random = new Random();
                int id = random.nextInt();

                values.put("server_id", id);
                values.put("name", info.get("name"));
                values.put("country", "");
                values.put("city", "");
                values.put("address", info.get("address"));
                values.put("icon_url", "");
                values.put("latitude", info.get("latitude"));
                values.put("longitude", info.get("longitude"));
                values.put("more_info_url", "");
                values.put("favorite", 0);
                values.put("user_point", 1);
                values.put("description", "");

                db.insert(values);
                db.closeDatabase();

                // The saved last map position and zoom are set to 0 only after the insert and the
                // database close.
                preferences.saveFloatPreferences("last_latitude", 0);
                preferences.saveFloatPreferences("last_longitude", 0);
                preferences.saveIntPreferences("last_zoom", 0);

                Intent intent = new Intent();
                // Coordinates are kept as strings in info and parsed here, so they must hold
                // decimal numbers for the result to be built.
                intent.putExtra("latitude", Double.valueOf(info.get("latitude")));
                intent.putExtra("longitude", Double.valueOf(info.get("longitude")));
                // The result carries only the coordinates and the id; unlike
                // SearchAddressOwnTableAdapter, no name is put in it.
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
