// Stand-in for ExoPlayer 2.5's PlaybackParameters (a type in Player.EventListener).
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
