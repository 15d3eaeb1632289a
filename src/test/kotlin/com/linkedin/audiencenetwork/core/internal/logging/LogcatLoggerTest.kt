/*
 * Tests LogcatLogger, both through the core component and built directly, by reading its output
 * from Robolectric's ShadowLog. It checks the tag built from prefix and module name, which levels
 * each threshold lets through, and how message text and throwables are joined. Only lines
 * containing "Cls:" are compared, so other logging under the same tag is ignored.
 */
package com.linkedin.audiencenetwork.core.internal.logging

import android.util.Log
import com.linkedin.audiencenetwork.LinkedInAudienceNetwork
import com.linkedin.audiencenetwork.awaitCallback
import com.linkedin.audiencenetwork.awaitOnMainLooper
import com.linkedin.audiencenetwork.core.CoreServiceProvider
import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LogcatLoggerTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun lines(tag: String) = ShadowLog.getLogsForTag(tag).filter { "Cls:" in it.msg }

    @Test
    fun componentLoggerWritesUnderPrefixAndModuleTag() {
        assertTrue(awaitCallback {
            LinkedInAudienceNetwork.initialize(
                context, "1.0", "key", logcatLoggingLevel = LogcatLoggingLevel.WARN, prefixTag = "Host", complete = it
            )
        })
        try {
            val logger = CoreServiceProvider.component!!.logcatLogger()
            // At WARN the info line is dropped. The wait plus a short sleep lets any extra line be
            // emitted before single() asserts there is exactly one.
            logger.info("Cls") { "quiet" }
            logger.warn("Cls") { "hello" }
            awaitOnMainLooper { lines("Host-Core").isNotEmpty() }
            Thread.sleep(100)
            val line = lines("Host-Core").single()
            assertEquals(Log.WARN, line.type)
            // Only the part after a closing bracket is checked; whatever the logger puts before it
            // is not.
            assertTrue(line.msg.endsWith("] Cls: hello"))
        } finally {
            awaitCallback { LinkedInAudienceNetwork.shutdown(context, it) }
        }
    }

    @Test
    fun eachLevelLetsThroughItselfAndTheMoreSevere() {
        val expected = mapOf(
            LogcatLoggingLevel.ERROR to "E", LogcatLoggingLevel.WARN to "EW", LogcatLoggingLevel.INFO to "EWI",
            LogcatLoggingLevel.DEBUG to "EWID", LogcatLoggingLevel.DISABLED to ""
        )
        for ((level, letters) in expected) {
            // With the Unconfined dispatcher each line is written during the call itself. The
            // level name also serves as the module, so each level's lines land under their own
            // tag.
            val logger = LogcatLogger(context, Dispatchers.Unconfined, "p", level.name, level)
            logger.error("Cls") { "m" }
            logger.warn("Cls") { "m" }
            logger.info("Cls") { "m" }
            logger.debug("Cls") { "m" }
            // Indexing the string by each line's Log priority turns the lines into letters; for
            // example, Log.WARN picks "W".
            assertEquals(letters, lines("p-${level.name}").joinToString("") { "??VDIWE"[it.type].toString() })
        }
    }

    @Test
    fun messagesJoinTextAndThrowable() {
        val logger = LogcatLogger(context, Dispatchers.Unconfined, "p", "m", LogcatLoggingLevel.DEBUG)
        val e = IllegalStateException("boom")
        logger.error("Cls", { "failed" }, e)
        logger.warn("Cls", null, e)
        logger.info("Cls", null, null)
        val trace = Log.getStackTraceString(e)
        // A null message with a throwable logs only the stack trace, and with neither the logger
        // writes a fixed placeholder text.
        assertEquals(
            listOf("Cls: failed : $trace", "Cls: $trace", "Cls: Empty/NULL log message"),
            lines("p-m").map { it.msg.substringAfter("] ") }
        )
    }
}
