/*
 * Parses a Yandex geocoder JSON body into AddressResult entries. It walks response, then
 * GeoObjectCollection, then the featureMember array. For each GeoObject it takes the
 * GeocoderMetaData text as the name and splits the Point "pos" string into longitude and latitude.
 * Null, empty or syntactically bad input returns null. When any level of the path is missing, the
 * empty list created up front is returned.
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

public class YandexResultParser {

    final String LOG_TAG = "YandexResultParser";

    public ArrayList<AddressResult> parseYandexAddress(String jsonStr) {
        ArrayList<AddressResult> arrayAddress = null;
        // Null or empty input returns null, not an empty list, so callers must handle both
        // outcomes.
        if (jsonStr == null || jsonStr.equals("")) {
            return null;
        }
        arrayAddress = new ArrayList<AddressResult>();
        JsonElement jsonElement = null;
        try {
            JsonParser parser = new JsonParser();
            jsonElement = parser.parse(jsonStr);
        } catch (JsonSyntaxException e) {
            // Only JsonSyntaxException is caught here, and it maps to null.
            return null;
        }
        // The body must be a JSON object at the top level, since getAsJsonObject throws
        // IllegalStateException otherwise.
        JsonObject json = jsonElement.getAsJsonObject();
        if (json != null)
        {
            Log.d(LOG_TAG, "json= " + json);
            JsonObject jResponse = json.getAsJsonObject("response");
            if (jResponse != null) {
                JsonObject jGeoObjectCollection = jResponse.getAsJsonObject("GeoObjectCollection");
                if (jGeoObjectCollection != null) {
                    JsonArray jFeatureMember = jGeoObjectCollection.getAsJsonArray("featureMember");
                    if (jFeatureMember != null) {
                        arrayAddress = new ArrayList<AddressResult>();
                        // Members are handled in array order, and each one that has a GeoObject
                        // adds exactly one result.
                        for (int i = 0; i < jFeatureMember.size(); i++) {
                            JsonObject jMember = jFeatureMember.get(i).getAsJsonObject();
                            if (jMember != null) {
                                // Each member is expected to hold a "GeoObject" key, as it does
                                // "metaDataProperty" and "GeocoderMetaData" below; get returns
                                // null for a missing key and the chained getAsJsonObject would
                                // then throw.
                                JsonObject jGeoObject = jMember.get("GeoObject").getAsJsonObject();
                                if (jGeoObject != null) {
                                    AddressResult addressResult = new AddressResult();
                                    JsonObject jMetaDataProperty = jGeoObject.get("metaDataProperty").getAsJsonObject();
                                    if (jMetaDataProperty != null) {
                                        JsonObject jGeocoderMetaData = jMetaDataProperty.get("GeocoderMetaData").getAsJsonObject();
                                        if (jGeocoderMetaData != null) {
                                            // Uses the full formatted address text as the name; if
                                            // no metadata is present, the name stays at
                                            // AddressResult's default.
                                            addressResult.setName(jGeocoderMetaData.get("text").getAsString());
                                        }
                                    }
                                    // A missing "Point" leaves the coordinates at AddressResult's
                                    // defaults, and the entry is still added.
                                    JsonObject jGeoPoint = jGeoObject.getAsJsonObject("Point");
                                    if (jGeoPoint != null) {
                                        String coordinatesSrt = jGeoPoint.get("pos").getAsString();
                                        if (coordinatesSrt != null) {
                                            // "pos" holds longitude and latitude separated by a space
                                            String longitudeStr = "";
                                            String latitudeStr = "";
                                            boolean doublePart = false;
                                            // Characters before the first space go to longitude
                                            // and those after it go to latitude, so "37.6 55.7"
                                            // gives longitude 37.6 and latitude 55.7.
                                            for (int j = 0; j < coordinatesSrt.length(); j++) {
                                                char ch = coordinatesSrt.charAt(j);
                                                // Every space is dropped and only switches to the
                                                // latitude part, so "1 2 3" yields latitude text
                                                // "23".
                                                if (ch == ' ') {
                                                    doublePart = true;
                                                    continue;
                                                }
                                                if (!doublePart) {
                                                    longitudeStr += ch;
                                                } else {
                                                    latitudeStr += ch;
                                                }
                                            }
                                            Log.d(LOG_TAG, "longitudeString= " + longitudeStr);
                                            Log.d(LOG_TAG, "latitudeString= " + latitudeStr);
                                            // These stay 0 when a part is empty or not a number,
                                            // because the NumberFormatException is ignored.
                                            double longitude = 0;
                                            double latitude = 0;
                                            try {
                                                latitude = Double.parseDouble(latitudeStr);
                                            } catch (NumberFormatException ex) {
                                            }
                                            try {
                                                longitude = Double.parseDouble(longitudeStr);
                                            } catch (NumberFormatException ex) {
                                            }
                                            addressResult.setLatitude(latitude);
                                            addressResult.setLongitude(longitude);
                                        }
                                    }
                                    // The entry is added even when its name or coordinates could
                                    // not be read.
                                    arrayAddress.add(addressResult);
                                }
                            }
                        }
                    }
                }
            }
        }
        return arrayAddress;
    }

}
