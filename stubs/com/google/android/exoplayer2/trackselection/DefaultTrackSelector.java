// Stand-in for ExoPlayer 2.x's DefaultTrackSelector (API 2.0-2.4, not served).
// Passed to ExoPlayerFactory; MediaPlayer picks the audio track itself, so it holds nothing.
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector {
}
