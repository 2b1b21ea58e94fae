/*
 * Search form for round-trip flights. It fills two spinners with cities from the guide's flight
 * cities table and two date fields with dates one and two weeks ahead. On start it runs a location
 * lookup by IP through MyTaskGet. onStartIpLoaded moves the origin spinner to the reported airport
 * code when that code is among the listed cities. Each press of the search button runs a new
 * lookup. onIpLoaded passes the IP, the chosen codes and the dates to FlightsResultActivity, or
 * shows a toast when it can't.
 */
package com.beldario.appid1402.flights;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.beldario.appid1402.R;
import com.beldario.appid1402.database.FlightsCities;
import com.beldario.appid1402.helper.MyTaskGet;
import com.beldario.appid1402.helper.SubActivity;

import org.json.simple.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class FlightsSearchActivity extends SubActivity {

    static final String IP_URL = "http://api.travelpayouts.com/whereami?locale=";

    Spinner originSpinner;
    Spinner destinationSpinner;
    EditText departDate;
    EditText returnDate;
    ProgressBar progressBar;
    /**
     * Airport codes in the same order as the spinner items, so a spinner position indexes this
     * list.
     */
    ArrayList<String> codes = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.flights_search, null, false);
        mDrawer.addView(view, 0);

        originSpinner = (Spinner) findViewById(R.id.flights_search_origin);
        destinationSpinner = (Spinner) findViewById(R.id.flights_search_destination);
        departDate = (EditText) findViewById(R.id.flights_search_depart_date);
        returnDate = (EditText) findViewById(R.id.flights_search_return_date);
        progressBar = (ProgressBar) findViewById(R.id.flights_search_loader);

        ArrayList<String> cities = new ArrayList<String>();
        FlightsCities flightsCities = new FlightsCities(this, mainDbFileName);
        if (flightsCities.isTableExists()) {
            // Rows come sorted by city name. codes and cities are filled in step, so both lists
            // share the same index.
            SparseArray<HashMap<String, String>> rows = flightsCities.select(new String[]{"code", "city"}, "city ASC");
            for (int i = 0; i < rows.size(); i++) {
                codes.add(rows.get(i).get("code"));
                cities.add(rows.get(i).get("city"));
            }
        }
        // Closed whether or not the table existed.
        flightsCities.closeDatabase();

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, cities);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        originSpinner.setAdapter(adapter);
        // Both spinners share one adapter and so one list of cities.
        destinationSpinner.setAdapter(adapter);
        // Destination starts on the second city so the two spinners don't begin equal; with only
        // one city, both stay on it.
        if (cities.size() > 1) {
            destinationSpinner.setSelection(1);
        }

        // Locale.US keeps the digits and pattern fixed whatever the device language.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar calendar = Calendar.getInstance();
        // The calendar gets +7 days, then +7 more, giving 7 and 14 days ahead; the month and year
        // roll over as needed.
        calendar.add(Calendar.DAY_OF_MONTH, 7);
        departDate.setText(format.format(calendar.getTime()));
        calendar.add(Calendar.DAY_OF_MONTH, 7);
        returnDate.setText(format.format(calendar.getTime()));

        Button searchButton = (Button) findViewById(R.id.flights_search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press starts a new lookup with the device language code.
                new MyTaskGet(FlightsSearchActivity.this, "FlightsSearchActivity_IP", progressBar).execute(IP_URL + Locale.getDefault().getLanguage());
            }
        });

        // Startup lookup, under a different tag from the one the button uses.
        new MyTaskGet(this, "FlightsSearchActivity_IP_START", progressBar).execute(IP_URL + Locale.getDefault().getLanguage());
    }

    public void onStartIpLoaded(Object result) {
        // A null result, or one without "iata", leaves the spinner as it is.
        Object iata = result == null ? null : ((JSONObject) result).get("iata");
        // Only a code found in the city list moves the origin spinner.
        if (iata != null && codes.contains(iata.toString())) {
            originSpinner.setSelection(codes.indexOf(iata.toString()));
        }
    }

    public void onIpLoaded(Object result) {
        Object ip = result == null ? null : ((JSONObject) result).get("ip");
        // Without an IP or without any cities the search can't be built, so only a toast is shown.
        if (ip == null || codes.isEmpty()) {
            Toast.makeText(this, R.string.flights_no_connection, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(this, FlightsResultActivity.class);
        intent.putExtra("user_ip", ip.toString());
        // Spinner positions index codes, which was filled in the same order as the adapter.
        intent.putExtra("origin", codes.get(originSpinner.getSelectedItemPosition()));
        intent.putExtra("destination", codes.get(destinationSpinner.getSelectedItemPosition()));
        // Dates are passed on as typed, with no check.
        intent.putExtra("depart_date", departDate.getText().toString());
        intent.putExtra("return_date", returnDate.getText().toString());
        startActivity(intent);
    }

    @Override
    public void setActionBarTitle() {
        getSupportActionBar().setTitle(getString(R.string.flights_title));
    }
}
