/*
 * Checks that HttpRequestGenerator escapes query values, so reserved characters in a value survive
 * a round trip through Uri parsing and stay inside their own parameter.
 */
package com.linkedin.audiencenetwork.core.internal.networking

import android.net.Uri
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HttpRequestGeneratorTest {
    /**
     * This handler claims no exceptions and ignores every report, so nothing the generator reports
     * can change the test's outcome.
     */
    private val handler = object : LiUncaughtExceptionHandler {
        override fun shouldHandle(thread: Thread, exception: Throwable) = false

        override fun reportNonFatalAndThrowInDebug(source: String, lazyMessage: (() -> String)?, throwable: Throwable?) = Unit
    }

    @Test
    fun queryValuesKeepTheirEscaping() {
        // Unescaped, "&" and "=" would split the query, "#" would end it and "%" would start an
        // escape sequence.
        val value = "a&b=c #d%e"
        val request = HttpRequestGenerator.generate(
            HttpRequest.Method.GET, "/event", queryParameters = mapOf("q" to value, "action" to "create"),
            liUncaughtExceptionHandler = handler
        )
        val uri = Uri.parse(request.url)
        assertEquals("/event", uri.path)
        assertEquals(setOf("q", "action"), uri.queryParameterNames)
        assertEquals(value, uri.getQueryParameter("q"))
    }
}
