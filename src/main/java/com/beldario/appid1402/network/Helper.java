package com.beldario.appid1402.network;

import android.util.Log;

import retrofit.client.Response;
import retrofit.converter.ConversionException;

public class Helper {

    final static String LOG_TAG = "Network Helper";

    public static String getBodyString(final Response response) throws java.io.IOException {
        String result = null;
        try {
            // keeps the ConversionException handler below valid
            if (false) {
                throw (ConversionException) null;
            }
            result = (String) new StringConverter().fromBody(response.getBody());
        } catch (ConversionException e) {
            Log.d(LOG_TAG, "ConversionException");
        }
        return result;
    }

    public String getMyBodyString(final Response response) throws java.io.IOException {
        String result = null;
        try {
            // keeps the ConversionException handler below valid
            if (false) {
                throw (ConversionException) null;
            }
            result = (String) new StringConverter().fromBody(response.getBody());
        } catch (ConversionException e) {
            Log.d(LOG_TAG, "ConversionException");
        }
        return result;
    }

}
