// Stand-in for ExoPlayer 2.x's Timeline (API 2.0-2.4, not served).
// Only named as a parameter type of ExoPlayer.EventListener.onTimelineChanged; the player stand-in
// never reports a timeline.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
