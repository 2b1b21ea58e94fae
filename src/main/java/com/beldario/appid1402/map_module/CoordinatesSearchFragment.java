/*
 * Lets the user type a latitude and a longitude, each as a whole part and a fractional part, then
 * stores that point as a user point and returns it to SearchActivity. onAttach keeps the host cast
 * to SearchActivity, which onCreateView and onPause both use. onCreateView reuses or inflates the
 * root view, sends analytics events and wires the search button. A press inserts a UserTable row
 * with a random server id, zeroes the saved map position, and finishes the activity with the
 * coordinates as extras.
 */
package com.beldario.appid1402.map_module;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.beldario.appid1402.R;
import com.beldario.appid1402.database.DbManager;
import com.beldario.appid1402.database.UserTable;
import com.beldario.appid1402.helper.ColorsManager;
import com.beldario.appid1402.helper.MyPreferencesManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Random;

public class CoordinatesSearchFragment extends Fragment {
    final String tag = "SearchCoordinates";
	
	/**
	 * Kept across onCreateView calls so an earlier view can be returned if a new inflation fails.
	 */
	View rootView;
	SearchActivity activity;

	EasyTracker tracker;


	@Override
	public void onAttach(Activity uncastedActivity) {
		super.onAttach(uncastedActivity);
		Log.d(tag, "onAttach");
		// A host that is not a SearchActivity makes this cast throw.
		activity = (SearchActivity)uncastedActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(tag, "onCreateView");

		// The old view is detached from its parent first, so that if it is returned again it can
		// be added to a new container without already having a parent.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		}
		try {
			rootView = inflater.inflate(R.layout.search_coordinates, container, false);
		} catch (InflateException e) {
        	// keep the previously inflated view, if any
        }

		// A "loads" event is sent every time the view is created, not once per fragment.
		tracker = EasyTracker.getInstance(activity);
		tracker.send(MapBuilder.createEvent("search", "coordinates search", "loads", null).build());

		// If there is no view at all, nothing is wired and null is returned.
		if (rootView != null) {
			final EditText latitudeStart = (EditText) rootView.findViewById(R.id.search_coordinates_latitude_start1);
			final EditText latitudeEnd = (EditText) rootView.findViewById(R.id.search_coordinates_latitude_end1);
			
			final EditText longitudeStart = (EditText) rootView.findViewById(R.id.search_coordinates_longitude_start1);
			final EditText longitudeEnd = (EditText) rootView.findViewById(R.id.search_coordinates_longitude_end1);
			
			Button button = (Button) rootView.findViewById(R.id.search_coordinates_search);

			ColorsManager c = new ColorsManager(activity);
			button.setBackgroundColor(c.getTitleColor());
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tracker.send(MapBuilder.createEvent("search", "coordinates search", "search press", null).build());

					// Joins the two fields around a dot, e.g. "48" and "8566" give 48.8566; a press
					// with empty or non-numeric fields does nothing.
					double latitude, longitude;
					try {
						// A minus sign typed in the whole-part field carries through; for example,
						// "-48" and "8566" give -48.8566.
						latitude = Double.valueOf(latitudeStart.getText().toString() + "." + latitudeEnd.getText().toString());
						longitude = Double.valueOf(longitudeStart.getText().toString() + "." + longitudeEnd.getText().toString());
					} catch (NumberFormatException e) {
						return;
					}

					DbManager userDb = new UserTable(activity);
					ContentValues cv = new ContentValues();

					Random random = new Random();
					// A random int that can be negative. It is stored in the row and returned as
					// the search id.
					int serverId = random.nextInt();

					cv.put("server_id", serverId);
					// Double concatenation gives a name such as "48.8566, 2.3522".
					cv.put("name", latitude + ", " + longitude);
					cv.put("country", "");
					cv.put("city", "");
					cv.put("address", "");
					cv.put("icon_url", "");
					cv.put("latitude", latitude);
					cv.put("longitude", longitude);
					cv.put("more_info_url", "");
					cv.put("favorite", 0);
					cv.put("user_point", 1);
					cv.put("description", "");

					userDb.insert(cv);
					// The database is closed right after the insert.
					userDb.closeDatabase();

					MyPreferencesManager pf = new MyPreferencesManager(activity);
					// The saved last latitude, longitude and zoom are zeroed before returning.
					pf.saveFloatPreferences("last_latitude", 0);
					pf.saveFloatPreferences("last_longitude", 0);
					pf.saveIntPreferences("last_zoom", 0);

					// set all select results as intent extras
					Intent intent = new Intent();
					intent.putExtra("latitude", latitude);
					intent.putExtra("longitude", longitude);
					// Unlike the address search, no "name" extra is sent. The id goes as a String.
					intent.putExtra("search_server_id", String.valueOf(serverId));

					// instantiate link to parent activity
					activity.setResult(Activity.RESULT_OK, intent);
					activity.finish();
				}
			});
		}

		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the fragment hides the soft keyboard through the host activity.
		activity.hideKeyboard();
	}

}
