// Stand-in for ExoPlayer 2.x's FileDataSource (API 2.0-2.4, not served).
// Only its exception is named (in WavExtractor's throws clauses): a failure reading file data.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public final class FileDataSource {
    public static final class FileDataSourceException extends IOException {
    }
}
