/*
 * Turns menu rows into list items, each row being a map of column values. Each item gets a title
 * from item_name and an icon chosen by item_type. The item count comes straight from the
 * SparseArray, and getView looks up each row using its position as the key.
 */
package com.beldario.appid1402.menu;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid1402.R;

import java.util.HashMap;

public class LeftMenuAdapter extends BaseAdapter {
	final String logTag = "LeftMenuSqlAdapter";
	/**
	 * getView calls items.get(position), so a row must exist under every key from 0 to size-1.
	 */
	SparseArray<HashMap<String, String>> items;
	Context context;
	TextView titleView;
	ImageView iconView;
	
	public LeftMenuAdapter(Context c, SparseArray<HashMap<String, String>> menuItems) {
		context = c;
		items = menuItems;
	}

	/**
	 * Types not listed fall through to the info icon. type must not be null, since equals is
	 * called on it.
	 */
	private int iconForType(String type) {
		return
			type.equals("main") ? 					R.drawable.ic_home_grey600_24dp :
			type.equals("favorites") ? 				R.drawable.ic_favorite_grey600_24dp :
			type.equals("invitation") ? 			R.drawable.ic_event_grey600_24dp :
			type.equals("route") ? 					R.drawable.ic_explore_grey600_24dp :
			type.equals("link_to_single_guide") ? 	R.drawable.ic_file_download_black_24dp :
			type.equals("apps_relations") ? 		R.drawable.ic_map_grey600_24dp :
			type.equals("add_company") ? 			R.drawable.ic_add_grey600_24dp :
			type.equals("contact_us") ?				R.drawable.ic_mail_grey600_24dp :
			type.equals("settings") ? 				R.drawable.ic_settings_grey600_24dp :
			type.equals("premium_access") ? 		R.drawable.ic_cake_grey600_24dp :
			type.equals("picture") ? 				R.drawable.ic_directions_subway_grey600_24dp : 
			R.drawable.ic_info_grey600_24dp;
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
		// Inflates a new item only when the list has no recycled view to reuse.
		LayoutInflater inflater = (LayoutInflater)
			context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null)
			convertView = inflater.inflate(R.layout.left_menu_item, parent, false);
        
        // title
		HashMap<String, String> map = items.get(position);
		String type = map.get("item_type");
		titleView = (TextView) convertView.findViewById(R.id.left_menu_item_title);
		Object buttonValue = map.get("item_name");
		
		// A missing item_name leaves the title view as it was.
		if (buttonValue != null) {
			String valueStr = buttonValue.toString();
			titleView.setText(valueStr);
		}
		
		// icon
		iconView = (ImageView) convertView.findViewById(R.id.left_menu_item_icon);
		int iconId = iconForType(type);
		
		// A resource id of 0 hides the icon. Otherwise the icon is made visible again, because a
		// recycled view may have had it hidden.
		if (iconId == 0)
			iconView.setVisibility(View.GONE);
		else {
			iconView.setImageResource(iconId);
			iconView.setVisibility(View.VISIBLE);
		}
			
		return convertView;
	}
}
