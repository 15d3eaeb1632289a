package t0;

import android.webkit.WebView;

import java.util.Set;

/**
 * Stand-in for the ad-measurement library's script-injection helper that WebViewInjector calls (no
 * registry serves that library). Both methods inject the script into the WebView by evaluating it there.
 */
public final class g_2 {
    private g_2() {
    }

    /** Listener type of the four-argument form; the stand-in calls nothing on it. */
    public interface b_2 {
    }

    public static void i(WebView webView, String script) {
        webView.evaluateJavascript(script, null);
    }

    public static void a(WebView webView, String script, Set<String> allowedOriginRules, b_2 listener) {
        webView.evaluateJavascript(script, null);
    }
}
