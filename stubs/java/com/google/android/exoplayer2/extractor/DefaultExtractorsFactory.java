// Stand-in for ExoPlayer 2.5's DefaultExtractorsFactory; the stand-in reads only the MP4 header.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
