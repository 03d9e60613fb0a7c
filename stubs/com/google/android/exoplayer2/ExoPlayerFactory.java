// Stand-in for ExoPlayer 2.x's ExoPlayerFactory (API 2.0-2.4, not served).
// Creates the MediaPlayer-backed ExoPlayer stand-in; MediaPlayer chooses tracks and buffers by
// itself, so the track selector and load control are not consulted.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static ExoPlayer newSimpleInstance(Context context, DefaultTrackSelector trackSelector,
                                              DefaultLoadControl loadControl) {
        return new ExoPlayer();
    }
}
