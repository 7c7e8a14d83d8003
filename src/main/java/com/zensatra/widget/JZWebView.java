package com.zensatra.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

/**
 * The game's web view: JavaScript is on, for the "android" and "analytics" bridges.
 */
public class JZWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public JZWebView(Context context) {
        super(context);
        // Only JavaScript is switched on here. Every other setting keeps the WebView default.
        getSettings().setJavaScriptEnabled(true);
    }
}
