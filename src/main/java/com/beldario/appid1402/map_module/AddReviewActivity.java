/*
 * Review form for one place. onCreate takes the place's id, name and language from the intent and
 * wires the send button to sendReview. sendReview refuses blank text, sends an analytics event,
 * and posts the review with MyTaskPost, which is given this screen's progress bar.
 * showResultDialog shows the answer; on success it also activates the rate-app module before
 * closing.
 */
package com.beldario.appid1402.map_module;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1402.R;
import com.beldario.appid1402.helper.ColorsManager;
import com.beldario.appid1402.helper.MyTaskPost;
import com.beldario.appid1402.helper.Settings;
import com.beldario.appid1402.helper.SubActivity;
import com.beldario.appid1402.map_module.contact_page.AppiaModule;
import com.beldario.appid1402.map_module.contact_page.RateAppModule;
import com.beldario.appid1402.map_module.contact_page.RootActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Writes a review of a place and posts it ("add_review_to_object"). Extras: "server_id" or
 * "marker_id", "marker_name", "marker_language" (default "en").
 */
public class AddReviewActivity extends SubActivity {

	/**
	 * The id the review is posted for.
	 */
	String serverId;
	String language;
	EditText reviewText;
	ProgressBar progressBar;

	@Override
	public void setActionBarTitle() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View currentView = LayoutInflater.from(this).inflate(R.layout.add_review_activity, null, false);
		mDrawer.addView(currentView, 0);

		Intent intent = getIntent();
		serverId = intent.getStringExtra("server_id");
		// A missing server_id falls back to marker_id; if both are missing, the id stays null.
		if (serverId == null) {
			serverId = intent.getStringExtra("marker_id");
		}
		language = intent.getStringExtra("marker_language");
		if (language == null) {
			language = "en";
		}
		String name = intent.getStringExtra("marker_name");
		TextView nameText = (TextView) findViewById(R.id.add_review_name);
		// Without a name, the layout's own text stays.
		if (name != null) {
			nameText.setText(name);
		}
		reviewText = (EditText) findViewById(R.id.add_review_text);
		progressBar = (ProgressBar) findViewById(R.id.add_review_progress);
		Button sendButton = (Button) findViewById(R.id.add_review_send);
		// Tinted with the app's title colour.
		sendButton.setBackgroundColor(new ColorsManager(this).getTitleColor());
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendReview();
			}
		});
	}

	final void sendReview() {
		// Trimmed, so text of only spaces counts as empty.
		String text = reviewText.getText().toString().trim();
		if (text.equals("")) {
			Toast.makeText(this, getString(R.string.review_empty), Toast.LENGTH_LONG).show();
			return;
		}
		// Counted only for reviews that pass the empty check.
		easyTracker.send(MapBuilder.createEvent("contact page", "review", "send review press", null).build());
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// The "type" field marks this post as a review; the other fields are the place id, the
		// text and its language.
		nameValuePairs.add(new BasicNameValuePair("type", "review"));
		nameValuePairs.add(new BasicNameValuePair("server_id", serverId));
		nameValuePairs.add(new BasicNameValuePair("text", text));
		nameValuePairs.add(new BasicNameValuePair("language", language));
		new MyTaskPost(this, "add_review_to_object", nameValuePairs, progressBar).execute(Settings.POST_URL);
	}

	/**
	 * "success" thanks the user and closes the screen after OK; anything else shows "Error" and
	 * keeps the text.
	 */
	public void showResultDialog(String result) {
		// Only the exact string "success" counts.
		final boolean success = result.equals("success");
		AlertDialog.Builder popup = new AlertDialog.Builder(this);
		popup.setMessage(success ? getString(R.string.review_thank_you) : "Error");
		popup.setPositiveButton(getString(R.string.review_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				if (success) {
					// Only the first RateAppModule in the shared module list is activated.
					for (AppiaModule el : RootActivity.modules) {
						if (el instanceof RateAppModule) {
							el.activate();
							break;
						}
					}
					// RESULT_OK tells the caller the review was accepted.
					setResult(RESULT_OK);
					finish();
				}
			}
		});
		popup.show();
	}
}
