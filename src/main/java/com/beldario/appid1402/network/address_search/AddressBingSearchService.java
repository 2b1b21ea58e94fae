/*
 * Gson-backed spice service for the Bing Locations API. It sets the virtualearth host as base URL,
 * routes calls through FlightsHttpClient and registers AddressBingSearchInterface on creation.
 */
package com.beldario.appid1402.network.address_search;

import com.beldario.appid1402.flights.FlightsHttpClient;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import retrofit.RestAdapter;

public class AddressBingSearchService extends RetrofitGsonSpiceService {

    public static final String BASE_URL = "http://dev.virtualearth.net";

    @Override
    protected String getServerUrl() {
        return BASE_URL;
    }

    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        RestAdapter.Builder builder = super.createRestAdapterBuilder();
        // Uses the same FlightsHttpClient as the flight services, so address lookups share that
        // client.
        builder.setClient(new FlightsHttpClient());
        return builder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The interface is added after the base onCreate, so AddressBingSearchRequest can obtain
        // it via getService.
        addRetrofitInterface(AddressBingSearchInterface.class);
    }
}
