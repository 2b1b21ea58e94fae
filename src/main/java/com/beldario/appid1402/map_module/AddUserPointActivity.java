/*
 * Edit screen for a point the user made. The fields start from the intent extras. savePoint writes
 * the trimmed name and description to that row of the user table, then returns them with the id to
 * the caller and closes.
 */
package com.beldario.appid1402.map_module;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.beldario.appid1402.R;
import com.beldario.appid1402.database.UserTable;
import com.beldario.appid1402.helper.ColorsManager;
import com.beldario.appid1402.helper.SubActivity;

/**
 * Edits the name and description of an own point (user_db markers row "id"). Extras and result:
 * "name", "description", "id".
 */
public class AddUserPointActivity extends SubActivity {

	String pointId;
	EditText nameField;
	EditText descriptionField;

	@Override
	public void setActionBarTitle() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View currentView = LayoutInflater.from(this).inflate(R.layout.add_user_point_activity, null, false);
		mDrawer.addView(currentView, 0);

		// Key for the update, and echoed back in the result.
		pointId = getIntent().getStringExtra("id");
		nameField = (EditText) findViewById(R.id.add_user_point_name);
		descriptionField = (EditText) findViewById(R.id.add_user_point_description);
		// Only on first creation: after a recreation the fields keep the user's edits instead of
		// being reset from the extras.
		if (savedInstanceState == null) {
			nameField.setText(getIntent().getStringExtra("name"));
			descriptionField.setText(getIntent().getStringExtra("description"));
		}
		Button saveButton = (Button) findViewById(R.id.add_user_point_save);
		saveButton.setBackgroundColor(new ColorsManager(this).getTitleColor());
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				savePoint();
			}
		});
	}

	final void savePoint() {
		String name = nameField.getText().toString().trim();
		String description = descriptionField.getText().toString().trim();
		// A blank name is refused; a blank description is allowed.
		if (name.equals("")) {
			Toast.makeText(this, getString(R.string.user_point_name_required), Toast.LENGTH_LONG).show();
			return;
		}
		UserTable table = new UserTable(this);
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("description", description);
		// The row is matched by id through a bound argument.
		table.update(values, "id=?", new String[]{pointId});
		table.closeDatabase();

		Intent result = new Intent();
		result.putExtra("name", name);
		result.putExtra("description", description);
		result.putExtra("id", pointId);
		setResult(RESULT_OK, result);
		finish();
	}
}
