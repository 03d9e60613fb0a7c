// Stand-in for the Mobile Ads SDK's native ad. No ad is ever served, so no instance exists and the
// loaded listener is never called; the types are here for the code that would show one.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
