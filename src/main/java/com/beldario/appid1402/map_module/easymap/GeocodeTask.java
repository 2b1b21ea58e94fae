/*
 * Turns a raw geocoding response into MapPlace entries off the main thread and appends them to the
 * loader's item list. doInBackground chooses the Bing or Yandex parser from parserType and reads a
 * saved map center from preferences. It then converts each AddressResult into a MapPlace, keeps
 * only places near that center, and reverses the order. onPostExecute adds the places to
 * loader.items on the main thread. It always calls showItems(false), even when the response was
 * null or nothing was parsed.
 */
package com.beldario.appid1402.map_module.easymap;

import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.beldario.appid1402.helper.MyPreferencesManager;
import com.beldario.appid1402.map_module.AddressResult;
import com.beldario.appid1402.map_module.MapPlace;
import com.beldario.appid1402.network.address_search.BingResultParser;
import com.beldario.appid1402.network.address_search.YandexResultParser;

import java.util.ArrayList;
import java.util.Collections;

class GeocodeTask extends AsyncTask<Void, Void, ArrayList<MapPlace>> {

    final EasyMapLoader loader;
    final String response;
    final int parserType;

    GeocodeTask(EasyMapLoader loader, String response, int parserType) {
        this.loader = loader;
        this.response = response;
        this.parserType = parserType;
    }

    @Override
    protected ArrayList<MapPlace> doInBackground(Void... params) {
        if (response == null) {
            return null;
        }
        ArrayList<AddressResult> results = null;
        // Only 1 selects the Bing parser; any other value, including the 0 sent by
        // EasyMapYandexListener, falls through to Yandex.
        if (parserType == 1) {
            BingResultParser bingResultParser = new BingResultParser();
            results = bingResultParser.parseBingAddress(response);
        } else {
            YandexResultParser yandexResultParser = new YandexResultParser();
            results = yandexResultParser.parseYandexAddress(response);
        }
        Location centerLocation = null;
        MyPreferencesManager preferencesManager = new MyPreferencesManager(loader.activity);
        String centerLatitudeString = preferencesManager.loadStringPreferences("latitude_center");
        Log.d("EasyMapActivity", "centerLatitudeString= " + centerLatitudeString);
        // -1 marks a coordinate as missing. An empty preference string keeps that value, so the
        // center exists only if both coordinates were saved.
        double centerLatitude = -1;
        if (!centerLatitudeString.equals("")) {
            centerLatitude = Double.valueOf(centerLatitudeString);
        }
        String centerLongitudeString = preferencesManager.loadStringPreferences("longitude_center");
        Log.d("EasyMapActivity", "centerLongitudeString= " + centerLongitudeString);
        double centerLongitude = -1;
        if (!centerLongitudeString.equals("")) {
            centerLongitude = Double.valueOf(centerLongitudeString);
        }

        // If either coordinate is missing, centerLocation stays null and no distance filtering
        // happens.
        if (centerLatitude != -1 && centerLongitude != -1) {
            centerLocation = new Location("center");
            centerLocation.setLatitude(centerLatitude);
            centerLocation.setLongitude(centerLongitude);
        }
        if (results != null && results.size() > 0) {
            ArrayList<MapPlace> geocodedItems = new ArrayList<>();
            for (AddressResult result : results) {
                MapPlace place = new MapPlace();
                Double latitude = result.getLatitude();
                // A zero coordinate counts as absent and is left unset on the place, but the raw
                // value still feeds the distance check below.
                if (latitude != 0) {
                    place.setLatitude(latitude);
                }
                Double longitude = result.getLongitude();
                if (longitude != 0) {
                    place.setLongitude(longitude);
                }
                if (result.getAddress() != null) {
                    place.setAddress(result.getAddress());
                    place.setName(result.getAddress());
                }

                // Results farther than 500 km from the saved map center are skipped
                Location toLocation = new Location("to_location");
                toLocation.setLatitude(latitude);
                toLocation.setLongitude(longitude);
                // distanceTo returns meters, so a result 600000 m from the center is dropped and
                // one 400000 m away is kept. With no saved center every result is kept.
                if (centerLocation == null || centerLocation.distanceTo(toLocation) <= 500000) {
                    geocodedItems.add(place);
                }
            }
            // Reversing inverts the parser's order, so the last parsed result is shown first.
            Collections.reverse(geocodedItems);
            return geocodedItems;
        } else {
            Log.d("EasyMapActivity", "Parser is null");
        }
        // Reached when the parser returned null or an empty list.
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<MapPlace> result) {
        // A null result adds nothing, but showItems still runs so the display refreshes after a
        // failed or empty search.
        if (result != null) {
            for (MapPlace place : result) {
                loader.items.add(place);
            }
        }
        loader.showItems(false);
    }
}
