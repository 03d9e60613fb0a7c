// Stand-in for the Mobile Ads SDK's native ad view: a plain FrameLayout that layouts can hold.
// It never shows an ad, since none is served.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Would bind the ad's assets to this view; no ad is ever served, so there is nothing to show. */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
