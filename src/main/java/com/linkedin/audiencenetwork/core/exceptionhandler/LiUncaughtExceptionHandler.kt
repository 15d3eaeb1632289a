package com.linkedin.audiencenetwork.core.exceptionhandler

/** An uncaught exception handler interface that does additional processing on an uncaught exception. */
interface LiUncaughtExceptionHandler {
    /**
     * Checks if the exception thrown indicates that it should be handled by the uncaught exception handler
     *
     * @param thread the thread where the exception was thrown
     * @param exception the exception thrown
     */
    fun shouldHandle(
        thread: Thread,
        exception: Throwable,
    ): Boolean

    /**
     * Reports the case if non-fatal and throws in debug
     *
     * @param source the source or the message of the source code that this wants to raise exception on
     * @param lazyMessage the human-readable lazy message of the thrown exception, can be composed to enhance correctness or clarity after used as a message
     * @param throwable the uncaught exception to report
     */
    fun reportNonFatalAndThrowInDebug(
        source: String,
        lazyMessage: (() -> String)? = null,
        throwable: Throwable? = null,
    )

    /**
     * [reportNonFatalAndThrowInDebug] with the lazy message given as a trailing lambda
     */
    fun reportNonFatalAndThrowInDebug(source: String, lazyMessage: () -> String) =
        reportNonFatalAndThrowInDebug(source, lazyMessage, null)
}
