/*
 * Checks both inject overloads of WebViewInjector on a Robolectric WebView by reading the script
 * each one evaluated from the shadow's last evaluated JavaScript.
 */
package com.iab.omid.library.applovin.utils

import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewInjectorTest {
    @Test
    fun bothOverloadsInjectTheScript() {
        val webView = WebView(RuntimeEnvironment.getApplication())
        WebViewInjector().inject(webView, "first()")
        assertEquals("first()", shadowOf(webView).lastEvaluatedJavascript)
        // With a wildcard set and a null last argument, the four-argument overload evaluates the
        // same script text that the two-argument one does.
        WebViewInjector().inject(webView, "second()", setOf("*"), null)
        assertEquals("second()", shadowOf(webView).lastEvaluatedJavascript)
    }
}
