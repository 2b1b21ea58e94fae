/*
 * Sets up a Retrofit spice service aimed at the travelpayouts API host. It supplies the base URL
 * and returns null from both its cache manager factory and its converter factory.
 */
package com.beldario.appid1402.network;

import android.app.Application;

import com.octo.android.robospice.retrofit.RetrofitSpiceService;

import retrofit.converter.Converter;

public class FlightsGetResultMyService extends RetrofitSpiceService {

    private static final String BASE_URL = "http://api.travelpayouts.com";


    @Override
    public com.octo.android.robospice.persistence.CacheManager
        createCacheManager(Application application) {
        return null;
    }

    @Override
    protected String getServerUrl() {
        return BASE_URL;
    }

    @Override
    protected Converter createConverter()
    {
        return null;
    }

}
