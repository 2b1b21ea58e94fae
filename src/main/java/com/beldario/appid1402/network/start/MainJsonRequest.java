/*
 * RoboSpice request for the main menu JSON: its network step calls MainJsonInterface.getMainJson
 * with the action getMainMenu, the default locale's language and the app id given to the
 * constructor, and returns the raw Response.
 */
package com.beldario.appid1402.network.start;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.Locale;

import retrofit.client.Response;

public class MainJsonRequest extends RetrofitSpiceRequest<Response, MainJsonInterface>{
	
String appId;
	public MainJsonRequest(String appId) {
		super(Response.class, MainJsonInterface.class);
		this.appId = appId;
	}
	
	@Override
	public Response loadDataFromNetwork() {
	    	
	
        return getService().getMainJson("getMainMenu", Locale.getDefault().getLanguage(), appId);

		
	}
}
