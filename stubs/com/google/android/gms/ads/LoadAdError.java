// Stand-in for the Mobile Ads SDK's load error: what AdLoader hands to AdListener.onAdFailedToLoad
// (every load fails, as no ad is ever served). It says why.
package com.google.android.gms.ads;

public class LoadAdError {
    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
