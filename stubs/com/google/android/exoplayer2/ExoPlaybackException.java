// Stand-in for ExoPlayer 2.x's ExoPlaybackException (API 2.0-2.4, not served).
// The error the player stand-in reports to onPlayerError when MediaPlayer cannot open or play a source.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
