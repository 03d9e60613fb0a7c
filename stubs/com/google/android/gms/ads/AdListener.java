// Stand-in for the Mobile Ads SDK's ad event listener. AdLoader.loadAd reports every load as failed
// through onAdFailedToLoad; callers override what they need.
package com.google.android.gms.ads;

/**
 * The SDK's AdListener has more callbacks.
 */
public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
