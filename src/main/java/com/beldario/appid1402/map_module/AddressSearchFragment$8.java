package com.beldario.appid1402.map_module;

import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.beldario.appid1402.database.AddressVirtualTable;
import com.beldario.appid1402.helper.MyPreferencesManager;

import java.util.HashMap;

class AddressSearchFragment$8 extends
		AsyncTask<Void, Void, SparseArray<HashMap<String, String>>> {

	final AddressSearchFragment this$0;

	AddressSearchFragment$8(AddressSearchFragment addresssearchfragment) {
		this$0 = addresssearchfragment;
	}

	protected SparseArray<HashMap<String, String>> doInBackground(
			Void params[]) {
		SparseArray<HashMap<String, String>> sa = null;

		AddressVirtualTable addressVirtualTable = new AddressVirtualTable(
				this$0.activity, this$0.activity.mainDbFileName);

		// The virtual table is used only if it already exists, since this check does not create
		// it. Otherwise the plain offline address search runs.
		if (addressVirtualTable.isTableExistsWithoutCreating()) {
			sa = this$0.searchVirtualTable(addressVirtualTable);
		} else {
			sa = this$0.searchOfflineAddresses();
		}

		// The table is closed on both paths, even though only the first one queries it.
		addressVirtualTable.closeDatabase();

		return sa;
	}

	protected void onPreExecute() {
		if (this$0.hintView != null) {
			this$0.hintView.setVisibility(View.GONE);
		}

		this$0.progressBar.setVisibility(View.VISIBLE);
	}

	protected void onPostExecute(
			SparseArray<HashMap<String, String>> sparsearray) {
		this$0.progressBar.setVisibility(View.GONE);

		MyPreferencesManager preferencesManager = new MyPreferencesManager(this$0.activity);
		MapHelper mapHelper = new MapHelper(preferencesManager);

		if (sparsearray != null && sparsearray.size() > 0) {
			// Element 0 having "msa_address" marks the results as coming from the own address
			// table, which uses a different adapter. Both lists are sorted by distance from the
			// last known location.
			Object checkElement = sparsearray.get(0).get("msa_address");

			if (checkElement != null) {
				Log.d("AddressSearchFragment", "result.size() = " + sparsearray.size());
				SearchAddressOwnTableAdapter adapter = new SearchAddressOwnTableAdapter(
						this$0.activity, mapHelper.sortByDistance(this$0.activity.statsTracker
								.getLastLocation(), sparsearray));
				this$0.resultsList.setAdapter(adapter);
			} else {
				SearchByAddressAdapter adapter = new SearchByAddressAdapter(
						this$0.activity, mapHelper.sortByDistance(this$0.activity.statsTracker
								.getLastLocation(), sparsearray));
				this$0.resultsList.setAdapter(adapter);
			}
		} else {
			// A null or empty result clears the list.
			this$0.clearResults();
		}
	}
}
