// Stand-in for ExoPlayer 2.5's SimpleExoPlayer: decodes and draws nothing. prepare() opens the source and reads the
// duration from the MP4 header (moov/mvhd); the position runs on SystemClock while READY and playing; states and errors
// reach the listeners on the main looper.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Player.EventListener> m_listeners = new CopyOnWriteArrayList<>();
    private MediaSource m_source;
    private int m_state = STATE_IDLE;
    private boolean m_playWhenReady;
    private long m_duration = Long.MIN_VALUE + 1; // C.TIME_UNSET
    private long m_position;
    private long m_since;
    private final Runnable m_end = () -> {
        sync();
        if (m_position >= m_duration)
            changeState(STATE_ENDED);
        else
            schedule();
    };

    SimpleExoPlayer() {
    }

    public void addListener(Player.EventListener listener) {
        m_listeners.add(listener);
    }

    /**
     * Reads only the duration from the MP4 header and decodes nothing, unlike ExoPlayer; any
     * source other than an ExtractorMediaSource fails the cast.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        final ExtractorMediaSource source = (ExtractorMediaSource) mediaSource;
        m_source = source;
        if (resetPosition)
            m_position = 0;
        m_duration = Long.MIN_VALUE + 1;
        m_handler.post(() -> { changeState(STATE_BUFFERING); loading(true); });
        Runnable load = () -> {
            try (InputStream in = source.dataSourceFactory.open(source.uri)) {
                long duration = mvhdMillis(new DataInputStream(in));
                m_handler.post(() -> loaded(source, duration, null));
            } catch (Exception e) {
                m_handler.post(() -> loaded(source, 0, e));
            }
        };
        String scheme = source.uri.getScheme();
        // Non-http URIs are read synchronously on the calling thread, unlike ExoPlayer, which
        // loads in the background; results still arrive through posts to the main looper.
        if (scheme != null && scheme.startsWith("http"))
            new Thread(load).start();
        else
            load.run();
    }

    private void loaded(MediaSource source, long duration, Exception error) {
        if (m_source != source)
            return;
        if (error == null) {
            m_duration = duration;
            loading(false);
            changeState(STATE_READY);
            return;
        }
        m_source = null;
        changeState(STATE_IDLE);
        for (Player.EventListener l : m_listeners)
            l.onPlayerError(new ExoPlaybackException(error));
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (playWhenReady == m_playWhenReady)
            return;
        sync();
        m_playWhenReady = playWhenReady;
        schedule();
        for (Player.EventListener l : m_listeners)
            l.onPlayerStateChanged(m_playWhenReady, m_state);
    }

    public boolean getPlayWhenReady() {
        return m_playWhenReady;
    }

    public int getPlaybackState() {
        return m_state;
    }

    public void seekTo(long positionMs) {
        sync();
        m_position = m_duration > 0 ? Math.min(positionMs, m_duration) : positionMs;
        schedule();
        if (m_state == STATE_ENDED && m_position < m_duration)
            m_handler.post(() -> changeState(STATE_READY));
    }

    public long getDuration() {
        return m_duration;
    }

    public long getCurrentPosition() {
        if (m_state != STATE_READY || !m_playWhenReady)
            return m_position;
        return Math.min(m_position + SystemClock.elapsedRealtime() - m_since, m_duration);
    }

    public void stop() {
        m_source = null;
        m_handler.post(() -> changeState(STATE_IDLE));
    }

    public void release() {
        m_source = null;
        m_listeners.clear();
        m_handler.removeCallbacksAndMessages(null);
    }

    private void loading(boolean isLoading) {
        for (Player.EventListener l : m_listeners)
            l.onLoadingChanged(isLoading);
    }

    private void changeState(int state) {
        sync();
        m_state = state;
        schedule();
        for (Player.EventListener l : m_listeners)
            l.onPlayerStateChanged(m_playWhenReady, state);
    }

    private void sync() {
        m_position = getCurrentPosition();
        m_since = SystemClock.elapsedRealtime();
    }

    // Posts the end of the media while the position runs.
    private void schedule() {
        m_handler.removeCallbacks(m_end);
        if (m_state == STATE_READY && m_playWhenReady)
            m_handler.postDelayed(m_end, m_duration - m_position);
    }

    /**
     * A box whose size field is 0 or 1, which MP4 uses for to-the-end and 64-bit sizes, is not
     * followed here as ExoPlayer would follow it.
     */
    private static long mvhdMillis(DataInputStream d) throws IOException {
        for (;;) {
            long size = d.readInt() & 0xffffffffL;
            int type = d.readInt();
            if (type == 0x6d6f6f76) // moov: read its children
                continue;
            if (type == 0x6d766864) { // mvhd
                int version = d.readInt() >>> 24;
                d.skipNBytes(version == 1 ? 16 : 8);
                long timescale = d.readInt() & 0xffffffffL;
                return (version == 1 ? d.readLong() : d.readInt() & 0xffffffffL) * 1000 / timescale;
            }
            if (size < 8)
                throw new IOException("no MP4 header");
            d.skipNBytes(size - 8);
        }
    }
}
