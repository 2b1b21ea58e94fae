// Stand-in for Google Mobile Ads (play-services-ads, only served as an aar that needs the Play
// runtime): AdRequest and its Builder.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
