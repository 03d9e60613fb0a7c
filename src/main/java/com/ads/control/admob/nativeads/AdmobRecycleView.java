/*
 * A RecyclerView that installs either the caller's adapter directly or an AdmobNativeAdapter
 * wrapping it, depending on premium status and whether ads are enabled and allowed. It records
 * which of the two it used, so that refreshAll refreshes the matching object.
 */
package com.ads.control.admob.nativeads;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.tortator.grammar.tenses.test.R;

import util.AppPrefs;
import util.ThemeUtil;

public class AdmobRecycleView extends RecyclerView {

    /**
     * setAdapterWithAds sets one of these two fields and clears the other; both start out null.
     */
    private Adapter<?> originalAdapter = null;
    private AdmobNativeAdapter adNativeAdapter = null;

    public AdmobRecycleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void refreshAll() {
        if (originalAdapter != null) {
            originalAdapter.notifyDataSetChanged();
        }
        if (adNativeAdapter != null) {
            // On the ad path only the wrapper's refreshAds runs here; the wrapped adapter is not
            // notified directly.
            adNativeAdapter.refreshAds();
        }
    }

    public void setAdapterWithAds(Adapter<?> adapter, String size, int interval, int offset, int horizontalMargin, int verticalMargin) {
        if (AppPrefs.isPremium() || !ThemeUtil.enabled || !ThemeUtil.isAllowed(getContext())) {
            originalAdapter = adapter;
            adNativeAdapter = null;
            setAdapter(adapter);
        } else {
            // The ad unit id comes from the native_ad_unit_id string resource, and setInterval and
            // setOffset recheck the same premium and permission conditions.
            adNativeAdapter = AdmobNativeAdapter.AdapterBuilder.create(
                            getContext(),
                            getContext().getString(R.string.native_ad_unit_id),
                            adapter,
                            size)
                    .setInterval(interval)
                    .setOffset(offset).setHorizontalMargin(horizontalMargin).setVerticalMargin(verticalMargin)
                    .build();
            originalAdapter = null;
            setAdapter(adNativeAdapter);
        }

    }
}
