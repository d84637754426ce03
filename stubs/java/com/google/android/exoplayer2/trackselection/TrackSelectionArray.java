// Stand-in for ExoPlayer 2.5's TrackSelectionArray (a type in Player.EventListener).
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
