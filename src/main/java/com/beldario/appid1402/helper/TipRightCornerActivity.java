/*
 * Shows one tip picked by the int extra "tip_key". When its button is tapped, it records in
 * preferences that this tip was acknowledged, then closes. getTipText turns the key into the
 * displayed text, and the click listener maps the same key to its own preference name, storing 1.
 * A missing or unknown key shows empty text and stores nothing.
 */
package com.beldario.appid1402.helper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beldario.appid1402.R;

public class TipRightCornerActivity extends Activity {

	public final static int GENERATE_NEW_ROUTE = 0;
	public final static int ADD_POINT_FROM_FAVORITE = 1;
	public final static int SHOW_LINES_BTW_POINTS = 2;
	MyPreferencesManager myPreferencesManager;

	/**
	 * Looks up the string resource for a tip constant; any other code, including the default -1,
	 * yields an empty string.
	 */
	private String getTipText(int code) {
		String s = "";
		switch (code) {
		case GENERATE_NEW_ROUTE:
			s = getString(R.string.generate_new_route);
			break;
		case ADD_POINT_FROM_FAVORITE:
			s = getString(R.string.add_point_from_favorite);
			break;
		case SHOW_LINES_BTW_POINTS:
			s = getString(R.string.show_route_between_points);
			break;
		}
		return s;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tip_right_coner);

		// Declared final so the click listener below can capture it; -1 matches none of the three
		// constants.
		final int key = getIntent().getIntExtra("tip_key", -1);

		TextView text = (TextView) findViewById(R.id.tip_right_coner_text);
		text.setText(getTipText(key));
		myPreferencesManager = new MyPreferencesManager(this);
		Button gotit = (Button) findViewById(R.id.tip_right_coner_button);
		gotit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each constant writes a different preference name with the value 1, so
				// acknowledging one tip leaves the others untouched.
				if (key == GENERATE_NEW_ROUTE) {
					myPreferencesManager
							.saveIntPreferences("tip_routes_key_generate", 1);
				}
				if (key == ADD_POINT_FROM_FAVORITE) {
					myPreferencesManager
							.saveIntPreferences("tip_routes_key_add_point", 1);
				}
				if (key == SHOW_LINES_BTW_POINTS) {
					myPreferencesManager
							.saveIntPreferences("tip_routes_draw_offline", 1);
				}

				finish();
			}
		});
	}
}
