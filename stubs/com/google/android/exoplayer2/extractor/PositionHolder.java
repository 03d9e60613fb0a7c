// Stand-in for ExoPlayer 2.x's extractor API (API 2.1-2.2, not served).
// Where an extractor asks the caller to continue reading; WavExtractor never asks, so it holds nothing.
package com.google.android.exoplayer2.extractor;

public final class PositionHolder {
}
