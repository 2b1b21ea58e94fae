/*
 * Extends Retrofit's UrlConnectionClient without changes; FlightsResultActivity uses it to post
 * the flight search.
 */
package com.beldario.appid1402.flights;

import retrofit.client.UrlConnectionClient;

public class FlightsHttpClient extends UrlConnectionClient {
}
