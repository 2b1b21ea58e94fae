/*
 * Gson-backed spice service for the flight results endpoint. It points Retrofit at the
 * travelpayouts host, routes every call through FlightsHttpClient and registers
 * FlightsGetResultInterface once the service is created.
 */
package com.beldario.appid1402.network;

import com.beldario.appid1402.flights.FlightsHttpClient;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import retrofit.RestAdapter;

public class FlightsGetResultsService extends RetrofitGsonSpiceService {

    private static final String BASE_URL = "http://api.travelpayouts.com";

    @Override
    protected String getServerUrl() {
        return BASE_URL;
    }

    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        RestAdapter.Builder builder = super.createRestAdapterBuilder();
        // Swaps in FlightsHttpClient as the HTTP client, so every call made through this service's
        // adapter goes through it.
        builder.setClient((new FlightsHttpClient()));
        return builder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered after super.onCreate, so requests typed to this interface can get an
        // implementation from getService.
        addRetrofitInterface(FlightsGetResultInterface.class);
    }
}
