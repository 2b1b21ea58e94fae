/*
 * Lets the user send this app's current route to a server along with a title and a description.
 * onCreate inflates the form into the drawer and wires the upload button. A click on it checks
 * that every day has points and that both fields are filled before submitRoute runs. submitRoute
 * reads the days and their point server_ids from the database, serializes them with Gson and posts
 * the JSON on an AsyncTask through uploadRoute. onPostExecute then maps the result to a thank-you
 * or network-error dialog via showMessage.
 */
package com.beldario.appid1402.map_module.route;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.FormEncodingBuilder;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.gson.Gson;
import com.beldario.appid1402.R;
import com.beldario.appid1402.database.RoutePointsTable;
import com.beldario.appid1402.database.RouteTable;
import com.beldario.appid1402.helper.ColorsManager;
import com.beldario.appid1402.helper.Settings;
import com.beldario.appid1402.helper.SubActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The activity for uploading route by user.
 */
public class UploadRouteActivity extends SubActivity {

	final String TAG = "UploadRouteActivity";
	
	/**
	 * Message codes understood by showMessage, with values 0 to 3.
	 */
	final int MSG_FIELDS_REQUIRED = 0;
	final int MSG_NETWORK_ERROR = 1;
	final int MSG_THANK_YOU = 2;
	final int MSG_EMPTY_DAYS = 3;
	
	EditText titleField;
	EditText descriptionField;
	Button uploadButton;
	
	/**
	 * Filled in onCreate; limits day queries to this app when the route table version is above 1.
	 */
	String appId = "";
	
	@Override
	public void setActionBarTitle() {}

	/**
	 * Posts the route JSON as form field "json" and returns 0 when response.isSuccessful() holds, 1
	 * otherwise; that 1 equals MSG_NETWORK_ERROR, which showResult relies on. Blocking network
	 * call, so it must stay off the main thread.
	 */
	private int uploadRoute(String data) throws IOException {
    	int answer;
    	// The device language code, e.g. "en" or "ru", goes into the request path.
    	String url = "http://routes.example/gid/api/saveNewRouter/lang/"+Locale.getDefault().getLanguage() + "/appId/1402";
		OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody requestBody = new FormEncodingBuilder().add("json", data).build();
        Request request = new Request.Builder().url(url).post(requestBody).build();
        // execute() blocks until the response arrives and throws IOException on connection
        // failure, which submitRoute's task turns into MSG_NETWORK_ERROR.
        Response response = okHttpClient.newCall(request).execute();
        response.body();
        if (response.isSuccessful()) {
        	answer = 0;
        } else {
        	answer = 1;
        }
		return answer;
    }
	
	/**
	 * Shows message: thank you or error.
	 */
	private void showMessage(int code) {
		// An unknown code leaves the message empty, and the dialog is still shown.
		String message = "";
		if (code == MSG_FIELDS_REQUIRED) {
			message = getString(R.string.all_fields_required);
		} else if (code == MSG_THANK_YOU) {
			message = getString(R.string.default_thank_you);
		} else if (code == MSG_NETWORK_ERROR) {
			message = getString(R.string.network_error);
		} else if (code == MSG_EMPTY_DAYS) {
			message = getString(R.string.route_has_empty_days);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the thank-you closes the activity; after an error the user can correct and retry.
				if (code == MSG_THANK_YOU) {
					finish();
				}
			}
        });
        builder.show();
	}
	
	/**
	 * Checks whether all days has points.
	 * @return true if all days has points and false otherwise
	 */
	final boolean allDaysHavePoints() {
		// Stays false when this app has no days, so an empty route is reported the same as one
		// with empty days.
		boolean ret = false;
		RouteTable routeTable = new RouteTable(this);
		SparseArray<HashMap<String, String>> days;
		if (routeTable.getVersion() > 1) {
			days = routeTable.select(new String[]{"id"}, "app_id=?", new String[]{appId});
		} else {
			days = routeTable.select(new String[]{"id"});
		}
		routeTable.closeDatabase();
		// check that all days has point
		if (days.size() > 0) {
			RoutePointsTable rpt = new RoutePointsTable(this);
			for (int j = 0; j < days.size(); j++) {
				SparseArray<HashMap<String, String>> pointsDB = rpt.select(new String[]{"id"}, 
						"map_id=?", new String[]{days.get(j).get("id")});
				// The first day with no points ends the check, e.g. days 5 and 7 with nothing
				// stored for 7 return false.
				if(pointsDB.size() == 0) {
					rpt.closeDatabase();
					return ret;
				}
			}
			rpt.closeDatabase();
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Checks whether the title or the description field is empty.
	 * @return true if one of the fields is empty and false otherwise
	 */
	final boolean hasEmptyFields() {
		// Only exactly empty text counts as empty; a field holding just spaces passes.
		return titleField.getText().toString().equals("") || descriptionField.getText().toString().equals("");
	}
	
	/**
	 * Composes json from route and tries to send to the server. 
	 */
	final void submitRoute() {
        // The JSON has title, description and points, where points holds one array of server_id
        // strings per day, e.g. [["12","15"],["20"]] for two days.
        HashMap<String, Object> route = new HashMap<String, Object>();
        route.put("title", titleField.getText().toString());
        route.put("description", descriptionField.getText().toString());
        ArrayList<String[]> points = new ArrayList<String[]>();
        SparseArray<HashMap<String, String>> days;
        RouteTable dayTable = new RouteTable(this);
        if (dayTable.getVersion() > 1) {
        	days = dayTable.select(new String[]{"id"}, "app_id=?", new String[]{appId});
        } else {
        	days = dayTable.select(new String[]{"id"});
        }
        dayTable.closeDatabase();
        RoutePointsTable daysPointsDb = new RoutePointsTable(this);
        for (int i = 0; i < days.size(); i++) {
        	// Each day's points are read in ascending my_order, so the server receives them in
        	// route order.
        	SparseArray<HashMap<String, String>> pathDB = daysPointsDb.select(new String[]{"server_id"}, 
        			"map_id=?", new String[]{days.get(i).get("id")}, 
        			"my_order ASC");
        	
        	String[] temp = new String[pathDB.size()];
        	for (int j = 0; j < pathDB.size(); j++) {
        		temp[j] = pathDB.get(j).get("server_id");
        	}
        	points.add(temp);
        }
        route.put("points", points);
        daysPointsDb.closeDatabase();
        Gson gson = new Gson();
        final String json = gson.toJson(route);
        // The upload runs off the main thread in doInBackground; only the result comes back to the
        // main thread.
        new AsyncTask<Void, String, Integer>() {
        	
        	protected Integer doInBackground(Void... params) {
        		// Starts as the error code, so an IOException also ends as a network error.
        		int ret = MSG_NETWORK_ERROR;
				try {
					ret = uploadRoute(json);
				} catch (IOException e) {
					ret = MSG_NETWORK_ERROR;
				} 
				return ret;
			}
        	
        	protected void showResult(Integer result) {
        		// uploadRoute yields only 0 or 1, so each finished upload shows one dialog.
        		if (result == MSG_NETWORK_ERROR) {
        			onUploadFailed();
        		} else if (result == 0) {
        			onUploadSucceeded();
        		}
        	}
        	
        	@Override
        	protected void onPostExecute(Integer result) {
        		// Runs on the main thread, so the dialog is shown from here, unless the activity
        		// was left or rotated meanwhile and has no window for it.
        		if (!isFinishing() && !isChangingConfigurations()) {
        			showResult(result);
        		}
        	}
        	
        }.execute();
    }
	
	/**
	 * Shows thank you message.
	 */
	final void onUploadSucceeded() {
		showMessage(MSG_THANK_YOU);
	}
	
	/**
	 * Shows error message.
	 */
	final void onUploadFailed() {
		showMessage(MSG_NETWORK_ERROR);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sent on every onCreate, so a recreated activity counts as another load.
		easyTracker.send(MapBuilder.createEvent("route activity", "upload", "loads", null).build());
		Settings settings = new Settings();
		appId = settings.getAppId(this);
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View currentView = inflater.inflate(R.layout.route_upload, null, false);
        // Inserted at index 0 of the SubActivity drawer container, ahead of its other children.
        mDrawer.addView(currentView, 0);
        
        TextView ruDescription = (TextView) findViewById(R.id.route_upload_ru_description);
        // The extra description is shown only when the device language is Russian.
        if (Locale.getDefault().getLanguage().equals("ru")) {
        	ruDescription.setVisibility(View.VISIBLE);
        } else {
        	ruDescription.setVisibility(View.GONE);
        }
        
        titleField = (EditText) findViewById(R.id.route_upload_title);
        // Done on either field hides the keyboard and consumes the action; other actions fall
        // through to default handling.
        titleField.setOnEditorActionListener(
            new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        View view = getCurrentFocus();
                        if (view != null) {
                        	imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        handled = true;
                    }
                    return handled;
                }
            }
        );
        descriptionField = (EditText) findViewById(R.id.route_upload_description);
        descriptionField.setOnEditorActionListener(
            new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        View view = getCurrentFocus();
                        if (view != null) {
                        	imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        handled = true;
                    }
                    return handled;
                }
            }
        );
        uploadButton = (Button) findViewById(R.id.route_upload);
        uploadButton.setBackgroundColor(new ColorsManager(this).getTitleColor());
        uploadButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Empty days are checked first, so a route with empty days shows that message even
				// when the fields are blank too. The analytics event is sent only when both checks
				// pass.
				if (!allDaysHavePoints()) {
					showMessage(MSG_EMPTY_DAYS);
				} else if (hasEmptyFields()) {
					showMessage(MSG_FIELDS_REQUIRED);
				} else {
					easyTracker.send(MapBuilder.createEvent("route activity", "upload", "upload press = "+getPackageName(), null).build());
					submitRoute();
				}
			}
		});
	}

}
