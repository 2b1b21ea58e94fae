/*
 * Declares the Yandex geocoder call. It takes the geocode text, response format, centre point
 * ("ll"), span ("spn"), language and result count as string query parameters, and returns the raw
 * HTTP response.
 */
package com.beldario.appid1402.network.address_search;

import retrofit.http.GET;
import retrofit.http.Query;

public interface AddressYandexSearchInterface {
    @GET("/1.x/")
    public retrofit.client.Response geocode(@Query("geocode") String geocode,
                               @Query("format") String format,
                               @Query("ll") String ll,
                               @Query("spn") String spn,
                               @Query("lang") String lang,
                               @Query("results") String results);
}
