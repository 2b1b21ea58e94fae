/*
 * Lists POI search results of two kinds, told apart by whether an entry has "map_name". A category
 * row shows that name and, on tap, opens the map through IntentChooser. A POI row shows its name,
 * the title of the map or menu button it belongs to, its distance and a favourite icon. Tapping a
 * POI row returns its coordinates, name and server id to SearchActivity. The database file name is
 * read once in the constructor and used for every per-row lookup, and each row gets a
 * pressed/focused background.
 */
package com.beldario.appid1402.map_module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid1402.R;
import com.beldario.appid1402.database.DbManager;
import com.beldario.appid1402.database.MainMenu;
import com.beldario.appid1402.database.MapList;
import com.beldario.appid1402.helper.ColorsManager;
import com.beldario.appid1402.helper.IntentChooser;
import com.beldario.appid1402.helper.MyPreferencesManager;
import com.beldario.appid1402.helper.Settings;

import java.util.HashMap;
import java.util.Locale;

public class PoiSearchAdapter extends BaseAdapter {
	Context context;
    SparseArray<HashMap<String, String>> results;
    TextView titleView;
    TextView citeView;
    TextView typeView;
    ImageView favoriteIcon;
    DbManager mapDb;
    DbManager mainMenuDb;
    String dbFileName = "";
	
	com.google.analytics.tracking.android.EasyTracker tracker;
	
	final String tag = "SearchPoiAdapter";
	
	StateListDrawable backgroundState;
	ShapeDrawable normalDrawable;
	ShapeDrawable pressedDrawable;
	ShapeDrawable focusedDrawable;

    public PoiSearchAdapter(Context context, SparseArray<HashMap<String, String>> results) {
        this.context = context;
        this.results = results;
        tracker = com.google.analytics.tracking.android.EasyTracker.getInstance(this.context);
        // Resolved once here and reused for each MapList or MainMenu lookup in getView.
        dbFileName = new Settings().getDbFileName(this.context);
    }

    @Override
    public int getCount() {
        return results.size();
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
	public View getView(final int i, View v, ViewGroup parent) {

		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (v == null) {
			v = vi.inflate(R.layout.search_poi_item, null);
		}

		// The background is rebuilt for every row. StateListDrawable uses the first state set that
		// matches, so the empty set, which matches any state, must be added last as the white
		// default.
		backgroundState = new StateListDrawable();
		pressedDrawable = new ShapeDrawable(new RectShape());
		pressedDrawable.getPaint().setColor(context.getResources().getColor(R.color.Lavender));
		backgroundState.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
		focusedDrawable = new ShapeDrawable(new RectShape());
		focusedDrawable.getPaint().setColor(context.getResources().getColor(R.color.Lavender));
		backgroundState.addState(new int[] { android.R.attr.state_focused }, focusedDrawable);
		normalDrawable = new ShapeDrawable(new RectShape());
		normalDrawable.getPaint().setColor(Color.WHITE);
		backgroundState.addState(new int[0], normalDrawable);
		v.setBackgroundDrawable(backgroundState);

		titleView = (TextView) v.findViewById(R.id.search_poi_title);
		citeView = (TextView) v.findViewById(R.id.search_poi_cite);
		typeView = (TextView) v.findViewById(R.id.search_poi_type);
		favoriteIcon = (ImageView) v.findViewById(R.id.search_poi_favorite);

		// Entries are looked up by key, so the keys must run from 0 to size-1. A missing entry
		// returns the view without binding it.
		final HashMap<String, String> map = results.get(i);
		if (map != null) {
			final String mapName = map.get("map_name");
			// POI rows have no "map_name" and carry the "map_id" of their parent map.
			if (mapName == null) {
				mapDb = new MapList(context, dbFileName);
				ColorsManager colorsManager = new ColorsManager(context);
				// The parent's title comes from MapList when that table exists. Otherwise it is
				// looked up as a MainMenu button with the same id.
				if (mapDb.isTableExists()) {
					Log.d(tag, "mapId= " + map.get("map_id"));
					String[] columns = { "map_name" };
					final SparseArray<HashMap<String, String>> results = mapDb.select(columns, "map_id=?", new String[] { map.get("map_id") }, null, null, null, null);
					// A database is opened and closed for each bound row.
					mapDb.closeDatabase();
					
					if (results != null && results.size() > 0) {
						// Only the first matching row's name is shown. With no match, the type
						// line is hidden.
						typeView.setText(results.get(0).get("map_name"));
						typeView.setTextColor(colorsManager.getTitleColor());
						typeView.setVisibility(View.VISIBLE);
					} else {
						typeView.setVisibility(View.GONE);
					}
				} else {
					// Here the map id is matched against "button_id", and the "title" column is
					// read.
					mainMenuDb = new MainMenu(context, dbFileName);
					String[] columns = { "title" };
					final SparseArray<HashMap<String, String>> results = mainMenuDb.select(columns, "button_id=?", new String[] { map.get("map_id") }, null, null, null, null);
					mainMenuDb.closeDatabase();
					
					if (results != null && results.size() > 0) {
						typeView.setText(results.get(0).get("title"));
						typeView.setTextColor(colorsManager.getTitleColor());
						typeView.setVisibility(View.VISIBLE);
					} else {
						typeView.setVisibility(View.GONE);
					}
				}
				
				final Object name = map.get("name");
				if (name != null) {
					titleView.setText(name.toString());
					// Both branches set size and typeface because a recycled view may come from
					// the other kind of row: POI rows use 16 bold, category rows 20 normal.
					titleView.setTextSize(16);
					titleView.setTypeface(Typeface.DEFAULT_BOLD);
				}
				
				// The distance is already a kilometre string. For example, "3.2" shows "3.20" km,
				// or 3.2/1.609344 ≈ "1.99" miles with a US or GB default locale. A non-numeric
				// value makes parseFloat throw.
				Object distance = map.get("distance");
				if (distance != null && !distance.toString().equals("")) {
					float distanceKm = Float.parseFloat(distance.toString());
					citeView.setVisibility(View.VISIBLE);
					if (Locale.getDefault().getCountry().equals("US") || Locale.getDefault().getCountry().equals("GB")) {
						float d = (float) (distanceKm / 1.609344);
						citeView.setText(String.format("%.2f", d) + " " + context.getString(R.string.default_mills));
					} else {
						citeView.setText(String.format("%.2f", distanceKm) + " " + context.getString(R.string.default_kilometers));
					}
				} else {
					citeView.setText("");
				}
				
				String favorite = map.get("favorite");
				// The value must parse as an integer. Only "1" shows the icon; null, empty or any
				// other number hides it.
				if (favorite != null && !favorite.equals("") && Integer.valueOf(favorite) == 1) {
					favoriteIcon.setVisibility(View.VISIBLE);
				} else {
					favoriteIcon.setVisibility(View.GONE);
				}
				
				// Both coordinates must be present and numeric, because they are parsed while the
				// row is bound, before any tap.
				final double latitude = Double.valueOf(map.get("latitude"));
				final double longitude = Double.valueOf(map.get("longitude"));
				
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("search", "poi search by name", "finish search object", null).build());
						
						// set all select results as intent extras
						Intent intent = new Intent();
						intent.putExtra("latitude", latitude);
						intent.putExtra("longitude", longitude);
						// A row without a "name" returns no name.
						intent.putExtra("name", map.get("name"));
						// The server id is passed on as the stored string.
						intent.putExtra("search_server_id", map.get("server_id"));
						
						// instantiate link to parent activity
						SearchActivity activity = (SearchActivity) context;
						// The result is set before the preferences are zeroed and the activity
						// finishes.
						activity.setResult(Activity.RESULT_OK, intent);
						
						MyPreferencesManager pf = new MyPreferencesManager(context);
						pf.saveFloatPreferences("last_latitude", 0);
						pf.saveFloatPreferences("last_longitude", 0);
						pf.saveIntPreferences("last_zoom", 0);
						
						activity.finish();
					}
				});
				
			} else {

				titleView.setText(mapName);
				titleView.setTextSize(20);
				titleView.setTypeface(Typeface.DEFAULT);
				// Category rows hide the distance, type and favourite views that a recycled POI
				// row may have shown.
				citeView.setVisibility(View.GONE);
				typeView.setVisibility(View.GONE);
				favoriteIcon.setVisibility(View.GONE);
				
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("search", "poi search by name", "finish search category", null).build());
						// Opens the category's map by its id and name instead of ending the
						// search.
						new IntentChooser(context, "map", map.get("map_id"), mapName);
					}
				});
			}
		}
		return v;
	}
}
