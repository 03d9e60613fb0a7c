// Stand-in for ExoPlayer 2.x's TrackSelectionArray (API 2.0-2.4, not served).
// Only named as a parameter type of ExoPlayer.EventListener.onTracksChanged, which the stand-in never reports.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
