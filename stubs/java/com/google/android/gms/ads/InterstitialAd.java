// Stand-in for Google Mobile Ads (play-services-ads, only served as an aar that needs the Play
// runtime): InterstitialAd. It never loads by itself: loadAd only records the request, and an ad
// counts as loaded only after a test calls simulateLoaded().
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {

    private static InterstitialAd lastCreated;

    private String adUnitId;
    private AdListener adListener;
    private AdRequest lastRequest;
    private boolean loaded;
    private int shownCount;

    public InterstitialAd(Context context) {
        lastCreated = this;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        lastRequest = request;
        Log.d("InterstitialAd", "load requested for " + adUnitId + "; nothing is fetched");
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        // onAdClosed never follows here; the library calls it once the user closes the ad.
        loaded = false;
        shownCount++;
        if (adListener != null) {
            adListener.onAdOpened();
        }
    }

    /** Test hook: marks the requested ad as loaded and tells the listener. */
    public void simulateLoaded() {
        if (lastRequest == null) {
            throw new IllegalStateException("loadAd was not called");
        }
        loaded = true;
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    /** Test hook: how many times a loaded ad was shown. */
    public int getShownCount() {
        return shownCount;
    }

    /** Test hook: the ad created last. */
    public static InterstitialAd getLastCreated() {
        return lastCreated;
    }
}
