// Stand-in for ExoPlayer 2.x's extractor API (API 2.1-2.2, not served).
// One track's receiver: its format, then sample bytes and, per sample, its time and size.
package com.google.android.exoplayer2.extractor;

import com.google.android.exoplayer2.Format;

import java.io.IOException;

public interface TrackOutput {
    void format(Format format);

    /** Appends up to length bytes read from input; returns the count, or -1 at the end of the input when allowEndOfInput. */
    int sampleData(ExtractorInput input, int length, boolean allowEndOfInput) throws IOException, InterruptedException;

    /** The sample is the size bytes that end offset bytes before the last byte appended (flags 1 = key frame). */
    void sampleMetadata(long timeUs, int flags, int size, int offset, byte[] encryptionKey);
}
