// Stand-in for ExoPlayer 2.x's DefaultDataSourceFactory (API 2.0-2.4, not served).
// Opens a URI (local file path or http URL) in a MediaPlayer, sending the user agent with http requests.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.Collections;

public final class DefaultDataSourceFactory {
    private final Context context;
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.context = context.getApplicationContext();
        this.userAgent = userAgent;
    }

    public void setDataSource(MediaPlayer mediaPlayer, Uri uri) throws IOException {
        mediaPlayer.setDataSource(context, uri, Collections.singletonMap("User-Agent", userAgent));
    }
}
