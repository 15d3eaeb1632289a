/*
 * Routes uncaught throwables from SDK code to the logger instead of letting them crash the app.
 * When the graceful-crash flag is set, construction installs a process-wide default handler that
 * wraps whichever handler was there before. That handler asks shouldHandle about each throwable,
 * and logs the ones it accepts as an error-level AssertionError.
 */
package com.linkedin.audiencenetwork.core.internal.exceptionhandler

import android.content.Context
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.SdkProperty
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger

internal class LiUncaughtExceptionHandlerImpl(
    private val appContext: Context,
    @ModuleType("CORE_MODULE") private val logger: Logger,
    @SdkProperty("HANDLE_SDK_CRASHES_GRACEFULLY")
    private val handleSdkCrashesGracefully: Boolean
) : LiUncaughtExceptionHandler {
    init {
        if (handleSdkCrashesGracefully) {
            // Read before replacing so non-SDK throwables still reach the earlier handler; each
            // new instance built with the flag set wraps the current handler again.
            val uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler(
                UncaughtExceptionHandler(uncaughtExceptionHandler, this)
            )
        }
    }

    override fun reportNonFatalAndThrowInDebug(
        classTag: String,
        lazyMessage: (() -> String)?,
        e: Throwable?
    ) {
        val message = lazyMessage?.invoke()
        // Keeps the message and the cause when present; with neither, an AssertionError with no
        // detail is still logged.
        val exception =
            when {
                message != null && e != null -> AssertionError(message, e)
                message != null -> AssertionError(message)
                e != null -> AssertionError(e)
                else -> AssertionError()
            }

        logger.error(classTag, { "Throwing non fatal exception" }, exception)
    }

    override fun shouldHandle(thread: Thread, exception: Throwable) =
        exception.stackTrace.any {
            // One matching frame anywhere in the trace is enough, so an app crash whose trace
            // passes through an SDK callback counts as the SDK's.
            it.className.contains("com.linkedin.audiencenetwork")
        }

    private class UncaughtExceptionHandler(
        private val encapsulatedUncaughtExceptionHandler: Thread.UncaughtExceptionHandler?,
        private val liUncaughtExceptionHandler: LiUncaughtExceptionHandler
    ) :
        Thread.UncaughtExceptionHandler {
        override fun uncaughtException(thread: Thread, exception: Throwable) {
            if (liUncaughtExceptionHandler.shouldHandle(thread, exception)) {
                // Accepted throwables are only logged and never forwarded, so the earlier handler
                // does not see them; other throwables are dropped when no earlier handler existed.
                liUncaughtExceptionHandler.reportNonFatalAndThrowInDebug(
                    "LiUncaughtExceptionHandlerImpl",
                    throwable = exception
                )
            } else {
                encapsulatedUncaughtExceptionHandler?.uncaughtException(thread, exception)
            }
        }
    }
}
