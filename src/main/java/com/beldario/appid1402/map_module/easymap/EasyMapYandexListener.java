/*
 * Forwards the outcome of a network search request to EasyMapActivity.handleSearchResponse with
 * parser type 0. GeocodeTask treats any value other than 1 as Yandex. A failed request passes a
 * null response, so the activity handles both outcomes in one method.
 */
package com.beldario.appid1402.map_module.easymap;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import retrofit.client.Response;

final class EasyMapYandexListener implements RequestListener<Response> {

    final EasyMapActivity activity;

    EasyMapYandexListener(EasyMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        activity.handleSearchResponse(null, 0);
    }

    @Override
    public void onRequestSuccess(Response response) {
        activity.handleSearchResponse(response, 0);
    }

}
