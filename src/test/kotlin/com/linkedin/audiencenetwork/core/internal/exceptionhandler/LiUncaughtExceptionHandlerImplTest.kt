/*
 * Tests the SDK's default uncaught exception handler. With graceful handling on, throwables whose
 * stack names the SDK's core package are logged and not passed on, while all others reach the
 * handler that was installed before. With graceful handling off, the previous handler stays in
 * place.
 */
package com.linkedin.audiencenetwork.core.internal.exceptionhandler

import com.linkedin.audiencenetwork.LinkedInAudienceNetwork
import com.linkedin.audiencenetwork.awaitCallback
import com.linkedin.audiencenetwork.awaitOnMainLooper
import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LiUncaughtExceptionHandlerImplTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Captured when the test class is built, so tearDown can restore whatever handler the JVM had
     * before.
     */
    private val original = Thread.getDefaultUncaughtExceptionHandler()
    private val previous = Thread.UncaughtExceptionHandler { _, e -> passedOn += e }
    private val passedOn = mutableListOf<Throwable>()

    private fun start(graceful: Boolean) = assertTrue(awaitCallback {
        LinkedInAudienceNetwork.initialize(
            context, "1.0", "key", logcatLoggingLevel = LogcatLoggingLevel.ERROR,
            handleSdkCrashesGracefully = graceful, prefixTag = "Host", complete = it
        )
    })

    /**
     * Builds an exception whose stack frames are the given class names in order; the last name is
     * also used as its message.
     */
    private fun crash(vararg classNames: String) = RuntimeException(classNames.last())
        .apply { stackTrace = classNames.map { StackTraceElement(it, "run", "F.kt", 1) }.toTypedArray() }

    @Before
    fun setUp() {
        // The recording handler is installed before initialize, so the SDK's handler finds it as
        // the one that receives app crashes.
        Thread.setDefaultUncaughtExceptionHandler(previous)
    }

    @After
    fun tearDown() {
        awaitCallback { LinkedInAudienceNetwork.shutdown(context, it) }
        Thread.setDefaultUncaughtExceptionHandler(original)
    }

    @Test
    fun sdkCrashesAreLoggedAndOthersPassedOn() {
        start(graceful = true)
        val handler = Thread.getDefaultUncaughtExceptionHandler()!!
        val sdkCrash = crash("java.lang.Thread", "com.linkedin.audiencenetwork.core.Some")
        val appCrash = crash("java.lang.Thread", "com.example.App")
        handler.uncaughtException(Thread.currentThread(), sdkCrash)
        handler.uncaughtException(Thread.currentThread(), appCrash)
        assertEquals(listOf(appCrash), passedOn)
        awaitOnMainLooper {
            // The tag joins the prefix passed to initialize with the module name, which gives
            // "Host-Core".
            ShadowLog.getLogsForTag("Host-Core")
                .any { "Throwing non fatal exception" in it.msg && "com.linkedin.audiencenetwork.core.Some" in it.msg }
        }
    }

    @Test
    fun withoutGracefulHandlingNothingIsInstalled() {
        start(graceful = false)
        assertSame(previous, Thread.getDefaultUncaughtExceptionHandler())
    }
}
