// Stand-in for ExoPlayer 2.5's C: the constant the app uses.
package com.google.android.exoplayer2;

public final class C {
    public static final int DEFAULT_BUFFER_SEGMENT_SIZE = 64 * 1024;
}
