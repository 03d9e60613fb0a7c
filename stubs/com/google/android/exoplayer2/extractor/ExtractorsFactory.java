// Stand-in for ExoPlayer 2.x's extractor API (API 2.1-2.2, not served).
// Makes a fresh set of extractors for one stream.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
    Extractor[] createExtractors();
}
