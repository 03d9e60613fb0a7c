// Stand-in for ExoPlayer 2.x's player (API 2.0-2.4, not served; see README "Stand-ins").
// Plays one media source through android.media.MediaPlayer and reports its state changes
// (playWhenReady + BUFFERING/READY/ENDED) and errors to the listeners, always on the main thread.
package com.google.android.exoplayer2;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike ExoPlayer 2.x, where ExoPlayer is an interface, this is a concrete class playing through
 * MediaPlayer, and only onPlayerStateChanged and onPlayerError are ever called, never the
 * timeline, tracks, loading or discontinuity callbacks.
 */
public class ExoPlayer {
    public static final int STATE_BUFFERING = 2;
    public static final int STATE_READY = 3;
    public static final int STATE_ENDED = 4;

    public interface EventListener {
        void onTimelineChanged(Timeline timeline, Object manifest);

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);

        void onPositionDiscontinuity();
    }

    /**
     * Events always go to the main looper, whereas ExoPlayer delivers them on the looper of the
     * thread that created the player.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mediaPlayer;
    private boolean playWhenReady;
    private int state = 1; // idle

    ExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /** Opens the source's URI and prepares it asynchronously; playback starts once ready if playWhenReady is set. */
    public void prepare(ExtractorMediaSource mediaSource) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            if (playWhenReady) mp.start();
            setState(STATE_READY);
        });
        mediaPlayer.setOnCompletionListener(mp -> setState(STATE_ENDED));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            reportError(new ExoPlaybackException("MediaPlayer error " + what + "/" + extra, null));
            return true;
        });
        try {
            mediaSource.dataSourceFactory.setDataSource(mediaPlayer, mediaSource.uri);
            mediaPlayer.prepareAsync();
            setState(STATE_BUFFERING);
        } catch (Exception e) {
            reportError(new ExoPlaybackException(e.getMessage(), e));
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        this.playWhenReady = playWhenReady;
        if (mediaPlayer != null && state == STATE_READY) {
            if (playWhenReady) mediaPlayer.start();
            else mediaPlayer.pause();
        }
        notifyState();
    }

    /** Frees the MediaPlayer; no event is reported after this. */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = null;
    }

    private void setState(int state) {
        this.state = state;
        notifyState();
    }

    private void notifyState() {
        final boolean playWhenReady = this.playWhenReady;
        final int state = this.state;
        handler.post(() -> {
            for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, state);
        });
    }

    private void reportError(ExoPlaybackException error) {
        handler.post(() -> {
            for (EventListener listener : listeners) listener.onPlayerError(error);
        });
    }
}
