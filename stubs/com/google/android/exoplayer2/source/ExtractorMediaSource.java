// Stand-in for ExoPlayer 2.x's ExtractorMediaSource (API 2.0-2.4, not served).
// Names what the player stand-in plays: a URI (local file path or http URL) and the data source
// factory that opens it. Event handler and listener are not supported (callers pass null).
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public final class ExtractorMediaSource {
    public final Uri uri;
    public final DefaultDataSourceFactory dataSourceFactory;

    public ExtractorMediaSource(Uri uri, DefaultDataSourceFactory dataSourceFactory,
                                DefaultExtractorsFactory extractorsFactory, Handler eventHandler,
                                Object eventListener) {
        // extractorsFactory is dropped; ExoPlayer parses with it.
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }
}
