/*
 * Screen that lists pictures in a grid. It reads parallel URL, author, name and license arrays
 * from the intent, logs a load event to analytics and, when URLs are present, hands the arrays to
 * ImagesGridAdapter. Tapping a cell then opens the full gallery through that adapter.
 */
package com.beldario.appid1402.images;

import android.os.Bundle;
import android.widget.GridView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1402.R;
import com.beldario.appid1402.helper.SubActivity;

public class ImagesGridViewActivity extends SubActivity {
	final String logTag = "ImagesGridViewActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.images_grid_activity);
		super.loadLeftMenu();
		// Sends one analytics event per creation, counting how often the grid is opened.
		EasyTracker.getInstance(this).send(
				MapBuilder.createEvent("image grid", "loads counter", "loads",
						null).build());

		GridView gridview = (GridView) findViewById(R.id.images_grid_activity_grid);
		String[] picsUrls = getIntent().getStringArrayExtra("pics_urls");
		String[] picsAuthors = getIntent().getStringArrayExtra("pics_authors");
		String[] picsNames = getIntent().getStringArrayExtra("pics_names");
		String[] picsLicenses = getIntent().getStringArrayExtra(
				"pics_licenses");

		// Without URLs no adapter is set and the grid stays empty; the other arrays are passed as
		// received, even if null.
		if (picsUrls != null && picsUrls.length > 0) {
			gridview.setAdapter(new ImagesGridAdapter(ImagesGridViewActivity.this,
					picsUrls, picsAuthors, picsNames, picsLicenses));
		}
	}

	@Override
	public void setActionBarTitle() {
	}
}
