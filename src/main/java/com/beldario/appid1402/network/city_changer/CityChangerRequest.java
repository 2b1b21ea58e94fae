package com.beldario.appid1402.network.city_changer;

import com.octo.android.robospice.e.c.a_2;

import java.util.Locale;

import retrofit.client.Response;

public class CityChangerRequest extends a_2<Response, CityChangerInterface>{
	public CityChangerRequest() {
		super(Response.class, CityChangerInterface.class);
	}
	
	@Override
	public Response loadDataFromNetwork() {
	    	
	
        return getService().getMyThing(Locale.getDefault().getLanguage());
			
	}
}
