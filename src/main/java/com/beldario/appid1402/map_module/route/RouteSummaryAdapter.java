/*
 * Backs the list of saved routes, each row showing a route's name, point count, total distance in
 * kilometres and estimated car and foot travel times. For each row drawn it queries route_points
 * for points whose map_id equals the route's id, sums their distances in metres and passes the
 * formatted kilometre text to setTimeTexts.
 */
package com.beldario.appid1402.map_module.route;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1402.R;
import com.beldario.appid1402.database.RoutePointsTable;

import java.text.DecimalFormat;
import java.util.HashMap;

public class RouteSummaryAdapter extends BaseAdapter {
  Context context;
  SparseArray<HashMap<String, String>> items;
  TextView nameView;
  TextView pointsCounterView;
  TextView distanceView;
  TextView carTimeView;
  TextView footTimeView;

  public RouteSummaryAdapter(Context context, SparseArray<HashMap<String, String>> items) {
    this.context = context;
    this.items = items;
  }

  /**
   * Parses the already formatted kilometre text back to a number, turning a comma decimal
   * separator into a dot first; unparseable or zero gives -:-- for both times.
   */
  private void setTimeTexts(String distanceText) {
    double distance = 0;
    try {
      distance = Double.parseDouble(distanceText.replace(",","."));
    } catch (Exception e) {
    }
    double carHours = 0;
    double footHours = 0;
    String carTime;
    String footTime;
    if (distance != 0) {
      // travel times assume 40 km/h by car and 5 km/h on foot
      carHours = distance / 40;
      footHours = distance / 5;
      // Times are truncated to whole minutes and shown as h:mm. Example: 10 km gives 0.25 h, 15
      // minutes, shown 0:15 by car, and 2 h, 120 minutes, shown 2:00 on foot.
      double carTimeMinutes = carHours * 60;
      int carTimeH = (int) carTimeMinutes / 60;
      int carTimeM = (int) carTimeMinutes % 60;
      carTime = String.format("%d:%02d", carTimeH, carTimeM);

      double footTimeMinutes = footHours * 60;
      int footTimeH = (int) footTimeMinutes / 60;
      int footTimeM = (int) footTimeMinutes % 60;
      footTime = String.format("%d:%02d", footTimeH, footTimeM);
    } else {
      carTime = "-:--";
      footTime = "-:--";
    }

    // The time views are null until getView has found them for a row.
    if (carTimeView != null) {
      carTimeView.setText(carTime);
    }

    if (footTimeView != null) {
      footTimeView.setText(footTime);
    }
  }

  public int getCount() {
    return items.size();
  }

  public Object getItem(int position) {
    return null;
  }

  public long getItemId(int position) {
    return 0;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.route_item, parent, false);
    }

    HashMap<String, String> item = items.get(position);

    if (item != null) {
      nameView = (TextView) convertView.findViewById(R.id.route_item_name);
      nameView.setText(item.get("name"));

      carTimeView = (TextView) convertView.findViewById(R.id.route_item_car_time);
      footTimeView = (TextView) convertView.findViewById(R.id.route_item_foot_time);
      RoutePointsTable db = new RoutePointsTable(context);
      // Each row opens its own table helper, which is closed on both branches.
      if (db.isTableExists()) {
        String[] selectedColumns = {"id", "distance"};
        // A route row's own id is the map_id of its points.
        SparseArray<HashMap<String, String>> assoc = db.select(selectedColumns, "map_id=?", new String[]{item.get("id")});
        db.closeDatabase();

        pointsCounterView = (TextView) convertView.findViewById(R.id.route_item_points_counter);
        if (assoc != null) {
          pointsCounterView = (TextView) convertView.findViewById(R.id.route_item_points_counter);
          pointsCounterView.setText("" + assoc.size());

          HashMap<String, String> point;
          Double totalDistance = 0.0;
          // Distances are summed until the first missing or unparseable one, which stops the loop
          // and keeps the partial total.
          for (int i = 0; i < assoc.size(); i++) {
            point = assoc.get(i);
            try {
              totalDistance = totalDistance + Double.parseDouble(point.get("distance"));
            } catch (Exception e) {
              break;
            }
          }
          distanceView = (TextView) convertView.findViewById(R.id.route_item_distance);
          DecimalFormat df = new DecimalFormat("#.##");
          // Metres to kilometres with at most two decimals: 12340 m gives 12.34.
          String distanceText = df.format(totalDistance/1000);

          setTimeTexts(distanceText);
          distanceView.setText(distanceText + " km");
        } else {
          // A null query result shows a count of 0 and leaves the distance and time views as they
          // were.
          pointsCounterView.setText("0");
        }
      } else {
        db.closeDatabase();
      }
    }
    return convertView;
  }
}
