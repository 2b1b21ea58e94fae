/*
 * Forwards the outcome of a network search request to EasyMapActivity.handleSearchResponse with
 * parser type 1, the value GeocodeTask uses to select BingResultParser. A failed request passes a
 * null response, so the activity handles success and failure in one method.
 */
package com.beldario.appid1402.map_module.easymap;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import retrofit.client.Response;

final class EasyMapBingListener implements RequestListener<Response> {

    final EasyMapActivity activity;

    EasyMapBingListener(EasyMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        activity.handleSearchResponse(null, 1);
    }

    @Override
    public void onRequestSuccess(Response response) {
        activity.handleSearchResponse(response, 1);
    }

}
