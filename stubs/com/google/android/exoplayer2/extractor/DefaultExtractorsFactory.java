// Stand-in for ExoPlayer 2.x's DefaultExtractorsFactory (API 2.0-2.4, not served).
// Handed to ExtractorMediaSource; the player stand-in plays through MediaPlayer, which recognises
// the container itself, so this holds nothing.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
