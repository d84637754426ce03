// Stand-in for ExoPlayer 2.5's RenderersFactory interface.
package com.google.android.exoplayer2;

public interface RenderersFactory {
}
