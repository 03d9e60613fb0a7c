// Stand-in for ExoPlayer 2.x's extractor API (API 2.1-2.2, not served).
// Receives an extractor's tracks and, once known, its seek map.
package com.google.android.exoplayer2.extractor;

public interface ExtractorOutput {
    TrackOutput track(int trackId);

    /** No more tracks follow. */
    void endTracks();

    void seekMap(SeekMap seekMap);
}
