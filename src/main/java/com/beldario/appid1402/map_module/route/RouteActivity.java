package com.beldario.appid1402.map_module.route;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1402.R;
import com.beldario.appid1402.database.RouteTable;
import com.beldario.appid1402.helper.ColorsManager;
import com.beldario.appid1402.helper.Settings;
import com.beldario.appid1402.helper.SubActivity;

import java.util.HashMap;

/**
 * The days of the user's route with their totals. Sets the number of days (RouteDaysDialog),
 * downloads a ready route (DownloadRouteActivity), uploads the route (UploadRouteActivity), and
 * opens a day on the map (RouteMapActivity, extras "url" = day id, "title", "map_trigger").
 */
public class RouteActivity extends SubActivity {

	ListView routeList;
	TextView emptyText;
	String appId = "";
	SparseArray<HashMap<String, String>> days = new SparseArray<HashMap<String, String>>();

	@Override
	public void setActionBarTitle() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(getString(R.string.route_activity_title));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		easyTracker.send(MapBuilder.createEvent("route activity", "routes list", "loads", null).build());
		appId = new Settings().getAppId(this);
		View currentView = LayoutInflater.from(this).inflate(R.layout.route_activity, null, false);
		mDrawer.addView(currentView, 0);

		routeList = (ListView) findViewById(R.id.route_activity_list);
		emptyText = (TextView) findViewById(R.id.route_activity_empty);
		routeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, String> day = days.get(position);
				if (day != null) {
					Intent intent = new Intent(RouteActivity.this, RouteMapActivity.class);
					intent.putExtra("url", day.get("id"));
					intent.putExtra("title", day.get("name"));
					intent.putExtra("map_trigger", "online_map");
					startActivity(intent);
				}
			}
		});

		int titleColor = new ColorsManager(this).getTitleColor();
		Button daysButton = (Button) findViewById(R.id.route_activity_days);
		daysButton.setBackgroundColor(titleColor);
		daysButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new RouteDaysDialog(RouteActivity.this).showRouteDaysDialog();
			}
		});
		Button downloadButton = (Button) findViewById(R.id.route_activity_download);
		downloadButton.setBackgroundColor(titleColor);
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(RouteActivity.this, DownloadRouteActivity.class));
			}
		});
		Button uploadButton = (Button) findViewById(R.id.route_activity_upload);
		uploadButton.setBackgroundColor(titleColor);
		uploadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(RouteActivity.this, UploadRouteActivity.class));
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshRouteList();
	}

	/**
	 * Reads the user's days again and shows them with their totals.
	 */
	public void refreshRouteList() {
		RouteTable routeTable = new RouteTable(this);
		routeTable.createTableIfNotExists();
		if (routeTable.getVersion() > 1) {
			days = routeTable.select(new String[]{"id", "name"}, "type=? AND app_id=?",
					new String[]{"user", appId}, "id ASC");
		} else {
			days = routeTable.select(new String[]{"id", "name"}, "type=?", new String[]{"user"}, "id ASC");
		}
		routeTable.closeDatabase();
		for (int i = 0; i < days.size(); i++) {
			RouteMapActivity.loadRoutePoints(this, days.get(i).get("id"));
		}
		routeList.setAdapter(new RouteSummaryAdapter(this, days));
		emptyText.setVisibility(days.size() == 0 ? View.VISIBLE : View.GONE);
	}
}
