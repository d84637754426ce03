/*
 * A plain WebView subclass built from a context, adding no behaviour.
 */
package com.garlaro.filetour.WebView;

import android.content.Context;
import android.webkit.WebView;

/** The portal's web view. */
public class QWebView extends WebView {
    public QWebView(Context context) {
        super(context);
    }
}
