/*
 * Writes SDK log lines to Logcat. Every level method goes through logMessage, which filters
 * against the configured level and maps the level to an android.util.Log priority. It then builds
 * and prints the line in a new coroutine on the IO context, so the lazy message is evaluated off
 * the caller's thread. Lines from separate calls are not guaranteed to appear in call order.
 */
package com.linkedin.audiencenetwork.core.internal.logging

import android.content.Context
import android.util.Log
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.SdkProperty
import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel
import com.linkedin.audiencenetwork.core.logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

internal class LogcatLogger(
    private val appContext: Context,
    @CoroutineContextType("IO_COROUTINE_CONTEXT")
    private val ioCoroutineContext: CoroutineContext,
    @SdkProperty("LAN_SDK_PREFIX_TAG")
    val prefixTag: String,
    val moduleTag: String,
    override val logcatLoggingLevel: LogcatLoggingLevel,
) : Logger {

    /**
     * A level passes when its ordinal is at or below the configured level's ordinal; a configured
     * level of DISABLED suppresses everything.
     */
    private fun isLoggable(logLevel: LogcatLoggingLevel) =
        logcatLoggingLevel != LogcatLoggingLevel.DISABLED &&
                logLevel.ordinal <= logcatLoggingLevel.ordinal

    private fun logMessage(
        level: LogcatLoggingLevel,
        classTag: String,
        lazyMessage: (() -> String)?,
        throwable: Throwable?
    ) {
        if (!isLoggable(level)) {
            return
        }

        val priority = when {
            level == LogcatLoggingLevel.INFO -> Log.INFO
            level == LogcatLoggingLevel.WARN -> Log.WARN
            level == LogcatLoggingLevel.ERROR -> Log.ERROR
            level == LogcatLoggingLevel.DEBUG -> Log.DEBUG
            else -> return //disabled
        }

        // A fresh scope per call, tied to no lifecycle, so nothing in this class cancels the
        // launched write.
        val coroutineScope = CoroutineScope(ioCoroutineContext)
        coroutineScope.launch {
            // Example: message "failed" with an exception becomes "failed : <stack trace>"; no
            // message and no exception ends up as the placeholder below.
            var message = lazyMessage?.invoke() ?: ""

            throwable?.let {
                message = when (message.isNotEmpty()) {
                    true -> "$message : ${Log.getStackTraceString(it)}"
                    else -> Log.getStackTraceString(it)
                }
            }

            if (message.isEmpty()) {
                message = "Empty/NULL log message"
            }

            // The thread shown is the one running this coroutine, not the caller, e.g.
            // "[57-worker-2] Foo: failed", written under the tag "prefix-module".
            message = "[${Thread.currentThread().id}-${Thread.currentThread().name}] $classTag: $message"

            Log.println(
                priority,
                "$prefixTag-$moduleTag",
                message
            )
        }
    }

    override fun debug(classTag: String, lazyMessage: (() -> String)?, e: Throwable?) {
        logMessage(LogcatLoggingLevel.DEBUG, classTag, lazyMessage, e)
    }

    override fun error(classTag: String, lazyMessage: (() -> String)?, t: Throwable?) {
        logMessage(LogcatLoggingLevel.ERROR, classTag, lazyMessage, t)
    }

    override fun info(classTag: String, lazyMessage: (() -> String)?, e: Throwable?) {
        logMessage(LogcatLoggingLevel.INFO, classTag, lazyMessage, e)
    }

    override fun warn(classTag: String, lazyMessage: (() -> String)?, t: Throwable?) {
        logMessage(LogcatLoggingLevel.WARN, classTag, lazyMessage, t)
    }
}
