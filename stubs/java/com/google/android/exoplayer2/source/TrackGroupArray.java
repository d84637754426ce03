// Stand-in for ExoPlayer 2.5's TrackGroupArray (a type in Player.EventListener).
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
