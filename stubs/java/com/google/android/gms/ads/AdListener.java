// Stand-in for Google Mobile Ads (play-services-ads, only served as an aar that needs the Play
// runtime): AdListener, the callbacks of an ad.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
