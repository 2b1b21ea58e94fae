/*
 * Parses a Bing Locations JSON body into AddressResult entries. It walks resourceSets into the
 * first set's resources and takes each resource's name and point coordinates. It returns null for
 * null, empty or malformed input, and an empty list when the expected arrays are missing or empty.
 */
package com.beldario.appid1402.network.address_search;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.beldario.appid1402.map_module.AddressResult;

import java.util.ArrayList;

public final class BingResultParser {

    final String LOG_TAG = "BingRequestListener";

    public ArrayList<AddressResult> parseBingAddress(String jsonStr) {
        ArrayList<AddressResult> arrayAddress = null;
        // Empty or null input yields null rather than an empty list, so callers must check both
        // outcomes.
        if (jsonStr == null || jsonStr.equals("")) {
            return null;
        }
        arrayAddress = new ArrayList<AddressResult>();
        JsonElement jsonElement;
        try {
            JsonParser parser = new JsonParser();
            jsonElement = parser.parse(jsonStr);
        } catch (JsonSyntaxException e) {
            // A syntax error also returns null; other parse failures are not caught here.
            return null;
        }
        // The top-level JSON must be an object, because Gson's getAsJsonObject throws
        // IllegalStateException for arrays or primitives.
        JsonObject json = jsonElement.getAsJsonObject();
        if (json != null)
        {
            Log.d(LOG_TAG, "json= " + json);
            JsonArray jsonResourceSetsArray = json.getAsJsonArray("resourceSets");
            if (jsonResourceSetsArray != null && jsonResourceSetsArray.size() > 0) {
                // Only the first resource set is read, and any further sets are ignored.
                JsonObject jsonResourceSet = jsonResourceSetsArray.get(0).getAsJsonObject();
                if (jsonResourceSet != null) {
                    JsonArray jsonResourcesArray = jsonResourceSet.getAsJsonArray("resources");
                    if (jsonResourcesArray != null && jsonResourcesArray.size() > 0) {
                        arrayAddress = new ArrayList<AddressResult>();
                        for (int i = 0; i < jsonResourcesArray.size(); i++) {
                            AddressResult addressResult = new AddressResult();
                            JsonObject jsonResource = jsonResourcesArray.get(i).getAsJsonObject();
                            // Each resource is expected to carry a string "name"; if the key is
                            // absent, get returns null and this call throws.
                            addressResult.setName(jsonResource.get("name").getAsString());
                            JsonObject jsonPoint = jsonResource.getAsJsonObject("point");
                            if (jsonPoint != null) {
                                JsonArray jsonCoordArray = jsonPoint.getAsJsonArray("coordinates");
                                // A point needs at least two coordinates; otherwise the result
                                // keeps whatever default latitude and longitude AddressResult has.
                                if (jsonCoordArray != null && jsonCoordArray.size() > 1) {
                                    // Index 0 is taken as latitude and index 1 as longitude, so
                                    // [47.6, -122.3] gives latitude 47.6 and longitude -122.3.
                                    double latitude = jsonCoordArray.get(0).getAsDouble();
                                    double longitude = jsonCoordArray.get(1).getAsDouble();
                                    addressResult.setLatitude(latitude);
                                    addressResult.setLongitude(longitude);
                                }
                            }
                            arrayAddress.add(addressResult);
                        }
                    }
                }
            }
        }
        // Holds one entry per resource, in response order, including entries that had no point.
        return arrayAddress;
    }

}
