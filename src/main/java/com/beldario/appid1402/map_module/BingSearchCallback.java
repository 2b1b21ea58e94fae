/*
 * Receives the outcome of the pre-Lollipop Bing request issued by AddressSearchFragment. A failure
 * is only logged. A non-null response has its body read through extractBody and handed to
 * parseBingResponse, which ignores a null body.
 */
package com.beldario.appid1402.map_module;

import android.util.Log;

import retrofit.client.Response;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

final class BingSearchCallback implements RequestListener<Response> {
	
	final AddressSearchFragment fragment;
	
	BingSearchCallback(AddressSearchFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRequestFailure(SpiceException exception) {
		Log.d(fragment.logTag, "My Request failed");
	}

	@Override
	public void onRequestSuccess(Response response) {
		Log.d(fragment.logTag, "My Request success");

		if (response != null) {
			String body = fragment.extractBody(response);
			fragment.parseBingResponse(body);
		}
	}
}
