/*
 * Reads a Retrofit response body into a String through StringConverter, either as a static call or
 * through an instance. Both give the same text, and both return null when reading fails.
 */
package com.beldario.appid1402.network;

import retrofit.client.Response;

public class Helper {

    final static String LOG_TAG = "Network Helper";

    public static String getBodyString(final Response response) throws java.io.IOException {
        return new StringConverter().fromBody(response.getBody());
    }

    public String getMyBodyString(final Response response) throws java.io.IOException {
        return new StringConverter().fromBody(response.getBody());
    }

}
