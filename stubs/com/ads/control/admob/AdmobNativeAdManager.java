// Stand-in for the ad library's interstitial/native ad manager (not available). No ad is ever shown:
// every show call reports the ad closed at once, so the caller's next step (all navigation waits on
// onAdClosed) runs straight away on the caller's (main) thread; native loads show nothing and leave
// the container hidden; hideNativeAd hides it.
package com.ads.control.admob;

import android.app.Activity;
import android.view.View;

public class AdmobNativeAdManager {
    private static final AdmobNativeAdManager INSTANCE = new AdmobNativeAdManager();

    public interface AdClosedListener {
        void onAdClosed();
    }

    public static AdmobNativeAdManager getInstance() {
        return INSTANCE;
    }

    public void showInterstitial(Activity activity, AdClosedListener listener) {
        listener.onAdClosed();
    }

    public void showInterstitialIfReady(Activity activity, AdClosedListener listener) {
        listener.onAdClosed();
    }

    public void showTestInterstitial(Activity activity, AdClosedListener listener) {
        listener.onAdClosed();
    }

    public void showAd(Activity activity, AdClosedListener listener) {
        listener.onAdClosed();
    }

    public void showAdBeforeReset(Activity activity, AdClosedListener listener) {
        listener.onAdClosed();
    }

    public void loadNativeMedium(Activity activity, View container, boolean reload) {
        hideNativeAd(container);
    }

    public void loadNativeBig(Activity activity, View container, boolean reload) {
        hideNativeAd(container);
    }

    public void hideNativeAd(View container) {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    // The screen's own ad (native or banner) is not loaded: its container stays as the layout has it.
    public void loadNativeAd(Activity activity, boolean reload) {
    }

    public void loadBanner(Activity activity) {
    }
}
