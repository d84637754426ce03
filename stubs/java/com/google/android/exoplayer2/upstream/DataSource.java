// Stand-in for ExoPlayer 2.5's DataSource.Factory: here it opens a URI as a stream.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public interface DataSource {
    interface Factory {
        InputStream open(Uri uri) throws IOException;
    }
}
