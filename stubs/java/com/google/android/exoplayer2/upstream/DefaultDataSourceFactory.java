// Stand-in for ExoPlayer 2.5's DefaultDataSourceFactory: opens file paths and file://, content:// (ContentResolver)
// and http(s):// (HttpURLConnection with the user agent) URIs.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens streams itself and drops the meter; ExoPlayer's factory creates DataSources and hands them
 * the meter as listener.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final Context m_context;
    private final String m_userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter listener) {
        m_context = context;
        m_userAgent = userAgent;
    }

    @Override
    public InputStream open(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if (scheme == null || scheme.equals("file"))
            return new FileInputStream(uri.getPath());
        if (scheme.equals("content"))
            return m_context.getContentResolver().openInputStream(uri);
        HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
        conn.setRequestProperty("User-Agent", m_userAgent);
        return conn.getInputStream();
    }
}
