/*
 * Lets the user look up addresses offline, in the address tables of the local map database, or
 * online through the Yandex or Bing geocoders, and lists the hits under a search box. The typed
 * text is kept in query, which every search reads. The offline path runs the database lookup in an
 * AsyncTask and picks an adapter by the columns returned. The online path either goes through
 * RoboSpice managers with YandexSearchCallback and BingSearchCallback, or hands a URL to
 * MyTaskGet. Parsed online hits land in results and are drawn by updateResultsView.
 */
package com.beldario.appid1402.map_module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.beldario.appid1402.R;
import com.beldario.appid1402.database.AddressTable;
import com.beldario.appid1402.database.AddressVirtualTable;
import com.beldario.appid1402.database.DbManager;
import com.beldario.appid1402.database.MarkersTable;
import com.beldario.appid1402.database.UserTable;
import com.beldario.appid1402.database.VersionTable;
import com.beldario.appid1402.helper.ColorsManager;
import com.beldario.appid1402.helper.Helper;
import com.beldario.appid1402.helper.MyPreferencesManager;
import com.beldario.appid1402.helper.MyTaskGet;
import com.beldario.appid1402.network.address_search.AddressBingSearchRequest;
import com.beldario.appid1402.network.address_search.AddressBingSearchService;
import com.beldario.appid1402.network.address_search.AddressYandexSearchRequest;
import com.beldario.appid1402.network.address_search.AddressYandexSearchService;
import com.beldario.appid1402.network.address_search.BingResultParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Logger;

import retrofit.client.Response;

public class AddressSearchFragment extends Fragment {

	/**
	 * Also used as the log tag by BingSearchCallback and YandexSearchCallback, which read it
	 * through their fragment reference.
	 */
	final String logTag = "AddressSearchFragment";

	Logger logger = Helper.getMyLog(AddressSearchFragment.class.getName());

	/**
	 * Set in onAttach. The host must be a SearchActivity, whose keyboard helpers, locationManager
	 * and mainDbFileName are used throughout.
	 */
	SearchActivity activity;

	EditText searchEditText;
	RadioButton onlineRadio, offlineRadio;

	LinearLayout toolbar;
	LinearLayout typeChooser;

	ListView resultsList;
	TextView hintView;
	ProgressBar progressBar;
	SlidingPanelAnimator typeController;

	/**
	 * Current search text, written by the editor action and the text watcher and read by every
	 * search path. The radio and dialog handlers start a search only when it is non-empty.
	 */
	String query = "";

	View rootView;

	EasyTracker tracker;

	/**
	 * One manager per online service, used only below Lollipop. Both are started in onResume and
	 * asked to stop in onPause.
	 */
	protected SpiceManager yandexSpiceManager = new SpiceManager(
			AddressYandexSearchService.class);
	protected SpiceManager bingSpiceManager = new SpiceManager(
			AddressBingSearchService.class);
	
	/**
	 * Kept as a string because it is passed as the last argument of every offline select.
	 */
	final String maxResults = "250";
	
	/**
	 * Schema version read from the version table in searchOfflineAddresses. It stays 0, or keeps
	 * its previous value, when that table is missing or empty. A value of 5 or more switches the
	 * address lookup to the msa_search column.
	 */
	int sqliteVersion;
	
	/**
	 * Hits of the latest online search. They are replaced by parseYandexResponse or
	 * parseBingResponse and rendered by updateResultsView.
	 */
	ArrayList<AddressResult> results;

	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		Log.d(logTag, "onAttach");
		// The cast throws ClassCastException if the fragment is attached to any other activity
		// type.
		activity = (SearchActivity) a;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		logger.info("AddressSearchFragment start");

		// An analytics event is sent each time the view is created, including re-creation after
		// the fragment returns from the back stack.
		tracker = EasyTracker.getInstance(activity);
		tracker.send(MapBuilder.createEvent("search", "address search", "loads", null).build());

		// A retained rootView is detached from its old parent first. If inflation below throws
		// InflateException, the old view is kept and returned, so it must not still belong to
		// another parent.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		}

		try {
			rootView = inflater.inflate(R.layout.search_by_address, container,
					false);
		} catch (InflateException e) {

		}

		// Everything below is skipped when no view could be inflated, and the method then returns
		// null.
		if (rootView != null) {
			searchEditText = (EditText) rootView
					.findViewById(R.id.search_by_address_edit_text);
			resultsList = (ListView) rootView
					.findViewById(R.id.search_by_address_listview);
			hintView = (TextView) rootView
					.findViewById(R.id.search_by_address_hint);
			progressBar = (ProgressBar) rootView
					.findViewById(R.id.search_by_address_loader);
			
			offlineRadio = (RadioButton) rootView
							.findViewById(R.id.search_by_address_offline_radio);
			onlineRadio = (RadioButton) rootView
							.findViewById(R.id.search_by_address_online_radio);
			
			// Online starts highlighted. The click handlers below move the Lavender highlight
			// between the two buttons.
			onlineRadio.setBackgroundColor(getResources().getColor(R.color.Lavender));
			offlineRadio.setText(getString(R.string.default_offline));
			
			offlineRadio.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onlineRadio.setBackgroundColor(getResources().getColor(R.color.LightGray));
					offlineRadio.setBackgroundColor(getResources().getColor(R.color.Lavender));
					offlineRadio.setTextColor(getResources().getColor(R.color.Black));
					onlineRadio.setTextColor(getResources().getColor(R.color.Black));
					
					// Switching modes reruns the current query at once, if there is one.
					if (!query.equals(""))
						startOfflineSearch();
				}
			});
			
			onlineRadio.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					offlineRadio.setBackgroundColor(getResources().getColor(R.color.LightGray));
					onlineRadio.setBackgroundColor(getResources().getColor(R.color.Lavender));
					onlineRadio.setTextColor(getResources().getColor(R.color.Black));
					offlineRadio.setTextColor(getResources().getColor(R.color.Black));
					if (!query.equals(""))
						startOnlineSearch();
				}
			});

			typeChooser = (LinearLayout) rootView
					.findViewById(R.id.search_by_address_choose_type);

			typeController = new SlidingPanelAnimator(activity, typeChooser,
					resultsList);

			toolbar = (LinearLayout) rootView
					.findViewById(R.id.search_by_address_toolbar);
			ColorsManager colorsManager = new ColorsManager(activity);
			toolbar.setBackgroundColor(colorsManager.getTitleColor());

			// Before any search the list shows favorites: user points flagged user_point = 1,
			// newest id first. The database is closed as soon as the rows are read.
			DbManager dbManager = new UserTable(activity);
			String columnsNames[] = { "name", "latitude", "longitude",
					"server_id" };
			SparseArray<HashMap<String, String>> favorites = dbManager.select(
					columnsNames, "user_point=?", new String[] { "1" }, null,
					null, "id DESC", null);
			dbManager.closeDatabase();

			SearchResultAdapter resultAdapter = new SearchResultAdapter(
					activity, favorites, activity.locationManager);
			resultsList.setAdapter(resultAdapter);

			searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {

					// IME_NULL together with ACTION_DOWN is the Enter key. This is the only place
					// an online search starts from typing, since the text watcher searches offline
					// only. Returning false lets the default handling run as well.
					if ((actionId == EditorInfo.IME_NULL)
							&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
						Log.d(logTag, "Enter pushed");
						query = searchEditText.getText().toString();

						if (!query.equals("")) {
							activity.hideKeyboard();
	
							if (offlineRadio.isChecked())
								startOfflineSearch();
							else if (onlineRadio.isChecked())
								startOnlineSearch();
						}
					}
					return false;
				}
			});

			searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					// Gaining focus empties the list, so old results do not stay under a query
					// that is being edited.
					if (!hasFocus)
						activity.hideKeyboard();
					else {
						activity.showKeyboard();
						clearResults();
					}
				}
			});

			searchEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable editable) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					
					// Offline mode searches on every change, starting one background task per
					// keystroke, while online mode waits for Enter. Clearing the box shows an
					// empty AddressSearchAdapter rather than the favorites.
					query = searchEditText.getText().toString();

					if (!query.equals("")) {
						if (offlineRadio.isChecked()) {
							startOfflineSearch();
						}
					} else {
						AddressSearchAdapter adapter = new AddressSearchAdapter(
								activity, new ArrayList<AddressResult>(), query, null,
								activity.locationManager);
						resultsList.setAdapter(adapter);
					}
				}
			});
		}

		return rootView;
	}

	/**
	 * Runs on the AsyncTask worker thread when no full-text table exists, and picks one of three
	 * lookups. It searches the address table by msa_search when sqliteVersion is at least 5, the
	 * same table by msa_address for older versions, or the markers table by address when the
	 * address table is missing. The columns returned differ by branch, and onPostExecute tells
	 * them apart by the msa_address key.
	 */
	final SparseArray<HashMap<String, String>> searchOfflineAddresses() {
		
		// Spaces become underscores, which in a LIKE pattern match any single character. So 'main
		// street' becomes 'main_street' and still matches whatever character stands where the
		// space was.
		String lowerQuery = query.toLowerCase().replace(" ", "_");

		String newQuery = "";
		if (!lowerQuery.equals("")) {
			StringBuilder builder = new StringBuilder(lowerQuery);
			// newQuery is the same text with its first character upper-cased, e.g. 'main_street'
			// becomes 'Main_street', so both spellings can be tried.
			builder.replace(0, 1, lowerQuery.substring(0, 1).toUpperCase());
			newQuery = builder.toString();
			newQuery = newQuery.replace(" ", "_");
			Log.d(logTag, "newQuery= " + newQuery);
		}
		
		DbManager versionManager = new VersionTable(activity, activity.mainDbFileName);
		
		// The version table is optional. Its first row's sqlite column supplies the schema
		// version.
		if (versionManager.isTableExists()) {
			SparseArray<HashMap<String, String>> versions = 
					versionManager.select(new String[] {"sqlite"});
			
			if (versions != null && versions.size() != 0)
				sqliteVersion = Integer.valueOf(versions.get(0).get("sqlite"));
		}
		
		versionManager.closeDatabase();
		
		SparseArray<HashMap<String, String>> searchResults = null;

		DbManager markersDbManager = new MarkersTable(activity,
				activity.mainDbFileName);
		
		DbManager addressDbManager = new AddressTable(activity,
				activity.mainDbFileName);
		
		if (addressDbManager.isTableExists()) {
			// Version 5 or later searches msa_search with word-based patterns. Earlier versions
			// look for lowerQuery or newQuery anywhere in msa_address.
			if (sqliteVersion >= 5) {
				// Lower-cases the query, drops hyphens and removes street-type words in Russian,
				// English, German, Spanish, Portuguese and French. A word is removed only where it
				// has a space on each side, e.g. 'nevsky avenue 10' becomes 'nevsky 10', while a
				// leading or trailing 'avenue' stays.
				String textQuery = query.toLowerCase().replace("-", "").replace(" проспект ", " ").replace(" улица ", " ")
						.replace(" набережная ", " ").replace(" набережная ", " ").replace(" аллея ", " ")
						.replace(" бульвар ", " ").replace(" дорога ", " ").replace(" линия ", " ")
						.replace(" луч ", " ").replace(" переулок ", " ").replace(" площадь ", " ")
						.replace(" проезд ", " ").replace(" разъезд ", " ").replace(" ряд ", " ")
						.replace(" территория ", " ").replace(" тракт ", " ").replace(" тупик ", " ")
						.replace(" шоссе ", " ").replace(" alley ", " ").replace(" lane ", " ").replace(" road ", " ")
						.replace(" avenue ", " ").replace(" street ", " ").replace(" straße ", " ").replace(" calle ", " ")
						.replace(" rua ", " ").replace(" rue ", " ");
				
				// Splits on spaces. A space met while the current word is empty is appended to it
				// rather than skipped.
				ArrayList<String> queryByWords = new ArrayList<String>();
				
				char[] chars = textQuery.toCharArray();
				String tempQuery =  "";
				
				for (char c : chars) {
					if (c == ' ') {
						Log.d(logTag, "tempQuery= " + tempQuery);
						
						if (!tempQuery.equals("")) {
							queryByWords.add(tempQuery);
							tempQuery = "";
							continue;
						}
					}
					tempQuery = tempQuery + c;
				}
				
				if (!tempQuery.equals(""))
					queryByWords.add(tempQuery);
				
				String columns[] = new String[] { "latitude", "longitude", "msa_address"};

				// Each word count has a strict pass and a looser fallback, used only when the
				// strict pass returns no rows. One word: first an ends-with match ('%lenin'), then
				// a contains match ('%lenin%'). Five or more words skip the word patterns and look
				// for lowerQuery or newQuery anywhere in msa_search.
				if (queryByWords.size() == 1) {
					Log.d(logTag, "One word in query");

					searchResults = addressDbManager.select(columns,
							"msa_search LIKE ?", new String[] { "%" + queryByWords.get(0) }, null,
							null, null, maxResults);
					
					if (searchResults.size() == 0)
						searchResults = addressDbManager.select(columns,
							"msa_search LIKE ?", new String[] { "%" + queryByWords.get(0) + "%" }, null,
							null, null, maxResults);
				} else if (queryByWords.size() == 2) {
					Log.d(logTag, "Two words in query");

					// The two words are joined with no separator, in both orders, e.g. 'lenin' and
					// '10' give '%lenin10' and '%10lenin'. The fallback also adds a trailing '%'.
					searchResults = addressDbManager.select(columns,
						"msa_search LIKE ? OR msa_search LIKE ?",
						new String[] { "%" + queryByWords.get(0) + queryByWords.get(1), "%" + queryByWords.get(1) + queryByWords.get(0) }, null,
						null, null, maxResults);
					
					if (searchResults.size() == 0)
						searchResults = addressDbManager.select(columns,
							"msa_search LIKE ? OR msa_search LIKE ?",
							new String[] { "%" + queryByWords.get(0) + queryByWords.get(1) + "%", "%" + queryByWords.get(1) + queryByWords.get(0) + "%" }, null,
							null, null, maxResults);
				} else if (queryByWords.size() == 3) {
					Log.d(logTag, "Three words in query");

					// Three words are tried in all six orders, joined with no separator.
					searchResults = addressDbManager.select(columns,
						"msa_search LIKE ? OR msa_search LIKE ? OR msa_search LIKE ? OR msa_search LIKE ? OR msa_search LIKE ?" +
						"OR msa_search LIKE ?",
						new String[] {"%" + queryByWords.get(0) + queryByWords.get(1) + queryByWords.get(2),
							"%" + queryByWords.get(2) + queryByWords.get(1) + queryByWords.get(0),
							"%" + queryByWords.get(1) + queryByWords.get(0) + queryByWords.get(2),
							"%" + queryByWords.get(0) + queryByWords.get(2) + queryByWords.get(1),
							"%" + queryByWords.get(1) + queryByWords.get(2) + queryByWords.get(0),
							"%" + queryByWords.get(2) + queryByWords.get(0) + queryByWords.get(1)}, null,
						null, null, maxResults);
					
					if (searchResults.size() == 0)
						searchResults = addressDbManager.select(columns,
							"msa_search LIKE ? OR msa_search LIKE ? OR msa_search LIKE ? OR msa_search LIKE ? OR msa_search LIKE ?" +
							"OR msa_search LIKE ?",
							new String[] {"%" + queryByWords.get(0) + queryByWords.get(1) + queryByWords.get(2) + "%",
								"%" + queryByWords.get(2) + queryByWords.get(1) + queryByWords.get(0) + "%",
								"%" + queryByWords.get(1) + queryByWords.get(0) + queryByWords.get(2) + "%",
								"%" + queryByWords.get(0) + queryByWords.get(2) + queryByWords.get(1) + "%",
								"%" + queryByWords.get(1) + queryByWords.get(2) + queryByWords.get(0) + "%",
								"%" + queryByWords.get(2) + queryByWords.get(0) + queryByWords.get(1) + "%"}, null,
							null, null, maxResults);
				} else if (queryByWords.size() == 4) {
					// With four words only the first three are permuted, in six orders, and the
					// fourth always stays last. The fallback puts a wildcard before it, so words a
					// b c d give '%abc%d' instead of '%abcd'.
					searchResults = addressDbManager.select(columns,
							"msa_search LIKE ? OR msa_search LIKE ? OR msa_search LIKE ? OR msa_search LIKE ? OR msa_search LIKE ?" +
							"OR msa_search LIKE ?",
							new String[] {"%" + queryByWords.get(0) + queryByWords.get(1) + queryByWords.get(2) + queryByWords.get(3),
								"%" + queryByWords.get(2) + queryByWords.get(1) + queryByWords.get(0) + queryByWords.get(3),
								"%" + queryByWords.get(1) + queryByWords.get(0) + queryByWords.get(2) + queryByWords.get(3),
								"%" + queryByWords.get(0) + queryByWords.get(2) + queryByWords.get(1) + queryByWords.get(3),
								"%" + queryByWords.get(1) + queryByWords.get(2) + queryByWords.get(0) + queryByWords.get(3),
								"%" + queryByWords.get(2) + queryByWords.get(0) + queryByWords.get(1) + queryByWords.get(3)}, null,
							null, null, maxResults);
					
					if (searchResults.size() == 0)
						searchResults = addressDbManager.select(columns,
							"msa_search LIKE ? OR msa_search LIKE ? OR msa_search LIKE ? OR msa_search LIKE ? OR msa_search LIKE ?" +
							"OR msa_search LIKE ?",
							new String[] {"%" + queryByWords.get(0) + queryByWords.get(1) + queryByWords.get(2) + "%" + queryByWords.get(3),
								"%" + queryByWords.get(2) + queryByWords.get(1) + queryByWords.get(0) + "%" + queryByWords.get(3),
								"%" + queryByWords.get(1) + queryByWords.get(0) + queryByWords.get(2) + "%" + queryByWords.get(3),
								"%" + queryByWords.get(0) + queryByWords.get(2) + queryByWords.get(1) + "%" + queryByWords.get(3),
								"%" + queryByWords.get(1) + queryByWords.get(2) + queryByWords.get(0) + "%" + queryByWords.get(3),
								"%" + queryByWords.get(2) + queryByWords.get(0) + queryByWords.get(1) + "%" + queryByWords.get(3)}, null,
							null, null, maxResults);
				} else 
					searchResults = addressDbManager.select(columns,
							"msa_search LIKE ? OR msa_search LIKE ?",
							new String[] { "%" + lowerQuery + "%", "%" + newQuery + "%" }, null,
							null, null, maxResults);
			} else
				searchResults = addressDbManager.select(new String[] {
						"latitude", "longitude", "msa_address"},
						"msa_address LIKE ? OR msa_address LIKE ?",
						new String[] { "%" + lowerQuery + "%", "%" + newQuery + "%" }, null,
						null, null, maxResults);
			
		} else {
			// Without an address table, markers are searched by their address column. These rows
			// have no msa_address, which makes onPostExecute use SearchByAddressAdapter.
			searchResults = markersDbManager.select(new String[] { "latitude",
					"longitude", "name", "icon_url", "server_id",
					"more_info_url", "favorite", "id", "map_id", "map_name",
					"address" }, "address LIKE ? OR address LIKE ?",
					new String[] { "%" + lowerQuery + "%", "%" + newQuery + "%" }, null,
					null, null, maxResults);
		}

		// Both managers are closed whichever branch ran, including the one that was not queried.
		addressDbManager.closeDatabase();
		markersDbManager.closeDatabase();

		return searchResults;
	}
	
	/**
	 * Full-text lookup, used when the virtual table exists. For a single word 'lenin' the MATCH
	 * argument is the prefix term 'lenin*'. Each further word rebuilds the value as a space, the
	 * previous value, the word and '*', so 'lenin' and '10' give ' lenin*10*'. query must be
	 * non-empty, since get(0) throws on an empty word list.
	 */
	SparseArray<HashMap<String, String>> searchVirtualTable(AddressVirtualTable addressDbManager) {
		ArrayList<String> queryByWords = splitWords(query);
		Log.d(logTag, "queryByWords= " + queryByWords);
		
		String queryValues[] = new String[] {queryByWords.get(0)+"*"};
		
		for (int i = 1; i < queryByWords.size(); i++)
			queryValues[0] = " " + queryValues[0] + queryByWords.get(i) + "*";
		
		Log.d(logTag, "queryValues= " + queryValues[0]);
		
		return addressDbManager.select(
				new String[] { "latitude", "longitude", "msa_address" },
				"msa_search MATCH ?", queryValues,
				null, null, null, maxResults);
	}
	
	/**
	 * Any non-empty input yields at least one word, because a space met while the current word is
	 * empty is kept as a character, e.g. ' a b' gives [' a', 'b'].
	 */
	private ArrayList<String> splitWords(String query) {
		ArrayList<String> queryByWords = new ArrayList<String>();
		
		char[] chars = query.toCharArray();
		String tempQuery =  "";
		
		for (char c : chars) {
			if (c == ' ' && !tempQuery.equals("")) {
				queryByWords.add(tempQuery);
				tempQuery = "";
			} else 
				tempQuery = tempQuery + c;
		}
		
		if (!tempQuery.equals(""))
			queryByWords.add(tempQuery);
		
		return queryByWords;
	}

	/**
	 * Returns null when the body cannot be read. parseBingResponse treats null as nothing to show.
	 */
	String extractBody(Response response) {
		String body = null;
		try {
			body = com.beldario.appid1402.network.Helper.getBodyString(response);
		} catch (IOException e) {
			return null;
		}
		
		return body;
	}

	@Override
	public void onPause() {
		super.onPause();
		activity.hideKeyboard();
		
		// Paired with start in onResume, so the RoboSpice managers are started only while the
		// fragment is resumed.
		yandexSpiceManager.shouldStop();
		bingSpiceManager.shouldStop();
	}

	@Override
	public void onResume() {
		super.onResume();

		yandexSpiceManager.start(activity);
		bingSpiceManager.start(activity);
	}

	/**
	 * Runs the database lookup off the UI thread and sets the matching adapter when it finishes.
	 */
	final void startOfflineSearch() {
		Log.d(logTag, "Start search by address offline");

		AsyncTask<Void, Void, SparseArray<HashMap<String, String>>> searchTask = new AsyncTask<Void, Void, SparseArray<HashMap<String, String>>>() {

			@Override
			protected void onPreExecute() {
				if (hintView != null) {
					hintView.setVisibility(View.GONE);
				}

				// The spinner stays visible until onPostExecute runs on the UI thread.
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			protected SparseArray<HashMap<String, String>> doInBackground(
					Void... args) {
				SparseArray<HashMap<String, String>> sa = null;

				AddressVirtualTable addressVirtualTable = new AddressVirtualTable(
						activity, activity.mainDbFileName);

				// An existing full-text virtual table is preferred. Otherwise
				// searchOfflineAddresses chooses among the regular tables. This check does not
				// create the table.
				if (addressVirtualTable.isTableExistsWithoutCreating()) {
					sa = searchVirtualTable(addressVirtualTable);
				} else {
					sa = searchOfflineAddresses();
				}

				addressVirtualTable.closeDatabase();

				return sa;
			}

			@Override
			protected void onPostExecute(
					SparseArray<HashMap<String, String>> searchResults) {

				progressBar.setVisibility(View.GONE);

				// A null or empty result clears the list and shows the hint. Otherwise rows are
				// sorted by distance from the last known location, and the row at key 0 picks the
				// adapter: rows carrying msa_address come from the address tables, the others from
				// the markers table.
				if (searchResults != null && searchResults.size() > 0) {
					hintView.setVisibility(View.GONE);
					MyPreferencesManager preferencesManager = new MyPreferencesManager(activity);
					MapHelper mapHelper = new MapHelper(preferencesManager);

					Object checkElement = searchResults.get(0).get("msa_address");

					if (checkElement != null) {
						Log.d(logTag, "result.size() = " + searchResults.size());
						SearchAddressOwnTableAdapter adapter = new SearchAddressOwnTableAdapter(
								activity, mapHelper.sortByDistance(activity.locationManager
										.getLastLocation(), searchResults));
						resultsList.setAdapter(adapter);
					} else {
						SearchByAddressAdapter adapter = new SearchByAddressAdapter(
								activity, mapHelper.sortByDistance(activity.locationManager
										.getLastLocation(), searchResults));
						resultsList.setAdapter(adapter);
					}
				} else {
					resultsList.setAdapter(null);
					hintView.setVisibility(View.VISIBLE);
				}

			}

		};

		// From Honeycomb on, AsyncTask.execute runs tasks one after another, so the thread pool
		// executor is requested to let searches run side by side.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					(Void) null);
		else
			searchTask.execute();
	}

	final void clearResults() {
		resultsList.setAdapter(null);
	}

	/**
	 * The map center stored in preferences biases the Yandex lookup. A device language of ru or en
	 * picks Yandex, with ru_RU or en_US, and any other language uses Bing, which gets no location.
	 */
	protected void startOnlineSearch() {
		MyPreferencesManager preferencesManager = new MyPreferencesManager(
				activity);
		String latitudeString = preferencesManager
				.loadStringPreferences("latitude_center");
		String longitudeString = preferencesManager
				.loadStringPreferences("longitude_center");

		String lang = Locale.getDefault().getLanguage();

		if (lang.equals("ru") || lang.equals("en")) {
			String locale;

			if (lang.equals("ru"))
				locale = "ru_RU";
			else
				locale = "en_US";

			// Below Lollipop the request goes through RoboSpice with a fixed cache key per
			// service. From Lollipop on a URL is built and handed to MyTaskGet, whose tag names
			// the service.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				AddressYandexSearchRequest searchRequest = new AddressYandexSearchRequest(
						query, latitudeString, longitudeString, locale);

				// cached for one week
				yandexSpiceManager.execute(searchRequest,
						"address_search_yandex",
						DurationInMillis.ONE_WEEK,
						new YandexSearchCallback(this));
			} else {
				String encodedQuery = null;
				try {
					// Every Java platform must support UTF-8, so this early return is not expected
					// to run.
					encodedQuery = URLEncoder.encode(query, "utf-8");
				} catch (UnsupportedEncodingException e) {
					return;
				}
				// ll takes longitude before latitude. spn=5,5 sets the span around that point, and
				// results=2 caps the reply at two hits.
				String url = "http://geocode-maps.yandex.ru/1.x/?geocode="
						+ encodedQuery + "&format=json&ll=" + longitudeString
						+ "," + latitudeString + "&spn=5,5" + "&lang="
						+ locale + "&results=2";
				new MyTaskGet(activity, "AddressSearchFragment_Yandex")
						.execute(url);
			}

		} else {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				AddressBingSearchRequest searchRequest = new AddressBingSearchRequest(
						query);

				// cached for one week
				bingSpiceManager.execute(searchRequest,
						"address_search_bing",
						DurationInMillis.ONE_WEEK,
						new BingSearchCallback(this));
			} else {
				String encodedQuery = null;
				try {
					encodedQuery = URLEncoder.encode(query, "utf-8");
				} catch (UnsupportedEncodingException e) {
					return;
				}
				// Bing is queried by the text alone and is also capped at two results.
				String url = "http://dev.virtualearth.net/REST/v1/Locations/?query="
						+ encodedQuery
						+ "&key=YOUR_BING_MAPS_KEY&maxResults=2";
				new MyTaskGet(activity, "AddressSearchFragment_Bing")
						.execute(url);
			}
		}
	}

	/**
	 * retryService 0 shows nothing, 1 retries with Yandex and 2 with Bing. request is
	 * passed to the retry as a string: a cache key below Lollipop, otherwise a URL.
	 */
	public void showNoInternetDialog(final Object request,
			final int retryService) {

		Log.d(logTag, "object= " + request);

		if (retryService != 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(getResources().getString(
					R.string.start_no_internet_connection));
			builder.setPositiveButton(
					getResources().getString(R.string.default_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// OK falls back to offline mode. Only the highlight colors are
							// switched here, and then the current query is searched offline.
							onlineRadio.setBackgroundColor(getResources().getColor(R.color.LightGray));
							offlineRadio.setBackgroundColor(getResources().getColor(R.color.Lavender));
							offlineRadio.setTextColor(getResources().getColor(R.color.Black));
							onlineRadio.setTextColor(getResources().getColor(R.color.Black));
							
							if (!query.equals(""))
								startOfflineSearch();
						}
					});
			builder.setNegativeButton(
					getResources().getString(R.string.default_try_again),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Below Lollipop the retry reruns startOnlineSearch with the current
							// query, and request is not used. From Lollipop on, request.toString()
							// is fetched again under the tag of the matching service.
							if (retryService == 1) {
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
									startOnlineSearch();
								} else {
									new MyTaskGet(activity,
											"AddressSearchFragment_Yandex")
											.execute(request.toString());
								}
							} else if (retryService == 2) {
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
									startOnlineSearch();
								} else {
									new MyTaskGet(activity,
											"AddressSearchFragment_Bing")
											.execute(request.toString());
								}
							}
						}
					});
			
			builder.show();
		}
	}

	/**
	 * Only errorType 0 with a non-null response is parsed, and always as a Yandex reply. Anything
	 * else passes null, which parseYandexResponse ignores, leaving the list unchanged.
	 */
	public void showResults(Object response, int errorType) {
		parseYandexResponse(errorType == 0 && response != null ? response.toString() : null);
	}

	/**
	 * Walks response.GeoObjectCollection.featureMember[].GeoObject. The display name comes from
	 * metaDataProperty.GeocoderMetaData.text and the coordinates from Point.pos. A member that
	 * lacks the name or point is still added, with those fields left unset.
	 */
	public void parseYandexResponse(String response) {
		if (response != null) {
			JsonParser parser = new JsonParser();
			JsonObject json = parser.parse(response).getAsJsonObject();

			if (json != null) {
				Log.d(logTag, "json= " + json);

				AddressResult aResult;
				JsonObject item, geoObject, metaData, geocoderMeta, point;

				JsonObject responseObject = json.getAsJsonObject("response");

				if (responseObject != null) {
					JsonObject collection = responseObject
							.getAsJsonObject("GeoObjectCollection");
					if (collection != null) {
						JsonArray featureMemberArray = collection
								.getAsJsonArray("featureMember");
						if (featureMemberArray != null) {
							// results is replaced only when featureMember is found. Otherwise the
							// previous results remain and updateResultsView shows them again.
							results = new ArrayList<AddressResult>();

							for (int i = 0; i < featureMemberArray.size(); i++) {
								item = featureMemberArray.get(i)
										.getAsJsonObject();
								if (item != null) {
									geoObject = item.get("GeoObject")
											.getAsJsonObject();
									if (geoObject != null) {
										aResult = new AddressResult();
										metaData = geoObject.get(
												"metaDataProperty")
												.getAsJsonObject();
										if (metaData != null) {
											geocoderMeta = metaData.get(
													"GeocoderMetaData")
													.getAsJsonObject();

											if (geocoderMeta != null) {
												aResult.setName(geocoderMeta
														.get("text")
														.getAsString());
											}
										}

										point = geoObject
												.getAsJsonObject("Point");
										if (point != null) {
											String pointValue = point
													.get("pos").getAsString();

											if (pointValue != null) {
												// "pos" holds "longitude latitude" separated by a space
												String longitudeS = "", latitudeS = "";
												// Characters before the first space form the
												// longitude and all later non-space characters the
												// latitude, e.g. '30.31 59.94' gives longitude 30.31
												// and latitude 59.94.
												boolean afterSpace = false;

												for (int charIndex = 0; charIndex < pointValue
														.length(); charIndex++) {
													char c = pointValue
															.charAt(charIndex);
													if (c == ' ')
														afterSpace = true;
													else if (afterSpace == false)
														longitudeS += c;
													else
														latitudeS += c;
												}

												Log.d(logTag, "longitudeString= "
														+ longitudeS);
												Log.d(logTag, "latitudeString= "
														+ latitudeS);

												// A coordinate that does not parse is left at 0.
												double latitude = 0;
												try {
													latitude = Double
															.parseDouble(latitudeS);
												} catch (NumberFormatException nfe) {

												}

												double longitude = 0;
												try {
													longitude = Double
															.parseDouble(longitudeS);
												} catch (NumberFormatException nfe) {

												}

												aResult.setLat(latitude);
												aResult.setLong(longitude);
											}
										}

										results.add(aResult);
									}
								}
							}
						}
					}
				}

			}

			// Runs for any non-null response, so the view is refreshed even when the JSON lacked
			// the expected members.
			updateResultsView();
		}
	}

	/**
	 * Bing replies are parsed by BingResultParser into the same results list and drawn the same
	 * way. A null response changes nothing.
	 */
	public void parseBingResponse(String response) {
		if (response != null) {
			BingResultParser parser = new BingResultParser();

			results = parser
					.parseBingAddress(response);

			updateResultsView();
		}
	}

	/**
	 * Missing or empty results clear the list and show the hint instead.
	 */
	private void updateResultsView() {
		if (results != null && results.size() > 0) {
			hintView.setVisibility(View.GONE);
			AddressSearchAdapter adapter = new AddressSearchAdapter(
					activity, results, query, null,
					activity.locationManager);

			resultsList.setAdapter(adapter);
		} else {
			resultsList.setAdapter(null);
			hintView.setVisibility(View.VISIBLE);
		}
	}
}
