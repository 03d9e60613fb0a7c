// Stand-in for ExoPlayer 2.x's extractor API (API 2.1-2.2, not served).
// The bytes an extractor reads. Besides the read position it keeps a peek position, which is never
// behind the read position: peeking looks ahead without consuming.
package com.google.android.exoplayer2.extractor;

import java.io.IOException;

public interface ExtractorInput {
    /** Reads up to length bytes; returns the number read, or -1 at the end of the input. */
    int read(byte[] target, int offset, int length) throws IOException, InterruptedException;

    /** Consumes exactly length bytes (EOFException if the input ends first). */
    void skipFully(int length) throws IOException, InterruptedException;

    /** Copies the next length bytes from the peek position and advances it (EOFException if the input ends first). */
    void peekFully(byte[] target, int offset, int length) throws IOException, InterruptedException;

    /** Moves the peek position on by length bytes without copying them. */
    void advancePeekPosition(int length) throws IOException, InterruptedException;

    /** Moves the peek position back to the read position. */
    void resetPeekPosition();

    /** The read position, in bytes from the start of the stream. */
    long getPosition();
}
