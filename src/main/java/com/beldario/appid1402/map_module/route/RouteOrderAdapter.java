/*
 * Backs the editable route list, one row per point with order number, icon, name, distance to the
 * next point, arrows and click actions. The helper listeners share this adapter's state: orderIds
 * holds point ids in list order and highlightOrder marks a row to flash after a move. A move or
 * delete changes orderIds; saveOrder writes each index back as my_order, reloads items through the
 * route map activity and redraws. The context must be a RouteMapActivity, since reloads and
 * refreshes cast to it.
 */
package com.beldario.appid1402.map_module.route;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.beldario.appid1402.R;
import com.beldario.appid1402.database.RoutePointsTable;

import java.text.DecimalFormat;
import java.util.HashMap;

public class RouteOrderAdapter extends BaseAdapter {
  final String tag = "RouteItemsAdapter";
  /**
   * Order index of the row to flash lavender on the next redraw; -1 means none, and getView clears
   * it after the first match.
   */
  int highlightOrder = -1;
  Context context;
  /**
   * Route points keyed by list position, 0 to size-1; loadOrderIds and getView look them up by
   * that index.
   */
  SparseArray<HashMap<String, String>> items;
  TextView nameView;
  ImageView iconView;
  LinearLayout dayLayout;
  TextView fromView;
  TextView toView;
  TextView distanceView;
  ImageView arrowUpView;
  ImageView arrowDownView;
  TextView orderView;
  /**
   * Point ids in display order; index i becomes the my_order value written by saveOrder.
   */
  String[] orderIds;

  RouteOrderAdapter(Context context, SparseArray<HashMap<String, String>> items) {
    this.context = context;
    this.items = items;
    loadOrderIds();
  }

  /**
   * Removes one route point row by id; callers refresh the list afterwards through saveOrder.
   */
  final void deleteById(String id) {
    RoutePointsTable db = new RoutePointsTable(context);
    String selection = "id=?";
    String[] selectionArgs = {id};
    db.delete(selection, selectionArgs);
    db.closeDatabase();
  }

  /**
   * Replaces items with a fresh query from the hosting RouteMapActivity and tells the list to
   * redraw.
   */
  public void reloadItems() {
    RouteMapActivity activity = (RouteMapActivity) context;
    items = activity.loadRoutePoints();
    notifyDataSetChanged();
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

  /**
   * Writes each id's array index as its my_order, so stored orders become 0,1,2 in array order;
   * for ids x,y,z, y gets 1. Items are then reloaded so the list matches.
   */
  final void saveOrder() {
    RoutePointsTable db = new RoutePointsTable(context);
    for (int i=0; i<orderIds.length; i++) {
      ContentValues editItemDescription = new ContentValues();
      editItemDescription.put("my_order", i);
      String selection = "id=?";
      String id = orderIds[i];
      Log.d(tag,"new stack= " + id);
      String[] selectionArgs = {id};
      db.update(editItemDescription, selection, selectionArgs);
    }
    db.closeDatabase();
    reloadItems();
  }

  /**
   * Rebuilds orderIds from items in position order; with no items the array is empty. Expects a
   * row at every key from 0 to size-1.
   */
  final void loadOrderIds() {
    orderIds = new String[items.size()];
    for (int i=0; i<items.size(); i++) {
      HashMap<String, String> item = items.get(i);
      Log.d(tag,"stack= " + item.get("id"));
      Log.d(tag,"my_order= " + item.get("my_order"));
      orderIds[i] = item.get("id");
    }
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.route_day_item, parent, false);
    }

    HashMap<String, String> item = items.get(position);

    int currentOrder = 0;
    if (item != null) {
      currentOrder = Integer.parseInt(item.get("my_order"));

      dayLayout = (LinearLayout) convertView.findViewById(R.id.route_day_from_to);

      iconView = (ImageView) convertView.findViewById(R.id.route_day_icon);
      String icon_url = item.get("icon_url");
      // Icons load asynchronously through Picasso with a placeholder; rows without an icon URL
      // hide the icon.
      if (icon_url != null && !icon_url.equals("")) {
        iconView.setVisibility(View.VISIBLE);
        Picasso.with(context).load(icon_url).placeholder(R.drawable.ic_noimage_small).into(iconView);
      } else {
        iconView.setVisibility(View.GONE);
      }

      final LinearLayout mainView = (LinearLayout) convertView.findViewById(R.id.route_day_order_main);
      // A row whose order matches highlightOrder turns lavender for one second before
      // HighlightResetRunnable restores it, and highlightOrder is cleared so only one redraw
      // flashes. Other rows get the normal background, which also clears any tint left on a
      // recycled view.
      if (highlightOrder != -1 && highlightOrder == currentOrder) {
        mainView.setBackgroundColor(context.getResources().getColor(R.color.Lavender));
        int HIGHLIGHT_TIME_OUT = 1000; //ms
        new Handler().postDelayed(new HighlightResetRunnable(this, mainView), HIGHLIGHT_TIME_OUT);
        highlightOrder = -1;
      } else {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          mainView.setBackground(context.getResources().getDrawable(R.drawable.background_block_clickable));
        } else {
          mainView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_block_clickable));
        }
      }

      arrowUpView = (ImageView) convertView.findViewById(R.id.route_day_order_up);
      int upVisibility = View.VISIBLE;
      // Arrows are hidden by list position (first row has no up arrow, last no down), but the
      // listeners receive the row's stored order.
      if (position == 0) {
        upVisibility = View.INVISIBLE;
      }
      arrowUpView.setVisibility(upVisibility);
      arrowUpView.setOnClickListener(new MoveUpListener(this, mainView, currentOrder));
      
      arrowDownView = (ImageView) convertView.findViewById(R.id.route_day_order_down);
      int downVisibility = View.VISIBLE;
      if (position+1 == items.size()) {
        downVisibility = View.INVISIBLE;
      }
      arrowDownView.setVisibility(downVisibility);
      arrowDownView.setOnClickListener(new MoveDownListener(this, mainView, currentOrder));
                  
      mainView.setOnClickListener(new OpenContactListener(this, item));

      mainView.setOnLongClickListener(new DeleteLongClickListener(this, currentOrder));

      orderView = (TextView) convertView.findViewById(R.id.route_day_order);
      orderView.setText("" + (currentOrder + 1));

      nameView = (TextView) convertView.findViewById(R.id.route_day_name);
      nameView.setText(item.get("name"));

      fromView = (TextView) convertView.findViewById(R.id.route_day_from);
      // The from and to labels name this point and the next one, e.g. order 2 shows 3 to 4.
      fromView.setText("" + (currentOrder + 1));

      toView = (TextView) convertView.findViewById(R.id.route_day_to);
      toView.setText("" + (currentOrder + 2));

      distanceView = (TextView) convertView.findViewById(R.id.route_day_distance);
      double distanceD = 0;
      try {
        distanceD = Double.parseDouble(item.get("distance"));
      } catch (Exception e) {
      }
      // At most two decimals with trailing zeros dropped: 1234.5 stays 1234.5 and 12.0 shows as
      // 12; a missing distance shows 0.
      DecimalFormat df = new DecimalFormat("#.##");
      String distanceText = df.format(distanceD);
      // The distance leg is shown for every point but the last; with 3 points, order 2 hides it.
      if (currentOrder + 1 < items.size()) {
        dayLayout.setVisibility(View.VISIBLE);
        distanceView.setText(distanceText + " m.");
      } else {
        dayLayout.setVisibility(View.GONE);
        distanceView.setText("");
      }
    }
    return convertView;
  }
}
