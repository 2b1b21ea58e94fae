/*
 * Feeds an array of MarkerItem to a list and binds each row's name, distance, icon, map name and
 * recommended mark, plus its share, info, favorite and row taps. The constructor reads the route
 * table and favorite count once, stores hasRoutes and updates the badge and small circle. The same
 * badge, circle and hasRoutes then go to FavoriteHelper.bindFavoriteButton for every row. Info and
 * row taps meet in onItemSelected, which either hands the marker back to the calling screen or
 * opens its contact page.
 */
package com.beldario.appid1402.map_module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.appid1402.R;
import com.beldario.appid1402.database.MapList;
import com.beldario.appid1402.database.RouteTable;
import com.beldario.appid1402.helper.ColorsManager;
import com.beldario.appid1402.helper.Settings;
import com.beldario.appid1402.map_module.route.FavoriteRouteMapActivity;

import java.util.HashMap;
import java.util.Locale;

public class MarkersAdapter extends BaseAdapter {

    final String tag = "MarkersAdapter";
    MarkerItem[] items;
    Context context;
    /**
     * Color from ColorsManager, applied only to the distance text.
     */
    int titleColor;
    /**
     * True only when the route table exists and holds at least one row. It decides whether the
     * small circle appears and is passed to each favorite button.
     */
    boolean hasRoutes = false;

    CircleSmallView smallCircle;
    /**
     * Looked up by map id in getMapName before it falls back to a MapList query.
     */
    HashMap<String, String> mapNameCache = new HashMap<>();
    SparseArray<HashMap<String, String>> routes;
    CircleView badge;
    FavoriteHelper favoritesHelper;

    public MarkersAdapter(Context context, MarkerItem[] items, CircleView badge, CircleSmallView smallCircle) {
        this.context = context;
        this.items = items;
        ColorsManager colorsManager = new ColorsManager(this.context);
        titleColor = colorsManager.getTitleColor();
        this.badge = badge;
        this.smallCircle = smallCircle;

        RouteTable rTable = new RouteTable(this.context);
        // The table is checked first, so a missing table leaves routes null and hasRoutes false;
        // closeDatabase runs in both cases.
        if(rTable.isTableExists()){
            routes = rTable.select(new String[]{"id", "name"}, "id ASC");
            if(routes.size()>0){
                hasRoutes = true;
            }
        }
        rTable.closeDatabase();
        favoritesHelper = new FavoriteHelper(this.context);
        int favoriteCount = favoritesHelper.countAll();
        // The badge is optional. When present it shows the favorite count, and a count of 0 makes
        // it vibrate.
        if(badge!=null){
            badge.setCircleText("" + favoriteCount);
            if(favoriteCount == 0) {
                badge.vibrate();
            }
        }

        // The small circle appears only when favorites exist and no route is stored, for example
        // with 3 favorites and an empty route table.
        if(smallCircle!=null && favoriteCount>0 && hasRoutes == false)
            smallCircle.showCircleWithAnimate();

    }

    /**
     * Returns an empty string for a null or empty id. Otherwise it returns the cached name, or,
     * when that is null or empty, the map_name at key 0 of a MapList query for the id, opening and
     * closing a MapList each time.
     */
    private String getMapName(String mapId){
        String name = "";
        Log.d(tag, "Map id = " + mapId);
        if(mapId != null && !mapId.equals("")){
            name = mapNameCache.get(mapId);
            if(name == null || name.equals("")){
                Settings s = new Settings();
                MapList mapList = new MapList(context, s.getDbFileName(context));
                if(mapList.isTableExists()){
                    SparseArray<HashMap<String, String>> res = mapList.select(new String[]{"map_name"}, "map_id=?", new String[]{mapId}, null, null, null, null);
                    if(res != null){
                        if(res.size()>0){
                            name = res.get(0).get("map_name");

                        }
                    }
                }
                mapList.closeDatabase();
            }
        }
        return  name;
    }

    // Favorite screens return the picked marker as a result; map screens open its contact page
    void onItemSelected(HashMap<String, String> info){
        // context must be an Activity, and outside the two favorite screens it must be a
        // BaseMapActivity, or these casts throw ClassCastException.
        Activity activity = (Activity) context;
        if(activity instanceof FavoriteListActivity || activity instanceof FavoriteRouteMapActivity) {
            Intent intent = new Intent();
            // Double.valueOf needs latitude and longitude as numeric strings; a missing or
            // malformed value throws before any result is set.
            intent.putExtra("latitude", Double.valueOf(info.get("latitude")));
            intent.putExtra("longitude", Double.valueOf(info.get("longitude")));
            intent.putExtra("name", info.get("name"));
            intent.putExtra("search_server_id", info.get("server_id"));
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }else{
            BaseMapActivity bmActivity = (BaseMapActivity) context;
            bmActivity.openContactPage(info);
        }
    }
    public void setItems(MarkerItem[] items) {
        // Replacing the array alone would not redraw the list; notifyDataSetChanged makes it call
        // getCount and getView again.
        this.items = items;
        this.notifyDataSetChanged();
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
    public View getView(int i, View view, ViewGroup viewGroup) {


        // A fresh holder is filled on every call, so each findViewById runs on every bind,
        // recycled row or not.
        final MarkerViewHolder viewHolder = new MarkerViewHolder();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = view;
        if (itemView == null) {
            // Inflating against the parent with attachToRoot false keeps the row's layout params;
            // the list adds the returned view itself.
            itemView = inflater.inflate(R.layout.contacts_listview_item, viewGroup, false);
        }

        viewHolder.titleView = (TextView) itemView.findViewById(R.id.contacts_listview_title);
        viewHolder.distanceView = (TextView) itemView.findViewById(R.id.contacts_listview_cite);
        viewHolder.typeView = (TextView) itemView.findViewById(R.id.contacts_listview_type);
        viewHolder.iconView = (ImageView) itemView.findViewById(R.id.contacts_listview_icon);
        viewHolder.openView = (TextView) itemView.findViewById(R.id.contacts_listview_open);
        viewHolder.mainLayout = (LinearLayout) itemView.findViewById(R.id.contacts_listview_item_main);
        viewHolder.shareView = (ImageView) itemView.findViewById(R.id.contacts_listview_share);
        viewHolder.onMapView = (ImageView) itemView.findViewById(R.id.contacts_listview_on_map);
        viewHolder.favoriteView = (ImageView) itemView.findViewById(R.id.contacts_listview_favorite_button);

        final HashMap<String, String> markerInfo = items[i].info;
        // Listeners are set again on every bind because a recycled row still carries those of the
        // marker it showed before.
        viewHolder.shareView.setOnClickListener(new ShareClickListener(this, markerInfo));

        viewHolder.openView.setText(context.getString(R.string.more_info).toUpperCase());
        viewHolder.openView.setOnClickListener(new InfoClickListener(this, markerInfo));

        // A nonzero count from FavoriteHelper for this server id picks the filled star, and
        // bindFavoriteButton then handles taps on it.
        int counts = favoritesHelper.countByServerId(markerInfo.get("server_id"));
        // The same icons as FavoriteHelper.setFavoriteIcon, which sets them after a tap.
        if(counts != 0){
            viewHolder.favoriteView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_star_grey600_24dp));
        }else{
            viewHolder.favoriteView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_star_outline_grey600_24dp));
        }
        favoritesHelper.bindFavoriteButton(viewHolder.favoriteView, markerInfo, badge, smallCircle, hasRoutes);
        Object titleRaw = markerInfo.get("name");
        // A missing name leaves whatever title a recycled row already showed.
        if (titleRaw != null) {
            viewHolder.titleView.setText(titleRaw.toString());
        }

        // Distance 0 shows no cite text.
        if (items[i].distance != 0) {
            float km = items[i].distance;
            String country = Locale.getDefault().getCountry();
            if(country.equals("US") || country.equals("GB")) {
                // Distance is treated as kilometres and shown in miles for US and GB locales. For
                // example, 5 km gives 5 / 1.609344 ≈ 3.107, shown as 3.11. String.format uses the
                // default locale, so the separator may be a comma.
                float mills = (float) (km / 1.609344);
                viewHolder.distanceView.setText(String.format("%.2f", mills) + " " + context.getString(R.string.default_mills));
            }else{
                viewHolder.distanceView.setText(String.format("%.2f", km) + " " + context.getString(R.string.default_kilometers));
            }
            viewHolder.distanceView.setTextColor(titleColor);
        } else {
            viewHolder.distanceView.setText("");
        }

        String icon_path = markerInfo.get("icon_url");
        if (icon_path != null && !icon_path.equals("")) {
            viewHolder.iconView.setVisibility(View.VISIBLE);
            com.squareup.picasso.Picasso mSingleton = com.squareup.picasso.Picasso.with(context);
            mSingleton.load(icon_path).placeholder(R.drawable.ic_noimage_small).into(viewHolder.iconView);
        } else {
            viewHolder.iconView.setVisibility(View.GONE);
        }

        String map_id = markerInfo.get("map_id");
        // Runs on every bind, so a row whose name is not cached may trigger a MapList query.
        String mapName = getMapName(map_id);
        viewHolder.typeView.setText(mapName);

        viewHolder.recommendedView = (ImageView) itemView.findViewById(R.id.contacts_listview_recommended);
        String is_recommended = markerInfo.get("recommended");
        // Only the exact string 1 shows the recommended mark; null or any other value hides it.
        if (is_recommended != null && is_recommended.equals("1")) {
            viewHolder.recommendedView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.recommendedView.setVisibility(View.GONE);
        }


        // A tap on the row body takes the same onItemSelected path as the more-info text.
        itemView.setOnClickListener(new ItemClickListener(this, markerInfo));


        return itemView;
    }


}
