/*
 * Wraps another RecyclerView adapter and inserts AdMob native ad rows between its items at a fixed
 * interval, optionally starting at an offset. Each position is first tested with isAdPosition: ad
 * slots get TYPE_AD and an ad holder, and other positions are translated by toDataPosition and
 * handed to the wrapped adapter, so these two helpers and getItemCount must agree on the same
 * spacing. When the config holds a GridLayoutManager, ad rows span the full row and the interval
 * must be a multiple of the column count. Instances come only from AdapterBuilder, which fills the
 * AdapterConfig that every method reads.
 */
package com.ads.control.admob.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import com.tortator.grammar.tenses.test.R;

import adapter.AdapterWrapper;

import util.AppPrefs;
import util.ThemeUtil;

@SuppressWarnings({"unused", "WeakerAccess"})
public class AdmobNativeAdapter extends AdapterWrapper {
    // View type reported for ad slots; onCreateViewHolder and onBindViewHolder both switch on it
    // to send a position down the ad path.
    private static final int TYPE_AD = 900;

    // Settings from the builder, read by every position calculation and by ad binding.
    private final AdapterConfig config;

    private AdmobNativeAdapter(AdapterConfig config) {
        super(config.adapter);
        this.config = config;
        // The column check runs before the span lookup is installed, so an invalid grid throws
        // before the layout manager is changed.
        checkSpanCount();
        setupSpanLookup();
    }

    // Rejects an interval that is not a multiple of the grid's column count; for example, interval
    // 4 passes with 2 columns but throws with 3 columns, since 4 % 3 is 1.
    private void checkSpanCount() {
        if (config.gridLayoutManager != null) {
            int count = config.gridLayoutManager.getSpanCount();
            if (config.interval % count != 0) {
                throw new IllegalArgumentException(String.format(
                        "The adItemInterval (%d) is not divisible by number of columns in GridLayoutManager (%d)",
                        config.interval, count));
            }
        }
    }

    // Maps a position in this adapter to the position in the wrapped adapter, skipping ad slots.
    private int toDataPosition(int position) {
        // With no offset, an ad follows every interval data items, so each block holds interval +
        // 1 positions; with interval 4, position 8 maps to 8 - 9/5 = 7.
        if (config.offset == 0) {
            // Offset 0 and interval 0 means there are no ad slots, so positions map one to one.
            if (config.interval == 0) return position;
            return position - ((position + 1) / (config.interval + 1));
        } else {
            // Positions before the first ad are unchanged; later ones subtract the first ad plus
            // one per further block. With offset 2 and interval 4, position 8 maps to 8 - 1 - 6/5
            // = 6.
            if (position < config.offset) return position;
            return position - 1 - ((position - config.offset) / (config.interval + 1));
        }
    }

    // Must match the spacing in toDataPosition: with offset 0 and interval 4, ads sit at 4, 9 and
    // 14; with offset 2 and interval 4, they sit at 2, 7 and 12.
    private boolean isAdPosition(int position) {
        if (config.offset == 0 && config.interval == 0) return false;
        if (config.offset == 0) return (position + 1) % (config.interval + 1) == 0;
        return position % (config.interval + 1) == config.offset;
    }

    @NonNull
    private ViewHolder createAdHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        RelativeLayout view = null;
        // The size code set by the builder chooses the layout: 0 gives the small one, 1 the medium
        // one and 2 the full native layout.
        if (config.size == 0) {
            view = (RelativeLayout) inflater.inflate(R.layout.layout_item_native_ads_small, parent, false);
        } else if (config.size == 1) {
            view = (RelativeLayout) inflater.inflate(R.layout.layout_item_native_ads_medium, parent, false);
        } else if (config.size == 2) {
            view = (RelativeLayout) inflater.inflate(R.layout.layout_item_native_ads, parent, false);
        }

        return new NativeAdHolder(view);
    }

    private void setupSpanLookup() {
        if (config.gridLayoutManager == null) return;

        // The previous lookup is kept so that non-ad rows keep the span sizes the wrapped
        // adapter's grid expects.
        final GridLayoutManager.SpanSizeLookup originalLookup = config.gridLayoutManager.getSpanSizeLookup();
        config.gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Ad rows take the whole row; other rows are sized by the original lookup at their
                // data position.
                return isAdPosition(position) ? config.gridLayoutManager.getSpanCount() : originalLookup.getSpanSize(toDataPosition(position));
            }
        });
    }


    @Override
    public void refreshAds() {
        super.refreshAds();
    }

    @Override
    public int getItemCount() {
        // The count is derived from the wrapped adapter's size: with offset 0 and interval 4, 8
        // items give 8 + 8/4 = 10 positions, with ads at 4 and 9.
        int size = super.getItemCount();
        if (config.offset == 0) {
            if (config.interval == 0) return size;
            return size + (size / config.interval);
        }

        // If the offset lies past the end of the data, no ad slot is added.
        if (config.offset > size) return size;

        // One ad at the offset plus one per further interval: 10 items with offset 2 and interval
        // 4 give 10 + 8/4 + 1 = 13 positions, with ads at 2, 7 and 12.
        return size + ((size - config.offset) / config.interval) + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Non-ad positions report the wrapped adapter's type for the mapped item, so the wrapped
        // adapter's own holders are created for them.
        return isAdPosition(position) ? TYPE_AD : super.getItemViewType(toDataPosition(position));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Data rows are bound by the wrapped adapter using the translated position, not the
        // position in this adapter.
        if (getItemViewType(position) == TYPE_AD) {
            bindAdHolder(holder);
        } else {
            super.onBindViewHolder(holder, toDataPosition(position));
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            return createAdHolder(parent);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    // An ad is requested when enabled is set or the holder has not yet shown one, and only for
    // non-premium users with ads allowed in the holder's context. The slot is first sized to full
    // width with the configured margins and shown with a shimmer. A successful load fills the
    // NativeAdView and hides the shimmer and the loading view; a failure collapses the slot.
    private void bindAdHolder(@NonNull ViewHolder holder) {
        NativeAdHolder nativeAdHolder = (NativeAdHolder) holder;
        if ((config.enabled || (!nativeAdHolder.loaded)) && !AppPrefs.isPremium() && ThemeUtil.enabled && ThemeUtil.isAllowed(nativeAdHolder.getAdContext())) {
            nativeAdHolder.shimmerLayout.startShimmer();
            try {
                // The params are cast to RecyclerView.LayoutParams, and any exception in this
                // block is swallowed so that the ad request below still goes out.
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) nativeAdHolder.itemView.getLayoutParams();
                layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
                layoutParams.setMargins(ThemeUtil.toPx(nativeAdHolder.adContainer.getContext(), config.horizontalMargin),
                        ThemeUtil.toPx(nativeAdHolder.adContainer.getContext(), config.verticalMargin),
                        ThemeUtil.toPx(nativeAdHolder.adContainer.getContext(), config.horizontalMargin),
                        ThemeUtil.toPx(nativeAdHolder.adContainer.getContext(), config.verticalMargin));
                holder.itemView.setLayoutParams(layoutParams);
                nativeAdHolder.adContainer.setVisibility(View.VISIBLE);
            } catch (Exception ignored) {
            }
            AdLoader.Builder builder = new AdLoader.Builder(nativeAdHolder.getAdContext(), config.adUnitId)
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                            // Reapplies the same full-width sizing and margins as before the
                            // request once the ad has arrived.
                            if (nativeAdHolder.adContainer != null) {
                                try {
                                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) nativeAdHolder.itemView.getLayoutParams();
                                    layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                                    layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
                                    layoutParams.setMargins(ThemeUtil.toPx(nativeAdHolder.adContainer.getContext(), config.horizontalMargin),
                                            ThemeUtil.toPx(nativeAdHolder.adContainer.getContext(), config.verticalMargin),
                                            ThemeUtil.toPx(nativeAdHolder.adContainer.getContext(), config.horizontalMargin),
                                            ThemeUtil.toPx(nativeAdHolder.adContainer.getContext(), config.verticalMargin));
                                    holder.itemView.setLayoutParams(layoutParams);
                                    nativeAdHolder.adContainer.setVisibility(View.VISIBLE);
                                } catch (Exception ignored) {
                                }
                            }
                            if (nativeAdHolder.loadingView != null)
                                nativeAdHolder.loadingView.setVisibility(View.GONE);
                            if (nativeAdHolder.fallbackView != null)
                                nativeAdHolder.fallbackView.setVisibility(View.VISIBLE);

                            if (nativeAd != null && nativeAdHolder.nativeAdView != null) {
                                ThemeUtil.populateAdView(nativeAd, nativeAdHolder.nativeAdView);
                            }
                            if (nativeAdHolder.shimmerLayout != null)
                                nativeAdHolder.shimmerLayout.stopShimmer();
                            if (nativeAdHolder.shimmerLayout != null)
                                nativeAdHolder.shimmerLayout.setVisibility(View.GONE);
                            // Marks the holder as loaded; if enabled were false, later binds of
                            // this holder would not request another ad.
                            nativeAdHolder.loaded = true;
                        }
                    });
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_ANY)
                    .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                    .build();
            builder.withNativeAdOptions(adOptions);

            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    if (nativeAdHolder.adContainer != null) {
                        try {
                            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) nativeAdHolder.itemView.getLayoutParams();
                            // A failed load collapses the slot to zero height with no margins, so
                            // an unfilled ad leaves no gap in the list.
                            layoutParams.height = 0;
                            layoutParams.setMargins(0, 0, 0, 0);
                            holder.itemView.setLayoutParams(layoutParams);
                            nativeAdHolder.adContainer.setVisibility(View.GONE);
                        } catch (Exception ignored) {
                        }
                    }
                    if (nativeAdHolder.shimmerLayout != null)
                        nativeAdHolder.shimmerLayout.stopShimmer();
                    if (nativeAdHolder.shimmerLayout != null)
                        nativeAdHolder.shimmerLayout.setVisibility(View.GONE);
                }
            }).build();

            // Each qualifying bind sends a fresh AdRequest; no loaded ad is kept for reuse across
            // binds.
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    // Holds the ad row's views, found by id in the inflated layout; loaded records whether an ad
    // has been shown in it.
    private static class NativeAdHolder extends ViewHolder {
        boolean loaded = false;
        private NativeAdView nativeAdView;
        RelativeLayout adContainer, loadingView;
        ShimmerFrameLayout shimmerLayout;
        LinearLayout fallbackView;

        NativeAdHolder(@NonNull View itemView) {
            super(itemView);
            nativeAdView = itemView.findViewById(R.id.ad_view);
            adContainer = itemView.findViewById(R.id.rlAdNative);
            shimmerLayout = itemView.findViewById(R.id.shimmer_container);
            loadingView = itemView.findViewById(R.id.loadingView);
            fallbackView = itemView.findViewById(R.id.fallback_view);
        }


        /**
         * Ad loading uses the ad container's context, which is also the context checked by
         * ThemeUtil.isAllowed during binding.
         */
        Context getAdContext() {
            return adContainer.getContext();
        }
    }

    // Plain settings shared by the builder and the adapter; interval and offset default to 0,
    // which together produce no ad slots.
    private static class AdapterConfig {

        Context context;

        String adUnitId;
        int size;
        GridLayoutManager gridLayoutManager;
        Adapter<?> adapter;

        /**
         * Number of data items between ads.
         */
        int interval = 0;
        /**
         * Position of the first ad slot; 0 means the first ad comes after interval items.
         */
        int offset = 0;
        boolean enabled;
        int verticalMargin, horizontalMargin;
    }

    /**
     * Builder class to help programmer create the wrapper adapter with many customized properties
     */
    public static class AdapterBuilder {

        private final AdapterConfig config;

        private AdapterBuilder(AdapterConfig config) {
            this.config = config;
        }

        /**
         * Create the builder with required properties.
         *
         * @param adapter           the original adapter need to wrap up
         */
        public static AdapterBuilder create(Context context,
                                            @NonNull String adUnitId, @NonNull Adapter<?> adapter, String size) {

            AdapterConfig config = new AdapterConfig();
            config.adUnitId = adUnitId;
            config.adapter = adapter;
            // Size strings are matched without regard to case; any other string leaves size at its
            // default of 0, which gives the small layout.
            if (size.toLowerCase().equals("small")) {
                config.size = 0;
            } else if (size.toLowerCase().equals("medium")) {
                config.size = 1;
            } else if (size.toLowerCase().equals("big")) {
                config.size = 2;
            }
            // Defaults to an ad after every 4 items, with enabled true so that every bind of an ad
            // slot requests an ad.
            config.interval = 4;
            config.enabled = true;
            config.context = context;
            return new AdapterBuilder(config);
        }

        public AdapterBuilder setInterval(int interval) {
            this.config.interval = interval;
            // For premium users, or when ads are disabled or not allowed, the interval is forced
            // to 0; with a zero offset as well, the wrapper adds no slots and passes positions
            // through.
            if (AppPrefs.isPremium() || !ThemeUtil.enabled || !ThemeUtil.isAllowed(this.config.context)) {
                this.config.interval = 0;
            }
            return this;
        }

        public AdapterBuilder setOffset(int offset) {
            this.config.offset = offset;
            // Uses the same condition as setInterval, so when ads are suppressed both values end
            // up at 0.
            if (AppPrefs.isPremium() || !ThemeUtil.enabled || !ThemeUtil.isAllowed(this.config.context)) {
                this.config.offset = 0;
            }
            return this;
        }

        /**
         * Construction runs the grid column check, so build can throw IllegalArgumentException.
         */
        public AdmobNativeAdapter build() {
            return new AdmobNativeAdapter(config);
        }

        /**
         * Margins are stored as given and converted with ThemeUtil.toPx when an ad slot is bound.
         */
        public AdapterBuilder setHorizontalMargin(int horizontalMargin) {
            this.config.horizontalMargin = horizontalMargin;
            return this;
        }

        public AdapterBuilder setVerticalMargin(int verticalMargin) {
            this.config.verticalMargin = verticalMargin;
            return this;
        }

    }

}
