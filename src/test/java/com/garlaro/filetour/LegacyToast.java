package com.garlaro.filetour;

import android.content.Context;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** The host's part: a text toast with the platform's legacy view, as Android gives apps targeting API 25 (Robolectric gives none), unless noView. */
@Implements(Toast.class)
public class LegacyToast extends ShadowToast {
    static boolean noView;

    @Implementation
    protected static Toast makeText(Context c, CharSequence text, int duration) {
        Toast t = ShadowToast.makeText(c, text, duration);
        if (!noView) t.setView(ToastPresenter.getTextToastView(c, text));
        return t;
    }
}
