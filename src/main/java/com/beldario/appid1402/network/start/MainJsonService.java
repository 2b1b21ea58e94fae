/*
 * RoboSpice Retrofit service that registers MainJsonInterface and builds its RestAdapter against a
 * fixed API host, the same way the city changer service does for its own host.
 */
package com.beldario.appid1402.network.start;

import com.beldario.appid1402.flights.FlightsHttpClient;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import retrofit.RestAdapter;

public class MainJsonService extends RetrofitGsonSpiceService {
    @Override
    public void onCreate() {
        super.onCreate();
        addRetrofitInterface(MainJsonInterface.class);
    }
    
    @Override
    protected String getServerUrl() {
        return "http://api.mt.mapservice.example";
    }
    
    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
    	RestAdapter.Builder b = super.createRestAdapterBuilder();
    	// Replaces the builder's default HTTP client with FlightsHttpClient before the adapter is
    	// built, so every MainJsonInterface call goes through it.
    	b.setClient(new FlightsHttpClient());
    	return b;
    }
}
