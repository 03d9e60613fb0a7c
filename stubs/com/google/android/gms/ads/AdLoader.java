// Stand-in for the Mobile Ads SDK's native ad loader. No ad is ever served: loadAd reports the load
// as failed to the AdListener, on the main thread after the call returns (as a real network load would).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final AdListener adListener;

    private AdLoader(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() ->
                adListener.onAdFailedToLoad(new LoadAdError("No fill: ads are never served in this build")));
    }

    public static class Builder {
        private AdListener adListener = new AdListener() {
        };

        /**
         * Context and ad unit id are ignored, unlike the SDK.
         */
        public Builder(Context context, String adUnitId) {
        }

        // The loaded-ad listener is never called: no ad is served.
        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adListener);
        }
    }
}
