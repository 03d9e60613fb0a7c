// Stand-in for ExoPlayer 2.x's DefaultLoadControl (API 2.0-2.4, not served).
// Passed to ExoPlayerFactory; buffering is left to MediaPlayer, so it holds no settings.
package com.google.android.exoplayer2;

public final class DefaultLoadControl {
}
