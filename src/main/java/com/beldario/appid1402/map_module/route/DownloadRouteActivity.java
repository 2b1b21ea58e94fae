package com.beldario.appid1402.map_module.route;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1402.R;
import com.beldario.appid1402.helper.MyTaskGet;
import com.beldario.appid1402.helper.Settings;
import com.beldario.appid1402.helper.SubActivity;

import org.json.simple.JSONArray;

import java.util.Locale;

/**
 * Ready-made routes from the server; opening one replaces the user's days
 * (RouteDownloadAdapter), then this screen closes.
 */
public class DownloadRouteActivity extends SubActivity {

	static final String ROUTES_URL = "http://routes.example/gid/api/getRouters/lang/";

	ListView routeList;
	TextView emptyText;
	ProgressBar progressBar;

	@Override
	public void setActionBarTitle() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(getString(R.string.download_route_title));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		easyTracker.send(MapBuilder.createEvent("route activity", "download", "loads", null).build());
		View currentView = LayoutInflater.from(this).inflate(R.layout.download_route_activity, null, false);
		mDrawer.addView(currentView, 0);

		routeList = (ListView) findViewById(R.id.download_route_list);
		emptyText = (TextView) findViewById(R.id.download_route_empty);
		progressBar = (ProgressBar) findViewById(R.id.download_route_progress);

		new MyTaskGet(this, "DownloadRouteActivity", progressBar).execute(ROUTES_URL
				+ Locale.getDefault().getLanguage() + "/appId/" + Settings.ID);
	}

	/**
	 * The routes: an array of {title, description, points: [[server_id, ...] per day]}; null
	 * after a failed request.
	 */
	public void onRouteLoaded(Object obj) {
		if (isFinishing()) {
			return;
		}
		if (obj instanceof JSONArray && !((JSONArray) obj).isEmpty()) {
			routeList.setAdapter(new RouteDownloadAdapter(this, (JSONArray) obj, easyTracker));
			emptyText.setVisibility(View.GONE);
		} else {
			emptyText.setText(getString(obj == null ? R.string.download_route_error : R.string.download_route_empty));
			emptyText.setVisibility(View.VISIBLE);
		}
	}
}
