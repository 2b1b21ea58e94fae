/*
 * Form for a business to send its details. sendCompany checks the required fields and posts them,
 * with the app id, through MyTaskPost. The overridden onPostExecute reads the reply and shows a
 * dialog. showDialog serves all three outcomes (missing fields, sent, error) and closes the screen
 * after OK only when the details were sent.
 */
package com.beldario.appid1402.map_module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1402.R;
import com.beldario.appid1402.helper.ColorsManager;
import com.beldario.appid1402.helper.MyTaskPost;
import com.beldario.appid1402.helper.Settings;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A form for a business to ask to be listed in the guide; it is posted to the backend as
 * type "add_company".
 */
public class AddYourCompanyActivity extends com.beldario.appid1402.helper.SubActivity {

	EditText nameField;
	EditText addressField;
	EditText phoneField;
	EditText emailField;
	EditText descriptionField;
	ProgressBar loader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View content = inflater.inflate(R.layout.activity_add_your_company, null, false);
		mDrawer.addView(content, 0);

		// Counts each opening of the form.
		easyTracker.send(MapBuilder.createEvent("add company", "form", "loads", null).build());

		nameField = (EditText) findViewById(R.id.add_company_name);
		addressField = (EditText) findViewById(R.id.add_company_address);
		phoneField = (EditText) findViewById(R.id.add_company_phone);
		emailField = (EditText) findViewById(R.id.add_company_email);
		descriptionField = (EditText) findViewById(R.id.add_company_description);
		loader = (ProgressBar) findViewById(R.id.add_company_loader);
		// Hidden at start; the reply handler hides it again.
		loader.setVisibility(View.GONE);

		Button send = (Button) findViewById(R.id.add_company_send);
		send.setBackgroundColor(new ColorsManager(this).getTitleColor());
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendCompany();
			}
		});
	}

	final void sendCompany() {
		String name = nameField.getText().toString().trim();
		String phone = phoneField.getText().toString().trim();
		String email = emailField.getText().toString().trim();
		// A name is required, plus a phone or an email. Name "A" with only an email passes; name
		// "A" with neither is refused.
		if (name.equals("") || (phone.equals("") && email.equals(""))) {
			showDialog(getString(R.string.add_company_required), false);
			return;
		}
		easyTracker.send(MapBuilder.createEvent("add company", "form", "send press", null).build());

		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("type", "add_company"));
		// Settings supplies this app's id for the request.
		pairs.add(new BasicNameValuePair("app_id", new Settings().getAppId(this)));
		pairs.add(new BasicNameValuePair("name", name));
		pairs.add(new BasicNameValuePair("address", addressField.getText().toString().trim()));
		pairs.add(new BasicNameValuePair("phone", phone));
		pairs.add(new BasicNameValuePair("email", email));
		pairs.add(new BasicNameValuePair("description", descriptionField.getText().toString().trim()));

		new MyTaskPost(this, "add_company", pairs, loader) {
			@Override
			protected void onPostExecute(Object result) {
				loader.setVisibility(View.GONE);
				// Success needs a JSON object whose "status" is "success". String.valueOf turns a
				// missing status into "null", so that case fails.
				boolean success = result instanceof JSONObject
						&& "success".equals(String.valueOf(((JSONObject) result).get("status")));
				if (success) {
					showDialog(getString(R.string.add_company_sent), true);
				} else {
					showDialog(getString(R.string.add_company_error), false);
				}
			}
		}.execute(Settings.POST_URL);
	}

	/**
	 * finishAfter closes the screen when OK is pressed; the dialog itself closes either way.
	 */
	final void showDialog(String message, final boolean finishAfter) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (finishAfter) {
					finish();
				}
			}
		});
		builder.show();
	}

	@Override
	public void setActionBarTitle() {
		ActionBar actionBar = getSupportActionBar();
		// Guarded because the support action bar may be absent.
		if (actionBar != null) {
			actionBar.setTitle(getString(R.string.add_company_title));
		}
	}
}
