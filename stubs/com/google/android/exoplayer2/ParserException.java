// Stand-in for ExoPlayer 2.x's ParserException (API 2.0-2.4, not served).
// Thrown by an extractor when the media it reads cannot be parsed.
package com.google.android.exoplayer2;

import java.io.IOException;

public class ParserException extends IOException {
    public ParserException(String message) {
        super(message);
    }
}
