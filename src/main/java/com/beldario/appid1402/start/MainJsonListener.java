/*
 * RoboSpice calls exactly one of these callbacks when the request ends. Both stop the activity's
 * spice service first and then call dbUpdater.update, so the updater always runs after the service
 * is stopped.
 */
package com.beldario.appid1402.start;

import android.util.Log;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import retrofit.client.Response;

/**
 * Hands the main config (or null when the request failed) to the database updater.
 */
final class MainJsonListener implements RequestListener<Response> {

    final StartActivity activity;

    MainJsonListener(StartActivity startActivity) {
        this.activity = startActivity;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        Log.d("StartActivity", "Main json request failed");
        activity.stopSpiceService();
        activity.dbUpdater.update(null);
    }

    @Override
    public void onRequestSuccess(Response response) {
        Log.d("StartActivity", "Main json request success");
        // The response is parsed before the service is stopped, and whatever parseResponse returns
        // is passed on unchanged.
        Object result = activity.parseResponse(response);
        activity.stopSpiceService();
        activity.dbUpdater.update(result);
    }
}
