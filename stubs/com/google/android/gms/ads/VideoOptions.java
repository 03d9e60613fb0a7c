// Stand-in for the Mobile Ads SDK's video options. Options only shape an ad being shown, and no
// ad is ever served here, so the builder keeps nothing.
package com.google.android.gms.ads;

public class VideoOptions {
    private VideoOptions() {
    }

    public static class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
