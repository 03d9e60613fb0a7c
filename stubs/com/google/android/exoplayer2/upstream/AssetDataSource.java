// Stand-in for ExoPlayer 2.x's AssetDataSource (API 2.0-2.4, not served).
// Only its exception is named (in WavExtractor's throws clauses): a failure reading asset data.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public final class AssetDataSource {
    public static final class AssetDataSourceException extends IOException {
    }
}
