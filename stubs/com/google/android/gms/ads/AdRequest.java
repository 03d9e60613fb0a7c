// Stand-in for the Mobile Ads SDK's ad request: built and passed to AdLoader.loadAd, which serves nothing.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
