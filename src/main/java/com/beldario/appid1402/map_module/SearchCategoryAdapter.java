/*
 * Lists map categories, one row per entry of a SparseArray of string maps. Each row shows its
 * "title" value on a background that turns lavender when pressed or focused and white otherwise.
 * Clicking a row sends an analytics event and opens that row's map through IntentChooser with its
 * "button_id" and "title".
 */
package com.beldario.appid1402.map_module;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1402.R;
import com.beldario.appid1402.helper.IntentChooser;

import java.util.HashMap;

public class SearchCategoryAdapter extends BaseAdapter {

	SparseArray<HashMap<String, String>> categories;
	final String logTag = "MarkersAdapter";
	Context context;
	StateListDrawable stateDrawable;
	ShapeDrawable normalShape;
	ShapeDrawable focusedShape;
	ShapeDrawable pressedShape;
	TextView titleView;

	public SearchCategoryAdapter(Context context,
			SparseArray<HashMap<String, String>> categories) {
		this.context = context;
		this.categories = categories;
	}

	@Override
	public int getCount() {
		// categories.get in getView looks up by key, not by index, so the array's keys must run
		// from 0 to size-1 for every position to find its map.
		return categories.size();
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
		Log.d(logTag, "getView");

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_poi_categories_item,
					null);
		}

		// A new state list and new shapes are built on every call, so a recycled row never shares
		// drawables with another row.
		stateDrawable = new StateListDrawable();
		pressedShape = new ShapeDrawable(new RectShape());
		pressedShape.getPaint().setColor(
				context.getResources().getColor(R.color.Lavender));
		stateDrawable.addState(new int[] { android.R.attr.state_pressed },
				pressedShape);
		focusedShape = new ShapeDrawable(new RectShape());
		focusedShape.getPaint().setColor(
				context.getResources().getColor(R.color.Lavender));
		stateDrawable.addState(new int[] { android.R.attr.state_focused },
				focusedShape);
		normalShape = new ShapeDrawable(new RectShape());
		normalShape.getPaint().setColor(Color.WHITE);
		// A state list uses the first entry that matches, and the empty set matches every state,
		// so the white default must be added last or it would hide the lavender states.
		stateDrawable.addState(new int[] {}, normalShape);
		convertView.setBackgroundDrawable(stateDrawable);

		titleView = (TextView) convertView
				.findViewById(R.id.search_poi_categories_item_title);

		final HashMap<String, String> map = categories.get(position);
		final Object title = map.get("title");
		// A row without a "title" shows no text rather than what its recycled view last showed.
		if (title != null) {
			titleView.setText(title.toString());
		} else {
			titleView.setText("");
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The event's label is the row's title, which may be null.
				com.google.analytics.tracking.android.EasyTracker.getInstance(context).send(com.google.analytics.tracking.android.MapBuilder.createEvent("search_category","button_press", map.get("title"), null).build());
				
				// A row without a title opens its map without one.
				new IntentChooser(context, "map", map.get("button_id"), map.get("title"));
			}
		});

		return convertView;
	}
}
