/*
 * Shows a JSONArray of objects as a single-choice list, printing each object's "name" and marking
 * the row at selectedPosition with an icon.
 */
package com.beldario.appid1402.binder_module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid1402.R;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class SelectableListAdapter extends BaseAdapter{
	
	Context context;
	JSONArray items;
	/**
	 * Holds the position of the marked row; any value outside 0..getCount()-1, such as -1, marks
	 * no row.
	 */
	int selectedPosition;
	TextView itemText;
    ImageView itemIcon;
	
	public SelectableListAdapter(Context context, JSONArray items,  int selectedPosition) {
		super();
		this.context = context;
		this.items = items;
		this.selectedPosition = selectedPosition;
		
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
	public View getView(int position, View view, ViewGroup parent ) {
		LayoutInflater inflater = LayoutInflater.from(context);
		if (view == null) {
            // inflate new layout
            view = inflater.inflate(R.layout.standart_listview_item, parent, false);
        }
        
        // These fields are overwritten on every getView call, so they only ever point at the row
        // bound last.
        itemText = (TextView) view.findViewById(R.id.standart_listview_item_text);
        itemIcon = (ImageView) view.findViewById(R.id.standart_listview_item_icon);
        if(position == selectedPosition) {
        	itemIcon.setVisibility(View.VISIBLE);
        } else {
        	// INVISIBLE rather than GONE keeps the icon's space, so text in unmarked rows lines up
        	// with the marked one.
        	itemIcon.setVisibility(View.INVISIBLE);
        }
        JSONObject item = (JSONObject) items.get(position);
        // A null entry or a missing "name" leaves the text untouched.
        if(item != null){
        	Object btnText = item.get("name");
	        if(btnText != null)
	            itemText.setText(btnText.toString());
        }
		return view;
	}


}
