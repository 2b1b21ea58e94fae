package com.beldario.appid1402.map_module;

import android.util.Log;

import retrofit.client.Response;

/**
 * Handles Bing responses from the request manager. Failures are only logged, so the screen keeps
 * its previous results.
 */
final class BingSearchCallback implements com.octo.android.robospice.e.a.c_2<Response> {
	
	final AddressSearchFragment fragment;
	
	BingSearchCallback(AddressSearchFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void a(com.octo.android.robospice.c.a.e_2 exception) {
		Log.d(fragment.logTag, "My Request failed");
	}

	@Override
	public void a(Response response) {
		Log.d(fragment.logTag, "My Request success");

		// A null response is ignored; an unreadable body becomes null and is then ignored by the
		// parser.
		if (response != null) {
			String body = fragment.extractBody(response);
			fragment.parseBingResponse(body);
		}
	}
}
