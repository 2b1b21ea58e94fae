/*
 * Turns the "gallery" array of a place's downloaded JSON details into four parallel string arrays,
 * one entry per picture. It is Serializable so it can travel in an Intent to the picture screen.
 * An element that is not a JSON object still takes an index, with every field "".
 */
package com.beldario.appid1402.map_module.contact_page;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.io.Serializable;

/**
 * The pictures of one place, taken from the "gallery" array of its downloaded details. The arrays
 * share one index; a missing field is "".
 */
public class Gallery implements Serializable {

    private static final long serialVersionUID = 1L;

    public String[] pictureUrls;
    public String[] authorLinks;
    public String[] picLinks;
    public String[] pictureLicenses;

    public Gallery(JSONObject details) {
        Object pics = details.get("gallery");
        // A missing or non-array "gallery" gives arrays of length 0, never null.
        JSONArray picsArray = pics instanceof JSONArray ? (JSONArray) pics : new JSONArray();
        int size = picsArray.size();
        pictureUrls = new String[size];
        authorLinks = new String[size];
        picLinks = new String[size];
        pictureLicenses = new String[size];
        for (int i = 0; i < size; i++) {
            Object el = picsArray.get(i);
            JSONObject picture = el instanceof JSONObject ? (JSONObject) el : new JSONObject();
            pictureUrls[i] = text(picture, "picture_url");
            authorLinks[i] = text(picture, "authorLink");
            picLinks[i] = text(picture, "picLink");
            pictureLicenses[i] = text(picture, "pictureLicense");
        }
    }

    private static String text(JSONObject picture, String key) {
        Object value = picture.get(key);
        // Non-string values are kept through toString, so a number 5 becomes "5".
        return value != null ? value.toString() : "";
    }
}
