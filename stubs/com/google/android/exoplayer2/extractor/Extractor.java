// Stand-in for ExoPlayer 2.x's extractor API (API 2.1-2.2, not served).
// A container parser: recognises its format (sniff), then turns the input into track samples (read).
package com.google.android.exoplayer2.extractor;

import java.io.IOException;

public interface Extractor {
    /** True when the start of the input is in this extractor's format; only peeks. */
    boolean sniff(ExtractorInput input) throws IOException, InterruptedException;

    void init(ExtractorOutput output);

    /** Reads from the input into the output; 0 to be called again, -1 at the end of the input. */
    int read(ExtractorInput input, PositionHolder seekPosition) throws IOException, InterruptedException;

    /** The input now continues at byte position, which is the media time timeUs. */
    void seek(long position, long timeUs);

    void release();
}
