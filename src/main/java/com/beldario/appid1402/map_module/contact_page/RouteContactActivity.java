package com.beldario.appid1402.map_module.contact_page;

import android.util.SparseArray;

import com.beldario.appid1402.database.RoutePointsTable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Contact pages of the points of one route day. Extras: "id" (int, the route_points row shown
 * first) and "map_id" (the day); the pages follow the day's order.
 */
public class RouteContactActivity extends ContactPageActivity {

    @Override
    ArrayList<HashMap<String, String>> loadMarkers() {
        String pointId = String.valueOf(getIntent().getIntExtra("id", -1));
        String mapId = getIntent().getStringExtra("map_id");
        RoutePointsTable table = new RoutePointsTable(this);
        SparseArray<HashMap<String, String>> rows;
        if (mapId != null) {
            rows = table.select(RoutePointsTable.allUserColumns, "map_id=?", new String[]{mapId}, "my_order ASC");
        } else {
            rows = table.select(RoutePointsTable.allUserColumns, "id=?", new String[]{pointId});
        }
        table.closeDatabase();
        ArrayList<HashMap<String, String>> points = new ArrayList<HashMap<String, String>>();
        startPosition = 0;
        for (int i = 0; i < rows.size(); i++) {
            if (pointId.equals(rows.get(i).get("id"))) {
                startPosition = i;
            }
            points.add(rows.get(i));
        }
        return points;
    }

    /**
     * A route point is a copy: editing it would change another table's row with the same id.
     */
    @Override
    boolean canEditPoint(HashMap<String, String> properties) {
        return false;
    }
}
