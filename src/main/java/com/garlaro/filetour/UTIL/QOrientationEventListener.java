package com.garlaro.filetour.UTIL;

import android.content.Context;
import android.view.OrientationEventListener;

/** Calls back when the device turns between portrait and landscape, unless the screen is held. */
public class QOrientationEventListener extends OrientationEventListener {
    public interface OnOrientationChangedListener {
        void OnPortrait();
        void OnLandscape();
    }

    private OnOrientationChangedListener m_listener = null;
    private boolean m_hold = false;
    private boolean m_isLandscape = false;

    public QOrientationEventListener(Context context) {
        super(context);
    }

    public void setOrientationChangedListener(OnOrientationChangedListener listener) { m_listener = listener; }

    public void setScreenHold(boolean hold) { m_hold = hold; }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN || m_hold || m_listener == null) return;
        boolean landscape;
        // Angles near the 45-degree diagonals are left alone so the mode does not flicker.
        if ((orientation >= 60 && orientation <= 120) || (orientation >= 240 && orientation <= 300))
            landscape = true;
        else if (orientation <= 30 || orientation >= 330 || (orientation >= 150 && orientation <= 210))
            landscape = false;
        else
            return;
        if (landscape == m_isLandscape) return;
        m_isLandscape = landscape;
        if (landscape) m_listener.OnLandscape();
        else m_listener.OnPortrait();
    }
}
