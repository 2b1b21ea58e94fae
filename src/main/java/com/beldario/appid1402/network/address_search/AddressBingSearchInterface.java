package com.beldario.appid1402.network.address_search;

import retrofit.http.GET;
import retrofit.http.Query;

public interface AddressBingSearchInterface {
    @GET("/REST/v1/Locations/")
    public retrofit.client.Response getMyThing(@Query("query") String str,
                               @Query("key") String str2,
                               @Query("maxResults") String str3);
}
