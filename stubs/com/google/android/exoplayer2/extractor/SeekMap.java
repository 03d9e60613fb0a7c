// Stand-in for ExoPlayer 2.x's extractor API (API 2.1-2.2, not served).
// Maps media times to byte positions in the input.
package com.google.android.exoplayer2.extractor;

public interface SeekMap {
    boolean isSeekable();

    long getPositionForTimeUs(long timeUs);

    long getDurationUs();
}
