/*
 * Retrofit interface with one blocking GET to /api.php that sends the action, language and app id
 * as query parameters.
 */
package com.beldario.appid1402.network.start;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public interface MainJsonInterface {
    @GET("/api.php")
    Response getMainJson(@Query("action") String action, @Query("lang") String lang, @Query("appId") String appId);
}
