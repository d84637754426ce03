/*
 * Fetches a URL with a blocking GET and returns the body as trimmed UTF-8 text. Every failure,
 * from a bad URL to a timeout or a non-2xx status, becomes the single string "ERROR". A user agent
 * set beforehand is sent as a header.
 */
package com.garlaro.filetour.UTIL;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Blocking GET; the trimmed body, or "ERROR" on any failure. Call it off the main thread. */
public class QHttp {
    private String m_userAgent = null;

    public QHttp() {}

    public void setUserAgent(String agent) { m_userAgent = agent; }

    public String ConnectGet(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (m_userAgent != null) conn.setRequestProperty("User-Agent", m_userAgent);
            int code = conn.getResponseCode();
            // A status outside 200..299 gives "ERROR" before any body is read, and the finally
            // block still disconnects.
            if (code < 200 || code > 299) return "ERROR";
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            in.close();
            // A body that is only whitespace comes back as an empty string, not as "ERROR".
            return out.toString("UTF-8").trim();
        } catch (Exception e) {
            return "ERROR";
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
