/*
 * Builds the app's main screen inside the drawer that the base activity supplies. On create it may
 * offer an update dialog, then inflates the main layout into the drawer. It sizes and loads a top
 * banner image and fills a vertical menu from the MainMenu table, ordered by buttons_order. If
 * that table is missing, it flags the database for update, clears the stored hash and restarts at
 * StartActivity instead. Once the menu is built it requests a forecast for the stored center
 * coordinates, which showWeather renders. Lifecycle callbacks pass pause, resume and stop to a
 * weakly held MyLocationManager and keep the drawer toggle in sync.
 */
package com.beldario.appid1402;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1402.database.MainMenu;
import com.beldario.appid1402.helper.Helper;
import com.beldario.appid1402.helper.IntentChooser;
import com.beldario.appid1402.helper.MyTaskGet;
import com.beldario.appid1402.helper.Settings;
import com.beldario.appid1402.helper.SubActivity;
import com.beldario.appid1402.map_module.MyLocationManager;
import com.beldario.appid1402.start.StartActivity;
import com.beldario.appid1402.weather.WeatherActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class MainActivity extends SubActivity {
	/**
	 * Holds each clickable menu row built in populateScreen; separator rows are never added here.
	 */
	public ArrayList<View> menuViews = new ArrayList<View>();

	/**
	 * Created in setupDrawerToggle, which onCreate calls before populateScreen;
	 * onConfigurationChanged and onPostCreate then use it without a null check.
	 */
	protected ActionBarDrawerToggle drawerToggle;

	TextView bannerText;

	EasyTracker tracker;

	Logger logger = Helper.getMyLog(MainActivity.class.getName());
	/**
	 * Only a weak reference holds the MyLocationManager created in onCreate, so every lifecycle
	 * method checks get() for null before using it.
	 */
	WeakReference<MyLocationManager> mapRef;

	/**
	 * Reports any exception from fetchWeather as an analytics event instead of letting it escape
	 * from populateScreen.
	 */
	private void fetchWeatherSafely() {
		try {
			fetchWeather();
		} catch (Exception ex) {
			tracker.send(MapBuilder.createEvent("weather", "error", "set widgets", null).build());
		}
	}

	/**
	 * Builds the request from the stored center coordinates: latitude 55.7 and longitude 37.6 give
	 * q=55.7,37.6, followed by seven days in 12-hour steps as JSON. If either value is null or
	 * empty, it returns without sending a request.
	 */
	private void fetchWeather() {
		String tmp;
		tmp = myPreferencesManager.loadStringPreferences("latitude_center");
		if (tmp == null || tmp.equals("")) {
			return;
		}
		String wUrl = "http://api.worldweatheronline.com/free/v2/weather.ashx?key=YOUR_API_KEY&q="
				+ tmp;
		tmp = myPreferencesManager.loadStringPreferences("longitude_center");
		if (tmp == null || tmp.equals("")) {
			return;
		}
		wUrl += "," + tmp;

		wUrl += "&num_of_days=7&tp=12&format=json";
		new MyTaskGet(this, "WeatherWidget").execute(wUrl);
	}

	private void setupDrawerToggle() {
		// Both accessibility descriptions reuse the action_settings string.
		drawerToggle = new ActionBarDrawerToggle(this, mDrawer, R.string.action_settings, R.string.action_settings);
		mDrawer.setDrawerListener(drawerToggle);
	}

	/**
	 * Every view is looked up by id, so this must run after activity_main has been added to
	 * mDrawer. Database-backed rows get a white background that turns Lavender while pressed, plus
	 * a 1 dp top margin that leaves a thin gap between rows.
	 */
	@SuppressLint("NewApi")
	public void populateScreen() {
		TextView tmp = (TextView) findViewById(R.id.main_banner_author);
		tmp.setText(myPreferencesManager.loadStringPreferences("banner_author"));

		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth;
		// getSize needs API 13 or later; older devices fall back to getWidth.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Point size = new Point();
			display.getSize(size);
			screenWidth = size.x;
		} else {
			screenWidth = display.getWidth();
		}

		ImageView main_banner = (ImageView) findViewById(R.id.main_banner);
		// Banner height is half the screen width, so a 1080 px wide screen gives a 540 px tall
		// banner.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				screenWidth / 2);
		main_banner.setLayoutParams(params);

		ImageLoader imageLoader = ImageLoader.getInstance();
		// The image loader is a process-wide singleton, so init runs only while isInited is still
		// false.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		}

		// RGB_565 and in-sample scaling cut the bitmap's memory use, and the image is cached on
		// disc.
		DisplayImageOptions options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheOnDisc(true).build();

		String urlBanner = myPreferencesManager
				.loadStringPreferences("top_banner_url");
		try {
			imageLoader.displayImage(urlBanner, main_banner, options);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Display Image Exception", e);
		}
		bannerText = (TextView) findViewById(R.id.main_banner_text);
		String appName = getString(R.string.app_name);
		bannerText.setText(appName);

		LinearLayout menuLayout = (LinearLayout) findViewById(R.id.main_center_menu);

		MainMenu mainMenu = new MainMenu(this, mainDbFileName);
		// When the table is missing, the stored database is marked as needing an update and the
		// sqlite hash for this app id is blanked. StartActivity is then opened, and finish removes
		// this screen from the back stack.
		if (!mainMenu.isTableExists()) {
			Log.d("MainActivity", "Db isn't exist!");
			mainMenu.closeDatabase();
			tracker.send(MapBuilder.createEvent("main", "error", "Table MainMenu isn't exist - restart",
					null).build());
			myPreferencesManager.saveIntPreferences("is_db_need_update", 1);
			myPreferencesManager.saveStringPreferences("sqlite_hash_" + new Settings().getAppId(this), "");

			Intent StartActivityIntent = new Intent(this, StartActivity.class);
			startActivity(StartActivityIntent);
			finish();

		} else {
			SparseArray<HashMap<String, String>> sa;
			String[] fl = { "icon_url", "title", "type", "url" };
			// Rows carry only the four listed columns and are read by position i.
			sa = mainMenu.select(fl, "buttons_order ASC");
			for (int i = 0; i < sa.size(); i++) {
				LinearLayout.LayoutParams infoParams = null;
				View tmpView;
				final float scale = Helper.dipToPixels(this, 1);
				HashMap<String, String> fields = sa.get(i);
				// A separator row becomes a black label with white, centered 13sp text and is
				// added with default layout params. Any other type becomes a clickable item row.
				if (fields.get("type").equals("separator")) {
					TextView separator = new TextView(this);
					tmpView = separator;
					tmpView.setBackgroundColor(0xFF000000);
					separator.setTextSize(13);
					separator.setTextColor(0xFFFFFFFF);
					separator.setGravity(Gravity.CENTER);
					separator.setText(fields.get("title"));

				} else {
					tmpView = getLayoutInflater().inflate(
							R.layout.main_menu_item_type1, null);
					ImageView bicon = (ImageView) tmpView
							.findViewById(R.id.main_menu_item_type1_icon);
					String iconUrl = fields.get("icon_url");
					// The icon is loaded only when a non-empty URL is given; otherwise the
					// layout's own icon stays.
					if (iconUrl != null && !iconUrl.equals("")) {
						Picasso.with(this).load(iconUrl).into(bicon);
					}
					tmp = (TextView) tmpView
							.findViewById(R.id.main_menu_item_type1_title);
					tmp.setText(fields.get("title"));
					tmpView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Sends the row title as the analytics label, then hands the trimmed
							// type, the url and the title to IntentChooser.
							tracker.send(MapBuilder.createEvent("main", "button_press", fields.get("title"), null).build());
							IntentChooser myIntentChooser = new IntentChooser(
									MainActivity.this, fields.get("type").trim(),
									fields.get("url"), fields.get("title"));

						}
					});
					StateListDrawable states = new StateListDrawable();
					ShapeDrawable pressed;
					pressed = new ShapeDrawable(new RectShape());
					pressed.getPaint().setColor(getResources().getColor(R.color.Lavender));

					states.addState(
							new int[] { android.R.attr.state_pressed },
							pressed);
					ShapeDrawable normal;
					normal = new ShapeDrawable(new RectShape());
					normal.getPaint().setColor(0xffffffff);
					// The empty state set matches every state, so it must be added after the
					// pressed state or the pressed color would never show.
					states.addState(new int[] {}, normal);
					tmpView.setBackgroundDrawable(states);
					infoParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					infoParams.setMargins(0, (int) scale, 0, 0);
					this.menuViews.add(tmpView);
				}
				if (infoParams != null) {
					menuLayout.addView(tmpView, infoParams);
				} else {
					menuLayout.addView(tmpView);
				}
			}

			// A fixed row is appended after the database rows. On a Russian-language device it
			// shows the VK group label and icon; on any other language it shows Facebook, and a
			// click opens the matching site page.
			View fbView = getLayoutInflater().inflate(R.layout.main_menu_item_type1, null);
			ImageView fbIcon = (ImageView) fbView.findViewById(R.id.main_menu_item_type1_icon);
			TextView fbTitle = (TextView) fbView.findViewById(R.id.main_menu_item_type1_title);
			if (Locale.getDefault().getLanguage().equals("ru")) {
				fbTitle.setText("Группа Вконтакте");
				fbIcon.setImageResource(R.drawable.ic_vk);
			} else {
				fbTitle.setText("Facebook");
				fbIcon.setImageResource(R.drawable.icon_fb);
			}
			fbView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Locale.getDefault().getLanguage().equals("ru")) {
						IntentChooser myIntentChooser = new IntentChooser(
								MainActivity.this, "site", "https://vk.com/example", "");
					} else {
						IntentChooser myIntentChooser = new IntentChooser(
								MainActivity.this, "site", "https://www.facebook.com/example", "");
					}
				}
			});
			menuLayout.addView(fbView);

			// The database is closed only after all rows are read, and weather is requested last,
			// so it is only fetched when the menu loaded.
			mainMenu.closeDatabase();
			fetchWeatherSafely();
		}
	}

	/**
	 * Expects data.current_condition[0] with temp_C and temp_F, and data.weather as a daily array.
	 * Values 21 and 70 display as 21°C | 70°F, and the forecast view becomes visible and
	 * clickable. The captured arrays are filled after the listener is set, so a click passes in
	 * whatever highs and lows have been stored.
	 */
	public void showWeather(Object params) {
		final String[] maxTemps = new String[5];
		final String[] minTemps = new String[5];
		if (params != null) {
			JSONObject json = (JSONObject) params;
			if (json != null) {

				JSONObject data = (JSONObject) (json.get("data"));
				if (data != null) {

					JSONArray cur = (JSONArray) data.get("current_condition");
					if (cur != null) {
						JSONObject curm = (JSONObject) cur.get(0);
						if (curm != null) {
							String tempC = curm.get("temp_C").toString();
							String tempF = curm.get("temp_F").toString();
							TextView curT = (TextView) findViewById(R.id.main_current_temperature);
							LinearLayout forecastView = (LinearLayout) findViewById(R.id.main_weather_forecast);
							forecastView.setVisibility(View.VISIBLE);
							curT.setText(tempC + "\u00B0"
									+ "C | " + tempF + "\u00B0" + "F");

							forecastView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									tracker.send(MapBuilder.createEvent("weather", "widget click", "count",
											null).build());
									Intent intent = new Intent(MainActivity.this,
											WeatherActivity.class);
									intent.putExtra("maxTemps", maxTemps);
									intent.putExtra("minTemps", minTemps);
									MainActivity.this.startActivity(intent);
								}
							});
						}
					}
					cur = (JSONArray) data.get("weather");
					if (cur != null) {
						for (int i = 0; i < cur.size(); i++) {
							// Only the first five days fit the arrays, although seven are
							// requested; missing days stay null.
							if (i < 5) {
								JSONObject curm = (JSONObject) cur.get(i);
								if (curm != null) {
									maxTemps[i] = curm.get("maxtempC").toString();
									minTemps[i] = curm.get("mintempC").toString();
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The drawer toggle is only updated on Honeycomb and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			drawerToggle.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logger.info("onCreate MainActivity");

		mapRef = new WeakReference<MyLocationManager>(new MyLocationManager(this, ""));

		tracker = EasyTracker.getInstance(this);
		tracker.send(MapBuilder.createEvent("main", "loads counter", "loads", null).build());

		// A non-empty update_url extra opens a dialog; account_version defaults to 0 when the
		// extra is absent.
		final String updateUrl = getIntent().getStringExtra("update_url");
		final int accountVersion = getIntent().getIntExtra("account_version", 0);
		if (updateUrl != null && !updateUrl.equals("")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.start_have_update))
					.setPositiveButton(getString(R.string.default_download),  new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The version is saved only when Download is chosen, so Cancel leaves
							// the stored value unchanged. If no app can view the URL, a toast is
							// shown instead.
							myPreferencesManager.saveIntPreferences("account_version", accountVersion);
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(updateUrl));
							try {
								startActivity(i);
							} catch (ActivityNotFoundException e) {
						    	Toast.makeText(getApplicationContext(), "Sorry, you haven't Google Play!", Toast.LENGTH_LONG).show();
							}
						}
					}).setNegativeButton(getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							//do nothing
						}
					});
			builder.show();
		}

		LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View child = inflater.inflate(R.layout.activity_main, null, false);
		// Inserted at index 0, ahead of the drawer's existing children. This must happen before
		// populateScreen, which looks up these views.
		mDrawer.addView(child,0);
		setupDrawerToggle();
		populateScreen();
		setActionBarTitle();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.map_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (drawerToggle != null) {
				// The toggle handles its own icon taps first; a handled tap returns true before
				// the menu switch runs.
				if (drawerToggle.onOptionsItemSelected(item))
				return true;
			}
		}
		switch (item.getItemId()) {
			case R.id.map_action_search: {
				tracker.send(MapBuilder.createEvent("main", "action bar", "search", null).build());
				IntentChooser IC = new IntentChooser(this, "search", "", "");
				return true;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mapRef.get() != null) {
			mapRef.get().pause();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			drawerToggle.syncState();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mapRef.get() != null) {
			mapRef.get().resume();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mapRef.get() != null) {
			mapRef.get().stop();
		}
	}

	@Override
	public void setActionBarTitle() {
		Settings myAppSettings = new Settings();
		String appName = myPreferencesManager.loadStringPreferences("region_bind_activity_name_"
				+ myAppSettings.getAppId(this));
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setTitle(appName);
		}
	}

}
