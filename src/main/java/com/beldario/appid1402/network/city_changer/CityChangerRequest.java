/*
 * Wraps the region-list call as a RoboSpice request whose network step calls
 * CityChangerInterface.getRegionList with the default locale's language code and hands back the
 * raw Retrofit Response for the caller to parse.
 */
package com.beldario.appid1402.network.city_changer;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.Locale;

import retrofit.client.Response;

public class CityChangerRequest extends RetrofitSpiceRequest<Response, CityChangerInterface>{
	public CityChangerRequest() {
		super(Response.class, CityChangerInterface.class);
	}
	
	@Override
	public Response loadDataFromNetwork() {
	    	
	
        return getService().getRegionList(Locale.getDefault().getLanguage());
			
	}
}
