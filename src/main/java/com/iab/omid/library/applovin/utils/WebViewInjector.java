/*
 * Passes a script, and optionally a string set and listener, for a given WebView straight to
 * t0.g_2 without further logic.
 */
package com.iab.omid.library.applovin.utils;

import android.webkit.WebView;

import java.util.Set;

public class WebViewInjector {
    public void inject(WebView webView, String script) {
        t0.g_2.i(webView, script);
    }

    public void inject(WebView webView, String script, Set<String> set, t0.g_2.b_2 listener) {
        t0.g_2.a(webView, script, set, listener);
    }
}
