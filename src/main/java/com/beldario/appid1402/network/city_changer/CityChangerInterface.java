/*
 * Retrofit interface with one blocking GET that fetches the region list, sending a language code
 * as the lang query parameter.
 */
package com.beldario.appid1402.network.city_changer;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public interface CityChangerInterface {
    @GET("/appsRelations/api/getList/module/35561/v/1/")
    Response getRegionList(@Query("lang") String lang);
}
