// Stand-in for ExoPlayer 2.5's ExoPlaybackException: what the stand-in player reports when a source cannot be opened or read.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
