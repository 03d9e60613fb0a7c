/*
 * When the interstitial ad closes, sets the activity's current index to the clicked position and
 * then jumps the pager there without animation.
 */
package com.tortator.grammar.tenses.test.favorites;

import com.ads.control.admob.AdmobNativeAdManager;

class AdClosedCallback implements AdmobNativeAdManager.AdClosedListener {
    final AdDelayRunnable runnable;

    AdClosedCallback(AdDelayRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onAdClosed() {
        runnable.handler.activity.setCurrentIndex(runnable.position);
        runnable.handler.activity.getViewPager().setCurrentItem(runnable.position, false);
    }
}
