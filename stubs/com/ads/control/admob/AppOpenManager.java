// Stand-in for the ad library's app-open ad manager (not available). No ad is ever served: loadAd
// reports the load as failed at once; showAd (reached only after a load) reports the ad closed.
package com.ads.control.admob;

public class AppOpenManager {
    private AdCallback callback;

    public interface AdCallback {
        void onAdLoaded();

        void onAdClosed();

        void onAdFailed();
    }

    public void loadAd(AdCallback callback) {
        this.callback = callback;
        callback.onAdFailed();
    }

    public void showAd() {
        if (callback != null) {
            callback.onAdClosed();
        }
    }
}
