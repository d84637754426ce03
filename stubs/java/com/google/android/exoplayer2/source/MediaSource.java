// Stand-in for ExoPlayer 2.5's MediaSource interface.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
