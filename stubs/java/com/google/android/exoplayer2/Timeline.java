// Stand-in for ExoPlayer 2.5's Timeline (a type in Player.EventListener).
package com.google.android.exoplayer2;

public class Timeline {
}
