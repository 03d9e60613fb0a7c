/*
 * Queued from a list item click, this shows an interstitial ad over the activity and hands itself
 * to AdClosedCallback, so the jump to its position waits for the ad's close callback.
 */
package com.tortator.grammar.tenses.test.favorites;

import com.ads.control.admob.AdmobNativeAdManager;

class AdDelayRunnable implements Runnable {
    final ItemClickHandler handler;
    final int position;

    AdDelayRunnable(ItemClickHandler handler, int position) {
        this.handler = handler;
        this.position = position;
    }

    @Override
    public void run() {
        AdmobNativeAdManager.getInstance().showInterstitial(
                this.handler.activity,
                new AdClosedCallback(this));
    }
}
