/*
 * Shows one page of a paged image served over HTTP and turns touches into page turns and zoom.
 * onTouchEvent feeds both detectors. Pinching keeps m_scale between 1 and 3 and switches the view
 * to a matrix, dragging pans only while zoomed, and a mostly horizontal fling reports a page turn
 * to mSwipeListener only at scale 1. load fetches the page on a new thread and posts the bitmap
 * back to the main looper, where it is dropped if m_idx has moved on meanwhile.
 */
package com.garlaro.filetour.UTIL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Page image view: a horizontal fling turns the page, optional pinch zoom, pages loaded from a URL. */
public class QImageView extends ImageView {
    /** toPrev: the fling goes toward the lower page index (finger moving right). */
    public interface OnSwipeListener {
        void swipe(boolean toPrev);
    }

    public OnSwipeListener mSwipeListener = null;
    /**
     * The page shown or being loaded; load copies it so that a late bitmap can be matched against
     * it.
     */
    public int m_idx = 0;
    private String m_url;
    private int m_count = 0;
    private boolean m_useScale = true;
    private float m_scale = 1f;
    private GestureDetector m_gesture;
    private ScaleGestureDetector m_scaleGesture;

    public QImageView(Context context) {
        super(context);
        m_gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) { return true; }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // The scroll distances are the last position minus the current one, hence the
                // negation. At scale 1 the drag is consumed but nothing moves.
                if (m_scale > 1f) {
                    Matrix m = new Matrix(getImageMatrix());
                    m.postTranslate(-dx, -dy);
                    setImageMatrix(m);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // A fling with no down event, a fling while zoomed, or a fling with no listener is
                // passed on unused.
                if (e1 == null || m_scale > 1f || mSwipeListener == null) return false;
                float dx = e2.getX() - e1.getX();
                // Mostly vertical flings are ignored. For example, dx -200 and dy 50 calls
                // swipe(false), a move toward the higher page index.
                if (Math.abs(dx) <= Math.abs(e2.getY() - e1.getY())) return false;
                mSwipeListener.swipe(dx > 0);
                return true;
            }
        });
        m_scaleGesture = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // The new scale is clamped to the range 1 to 3. For example, m_scale 2.5 times
                // factor 1.5 gives 3.
                float s = Math.max(1f, Math.min(3f, m_scale * d.getScaleFactor()));
                // Reaching 1 goes back to FIT_CENTER instead of applying a matrix, so the page
                // snaps back to its fitted size.
                if (s == 1f) {
                    fit();
                    return true;
                }
                Matrix m = new Matrix(getImageMatrix());
                // The matrix already holds the old scale, so only the ratio is applied, about the
                // pinch focus. For example, going from 2 to 3 applies 1.5.
                m.postScale(s / m_scale, s / m_scale, d.getFocusX(), d.getFocusY());
                m_scale = s;
                setScaleType(ScaleType.MATRIX);
                setImageMatrix(m);
                return true;
            }
        });
    }

    private void fit() {
        m_scale = 1f;
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * Turning zoom off also undoes any zoom now in place.
     */
    public void setUseScale(boolean use) {
        m_useScale = use;
        if (!use) fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The scale detector sees events only while zoom is allowed, but the gesture detector
        // always does. Returning true keeps the rest of the gesture coming to this view.
        if (m_useScale) m_scaleGesture.onTouchEvent(e);
        m_gesture.onTouchEvent(e);
        return true;
    }

    /** Shows page idx of url (0..count-1; none otherwise). */
    public void setImage(String url, int idx, int w, int h, int count) {
        m_url = url;
        m_idx = idx;
        m_count = count;
        load();
    }

    // QComicLayout rotates five views, so a recycled view moves five pages on.
    public void setNext() { m_idx += 5; load(); }

    public void setPrev() { m_idx -= 5; load(); }

    private void load() {
        final int idx = m_idx;
        // Each load first clears the old page and the zoom, so an index out of range leaves the
        // view empty.
        fit();
        setImageDrawable(null);
        if (m_url == null || idx < 0 || idx >= m_count) return;
        // The page number is appended with "&", so m_url must already carry a query string.
        final String url = m_url + "&page=" + idx;
        new Thread() {
            @Override
            public void run() {
                Bitmap bm = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = conn.getInputStream();
                    bm = BitmapFactory.decodeStream(in);
                    in.close();
                    conn.disconnect();
                } catch (Exception e) {}
                final Bitmap b = bm;
                // Views are touched only on the main thread, so the result is posted there.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A later setNext/setPrev may have moved this view on meanwhile.
                        if (idx == m_idx) setImageBitmap(b);
                    }
                });
            }
        }.start();
    }
}
