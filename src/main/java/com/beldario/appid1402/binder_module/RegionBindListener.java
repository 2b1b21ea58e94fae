/*
 * Receives the outcome of a RoboSpice request for region data on behalf of RegionBindActivity, and
 * both outcomes hide the activity's progress bar. On failure it falls back to region ids saved
 * earlier. On success it passes the raw Retrofit response through the activity's parser and hands
 * the parsed object to onRegionsLoaded.
 */
package com.beldario.appid1402.binder_module;

import android.util.Log;
import android.view.View;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import retrofit.client.Response;

final class RegionBindListener implements RequestListener<Response> {

        final RegionBindActivity activity;

        RegionBindListener(RegionBindActivity regionBindActivity) {
            this.activity = regionBindActivity;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            activity.progressBar.setVisibility(View.GONE);
            Log.d("RegionBindActivity", "My Request failed");
            activity.loadSavedRegionIds();
        }

        @Override
        public void onRequestSuccess(Response response) {
            Log.d("RegionBindActivity", "My Request success");
            activity.progressBar.setVisibility(View.GONE);
            Object result = activity.parseResponse(response);
            activity.onRegionsLoaded(result);

        }
    }
