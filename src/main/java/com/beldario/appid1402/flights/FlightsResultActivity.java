/*
 * Runs a round-trip flight search for the cities and dates passed by the search screen and lists
 * the fares found. onCreate shows the loader and starts SearchTask with the query JSON built by
 * getSearch. The task posts the query on a worker thread. Back on the main thread, it either shows
 * the empty result or hands the results address, with the returned search id appended, to
 * MyTaskGet. showFlights takes a results array, turns airline codes into names through the airline
 * table when that table exists, and fills the list with one row per fare, or a single
 * nothing-found row.
 */
package com.beldario.appid1402.flights;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.beldario.appid1402.R;
import com.beldario.appid1402.database.AirlineNames;
import com.beldario.appid1402.helper.MyTaskGet;
import com.beldario.appid1402.helper.SubActivity;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class FlightsResultActivity extends SubActivity {

    /**
     * Searches are posted here; the response carries the "search_id" that is appended to
     * RESULTS_URL.
     */
    static final String SEARCH_URL = "http://api.travelpayouts.com/v1/flight_search";
    static final String RESULTS_URL = "http://api.travelpayouts.com/v1/flight_search_results?uuid=";

    final String TAG = "FlightsResultActivity";
    ListView listView;
    ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.flights_result, null, false);
        // Inserted as the drawer's first child.
        mDrawer.addView(view, 0);

        listView = (ListView) findViewById(R.id.flights_result_listview);
        progressBar = (ProgressBar) findViewById(R.id.flights_result_loader);
        // Stays visible until showFlights hides it.
        progressBar.setVisibility(View.VISIBLE);

        new SearchTask().execute(getSearch().toJSONString());
    }

    /**
     * The query always has one adult and no children or infants. It is a round trip of two
     * segments: out from origin on depart_date, and back from destination on return_date.
     */
    JSONObject getSearch() {
        Intent intent = getIntent();
        String origin = intent.getStringExtra("origin");
        String destination = intent.getStringExtra("destination");

        JSONObject passengers = new JSONObject();
        passengers.put("adults", 1);
        passengers.put("children", 0);
        passengers.put("infants", 0);

        JSONArray segments = new JSONArray();
        segments.add(getSegment(origin, destination, intent.getStringExtra("depart_date")));
        segments.add(getSegment(destination, origin, intent.getStringExtra("return_date")));

        JSONObject search = new JSONObject();
        search.put("user_ip", intent.getStringExtra("user_ip"));
        // Only the language code of the device locale is sent, such as "en".
        search.put("locale", Locale.getDefault().getLanguage());
        search.put("trip_class", "Y");
        search.put("passengers", passengers);
        search.put("segments", segments);
        return search;
    }

    JSONObject getSegment(String origin, String destination, String date) {
        JSONObject segment = new JSONObject();
        segment.put("origin", origin);
        segment.put("destination", destination);
        segment.put("date", date);
        return segment;
    }

    /**
     * Anything but a JSONArray, null included, gives the single nothing-found row. A chunk without
     * "proposals" is skipped. Each proposal yields one row per value in its "terms" object, so a
     * proposal with two terms gives two rows with the same airline.
     */
    public void showFlights(Object obj) {
        progressBar.setVisibility(View.GONE);
        ArrayList<String> rows = new ArrayList<String>();

        if (obj instanceof JSONArray) {
            // The airline table is opened once for the whole loop and closed after it.
            AirlineNames airlineNames = new AirlineNames(this, mainDbFileName);
            boolean hasNames = airlineNames.isTableExists();
            for (Object chunk : (JSONArray) obj) {
                JSONArray proposals = (JSONArray) ((JSONObject) chunk).get("proposals");
                if (proposals == null) {
                    continue;
                }
                for (Object item : proposals) {
                    JSONObject proposal = (JSONObject) item;
                    // String.valueOf turns a missing carrier into the text "null" instead of
                    // failing.
                    String airline = String.valueOf(proposal.get("validating_carrier"));
                    if (hasNames) {
                        // When the table is missing or has no row for the code, the raw carrier
                        // code stays in the row.
                        SparseArray<HashMap<String, String>> names = airlineNames.select(new String[]{"name"}, "code = ?", new String[]{airline});
                        if (names.size() > 0) {
                            airline = names.get(0).get("name");
                        }
                    }
                    for (Object term : ((JSONObject) proposal.get("terms")).values()) {
                        // Row text is the airline, two spaces, the price, a space and the
                        // currency, e.g. "Name  120 EUR".
                        rows.add(airline + "  " + ((JSONObject) term).get("price") + " " + ((JSONObject) term).get("currency"));
                    }
                }
            }
            airlineNames.closeDatabase();
        }

        if (rows.isEmpty()) {
            rows.add(getString(R.string.flights_nothing_found));
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void setActionBarTitle() {
        getSupportActionBar().setTitle(getString(R.string.flights_title));
    }

    /**
     * Posts the search query off the main thread; its result is the parsed response, or null.
     */
    class SearchTask extends AsyncTask<String, Void, Object> {

        @Override
        protected Object doInBackground(String... json) {
            try {
                Request request = new Request("POST", SEARCH_URL, new ArrayList<Header>(),
                        new TypedByteArray("application/json", json[0].getBytes("UTF-8")));
                Response response = new FlightsHttpClient().execute(request);
                // Any status other than 200 falls through to null. IO and parse errors also end in
                // null; they are only logged.
                if (response.getStatus() == 200) {
                    return new JSONParser().parse(new InputStreamReader(response.getBody().in(), "UTF-8"));
                }
            } catch (IOException e) {
                Log.d(TAG, "IOException= " + e);
            } catch (ParseException e) {
                Log.d(TAG, "ParseException= " + e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // A result that is not an object, or that has no "search_id", ends the search with the
            // empty list.
            Object searchId = result instanceof JSONObject ? ((JSONObject) result).get("search_id") : null;
            if (searchId == null) {
                showFlights(null);
                return;
            }
            // The second request fetches the results for this search id and is given the same
            // progress bar.
            new MyTaskGet(FlightsResultActivity.this, "FlightsResultActivity", progressBar).execute(RESULTS_URL + searchId);
        }
    }
}
