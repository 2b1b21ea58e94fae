/*
 * Binds an array of MarkerItem to list rows. Each row shows the text and name from the marker's
 * info map, the marker's distance in miles or kilometers depending on the device country, an image
 * that Picasso loads from pic_url, and a map name looked up by map_id in the MapList database. A
 * click on a row goes through InvitationClickListener back to openMap, which hands the row's info
 * map to the hosting BaseMapActivity.
 */
package com.beldario.appid1402.invitation;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid1402.R;
import com.beldario.appid1402.database.MapList;
import com.beldario.appid1402.helper.ColorsManager;
import com.beldario.appid1402.helper.Settings;
import com.beldario.appid1402.map_module.BaseMapActivity;
import com.beldario.appid1402.map_module.MarkerItem;

import java.util.HashMap;
import java.util.Locale;

public class InvitationAdapter extends BaseAdapter {

    final String logTag = "MarkersAdapter";
    Context context;
    MarkerItem[] markers;
    int titleColor;
    /**
     * getMapName checks this map before the database. A missing entry or an empty cached name
     * falls through to a query.
     */
    HashMap<String, String>mapNameCache = new HashMap<>();

    /**
     * The title color is read once here, and every row with a distance reuses it.
     */
    public InvitationAdapter(Context context, MarkerItem[] markers) {
        super();
        this.context = context;
        this.markers = markers;
        final ColorsManager cm = new ColorsManager(context);
        titleColor = cm.getTitleColor();
    }

    @Override
    public int getCount() {
        // markers must be non-null. The row count is the array length, so an empty array gives an
        // empty list.
        return markers.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Returns "" for a null or empty id, or when nothing is found. Otherwise it returns the cached
     * name, or the map_name column of the row matching map_id. For example, id "12" whose row
     * holds map_name "Park" yields "Park".
     */
    private String getMapName(String mapId) {
        Log.d(logTag, "Map id = " + mapId);
        String mapName = "";
        if ((mapId != null) && (!mapId.equals(""))) {
            Object _mapName = mapNameCache.get(mapId);
            if (_mapName!=null) mapName = (String)_mapName;
            if (mapName.equals("")) {
                // A new MapList is opened on each cache miss, and getView calls this method for
                // every row it binds. The database is closed below whether or not the table
                // exists.
                MapList maps_list = new MapList(context, new Settings().getDbFileName(context));
                if (maps_list.isTableExists()) {
                    SparseArray<HashMap<String,String>> map = maps_list.select(new String[]{"map_name"},
                            "map_id=?", new String[]{mapId}, null, null, null, null);
                    if ((map != null) && (map.size() > 0)) {
                        // SparseArray.get takes a key, not an index, so this reads the entry
                        // stored under key 0 of the result.
                        mapName = map.get(0).get("map_name");
                    }
                }
                maps_list.closeDatabase();
            }
        }
        return mapName;
    }

    
    /**
     * The adapter's context must be a BaseMapActivity, or the cast throws ClassCastException.
     */
    void openMap(HashMap<String, String> info) {
        ((BaseMapActivity)context).openContactPage(info);
    }
    
    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        InvitationViewHolder holder = new InvitationViewHolder();
        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated only when the list offers no recycled view. Otherwise the
        // recycled view is refilled.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.invitation_adapter, parent, false);
        }
        // Establishing Fields
        holder.textView = (TextView) convertView.findViewById(R.id.invitation_adapter_text);
        holder.nameView = (TextView) convertView.findViewById(R.id.invitation_adapter_name);
        holder.typeView = (TextView) convertView.findViewById(R.id.invitation_adapter_type);
        holder.distanceView = (TextView) convertView.findViewById(R.id.invitation_adapter_distance);
        holder.imageView = (ImageView) convertView.findViewById(R.id.invitation_adapter_image);

        HashMap<String, String> info = markers[position].info;
        Object _value = info.get("text");
        if (_value != null) {
            holder.textView.setText(_value.toString());
        }

        _value = info.get("name");
        if (_value != null) {
            holder.nameView.setText(_value.toString());
        }

        // A distance of exactly zero shows no text.
        if (markers[position].distance != 0) {
            // Miles for the US and the United Kingdom, kilometers elsewhere
            if ((Locale.getDefault().getCountry().equals("US")) || (Locale.getDefault().getCountry().equals("GB"))) {
                // Distance is treated as kilometers and divided by the miles factor. For example,
                // 16.09344 becomes 10.0 and is shown as "10.00" plus the miles string.
                float miles = (float) (markers[position].distance / 1.609344);
                // String.format uses the default locale, so the decimal separator can be a comma,
                // as in "10,00".
                holder.distanceView.setText(String.format("%.2f", miles) + " " + context.getString(R.string.default_mills));
            } else {
                holder.distanceView.setText(String.format("%.2f", markers[position].distance) + " " + context.getString(R.string.default_kilometers));
            }
            holder.distanceView.setTextColor(titleColor);
        } else {
            holder.distanceView.setText("");
        }

        String image_url = info.get("pic_url");
        if ((image_url != null) && (!image_url.equals(""))) {
            holder.imageView.setVisibility(View.VISIBLE);
            // The placeholder drawable shows until Picasso finishes loading the URL into this
            // view.
            com.squareup.picasso.Picasso.with(context).load(image_url).placeholder(R.drawable.ic_noimage_small).into(holder.imageView);
        } else {
            holder.imageView.setVisibility(View.GONE);
        }

        // A null or empty map_id gives "", which blanks the type text.
        String map_name = getMapName(info.get("map_id"));
        holder.typeView.setText(map_name);
        // Setting a new listener replaces the one left on a recycled view, so a click always opens
        // the info of the marker bound last.
        convertView.setOnClickListener(new InvitationClickListener(this, info));
        return convertView;
    }

}
