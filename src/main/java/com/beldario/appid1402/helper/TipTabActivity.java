/*
 * Shows a tab tip chosen by the "tip_key" extra, and on tapping its button stores 1 under that
 * tip's preference name before finishing. The key both picks the text and, in the listener, picks
 * which preference to write, so any other value shows empty text and writes nothing.
 */
package com.beldario.appid1402.helper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beldario.appid1402.R;

public class TipTabActivity extends Activity {

	public final static int SEARCH = 1;
	public final static int MAP = 2;
	MyPreferencesManager myPreferencesManager;

	/**
	 * Constants start at 1, so 0 or the default -1 both fall through the switch and return "".
	 */
	private String getTipText(int code) {
		String s = "";
		switch (code) {
		case SEARCH:
			s = getString(R.string.tip_search);
			break;
		case MAP:
			s = getString(R.string.tip_map);
			break;
		}
		return s;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tip_three_tab);

		// Final so the anonymous listener can read it when the button is tapped.
		final int key = getIntent().getIntExtra("tip_key", -1);
		TextView challenge = (TextView) findViewById(R.id.tip_three_tab_text);
		challenge.setText(getTipText(key));
		myPreferencesManager = new MyPreferencesManager(this);
		Button gotit = (Button) findViewById(R.id.tip_three_tab_button);
		gotit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (key == MAP) {
					myPreferencesManager
							.saveIntPreferences("tip_tab_key_map", 1);
				}
				if (key == SEARCH) {
					myPreferencesManager.saveIntPreferences(
							"tip_tab_key_search", 1);
				}

				finish();
			}
		});
	}
}
