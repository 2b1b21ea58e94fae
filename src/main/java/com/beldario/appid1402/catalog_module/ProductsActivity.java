/*
 * Lists catalog products. onCreate inflates the products layout, and downloadJSON starts a
 * MyTaskGet for the intent's "url" extra. showProducts expects a JSONObject whose "items" array is
 * handed to a ProductsAdapter for the list view.
 */
package com.beldario.appid1402.catalog_module;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.beldario.appid1402.R;
import com.beldario.appid1402.helper.ActivityInterface;
import com.beldario.appid1402.helper.MyActivity;
import com.beldario.appid1402.helper.MyTaskGet;

import org.json.simple.JSONObject;

public class ProductsActivity extends MyActivity implements ActivityInterface {

	final private String tag = "ProductsActivity";

	public void showProducts(Object result) {
		JSONObject response = (JSONObject) result;
		org.json.simple.JSONArray items = null;
		// A null response or a missing items array leaves the list without an adapter, so nothing
		// is shown.
		if(response != null) {
			items = (org.json.simple.JSONArray) response.get("items");
		}

		ListView itemsList = (ListView) findViewById(R.id.products_listview);
		if(items != null) {
			itemsList.setAdapter(new ProductsAdapter(this, items));
		}
	}

	public void downloadJSON() {
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		MyTaskGet taskGet = new MyTaskGet(this, tag);
		// With no url extra, no request starts and the list stays empty.
		if(url != null) taskGet.execute(url);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.products);

		downloadJSON();
	}

	public void onResume() {
		super.onResume();
		Log.d(tag, "onResume");
	}
}
