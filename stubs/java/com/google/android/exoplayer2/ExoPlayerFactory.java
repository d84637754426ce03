// Stand-in for ExoPlayer 2.5's ExoPlayerFactory.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {
    /**
     * Ignores all three arguments, unlike ExoPlayer, which builds the player from them.
     */
    public static SimpleExoPlayer newSimpleInstance(RenderersFactory renderersFactory, DefaultTrackSelector trackSelector,
            LoadControl loadControl) {
        return new SimpleExoPlayer();
    }
}
