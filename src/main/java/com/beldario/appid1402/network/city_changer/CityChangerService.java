/*
 * RoboSpice Retrofit service that registers CityChangerInterface and builds its RestAdapter
 * against a fixed base URL, with FlightsHttpClient swapped in as the HTTP client.
 */
package com.beldario.appid1402.network.city_changer;

import com.beldario.appid1402.flights.FlightsHttpClient;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import retrofit.RestAdapter;

public class CityChangerService extends RetrofitGsonSpiceService {
    @Override
    public void onCreate() {
        super.onCreate();
        // Registered after super.onCreate so the interface is part of this service's Retrofit
        // setup, which getService() in CityChangerRequest needs.
        addRetrofitInterface(CityChangerInterface.class);
    }
    
    @Override
    protected String getServerUrl() {
        return "http://mt.mapservice.example";
    }
    
    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
    	RestAdapter.Builder b = super.createRestAdapterBuilder();
    	b.setClient(new FlightsHttpClient());
    	return b;
    }
}
