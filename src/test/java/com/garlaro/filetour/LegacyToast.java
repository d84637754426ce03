package com.garlaro.filetour;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** The host's part: a text toast with the platform's legacy view, as Android gives apps targeting API 25 (Robolectric gives none). */
@Implements(Toast.class)
public class LegacyToast extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context c, CharSequence text, int duration) {
        Toast t = ShadowToast.makeText(c, text, duration);
        t.setView(LayoutInflater.from(c).inflate(Resources.getSystem().getIdentifier("transient_notification", "layout", "android"), null));
        ((TextView) t.getView().findViewById(android.R.id.message)).setText(text);
        return t;
    }
}
