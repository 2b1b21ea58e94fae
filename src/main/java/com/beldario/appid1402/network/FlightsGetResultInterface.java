/*
 * Declares the GET call that fetches flight search results for a search uuid and returns them as a
 * list of result entries.
 */
package com.beldario.appid1402.network;

import retrofit.http.GET;
import retrofit.http.Query;

public interface FlightsGetResultInterface {

    @GET("/v1/flight_search_results")
    public FlightsGetResultContributor.List getSearchResults(@Query("uuid") String searchId);
}
