/*
 * Receives the outcome of the pre-Lollipop Yandex request issued by AddressSearchFragment. A
 * failure is only logged. On success the body is read here rather than through extractBody, the
 * call stops silently if reading fails or yields null, and the text then goes to
 * parseYandexResponse.
 */
package com.beldario.appid1402.map_module;

import android.util.Log;

import java.io.IOException;

import retrofit.client.Response;

final class YandexSearchCallback implements com.octo.android.robospice.request.listener.RequestListener<Response> {
	
	final AddressSearchFragment fragment;
	
	YandexSearchCallback(AddressSearchFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRequestFailure(com.octo.android.robospice.persistence.exception.SpiceException exception) {
		Log.d(fragment.logTag, "My Request failed");
	}

	@Override
	public void onRequestSuccess(Response response) {
		Log.d(fragment.logTag, "My Request success");

		String body = null;
		try {
			body = com.beldario.appid1402.network.Helper.getBodyString(response);
			if (body == null)
				return;
		} catch (IOException e) {
			return;
		}
		

		fragment.parseYandexResponse(body);
	}
}
