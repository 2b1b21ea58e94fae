/*
 * Declares the Bing Locations REST call. It takes a free-text query, an API key and a maximum
 * result count, all as query parameters, and returns the raw HTTP response.
 */
package com.beldario.appid1402.network.address_search;

import retrofit.http.GET;
import retrofit.http.Query;

public interface AddressBingSearchInterface {
    @GET("/REST/v1/Locations/")
    public retrofit.client.Response findLocations(@Query("query") String query,
                               @Query("key") String key,
                               @Query("maxResults") String maxResults);
}
