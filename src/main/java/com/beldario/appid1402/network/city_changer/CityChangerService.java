package com.beldario.appid1402.network.city_changer;

import com.beldario.appid1402.flights.FlightsHttpClient;
import com.octo.android.robospice.f.a_2;

import retrofit.RestAdapter;

public class CityChangerService extends a_2 {
    @Override
    public void onCreate() {
        super.onCreate();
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
