// Stand-in for the Mobile Ads SDK's initialization callback: called by MobileAds.initialize when it is done.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
