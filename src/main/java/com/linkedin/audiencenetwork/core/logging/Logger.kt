/*
 * Declares the logging contract with one method per level that LogcatLoggingLevel names, apart
 * from DISABLED. Each method takes a required message, plus an optional message-producing lambda
 * and an optional throwable that both default to null, so a call can pass the message alone. The
 * interface itself filters nothing by level; it only exposes the configured logcatLoggingLevel so
 * implementations can act on it.
 */
package com.linkedin.audiencenetwork.core.logging

/**
 * The parameter lists of info, error, warn and debug are identical, so changing one level's
 * signature should keep the others aligned.
 */
interface Logger {

    /**
     * The Logcat Logging level defined by the consumer
     */
    val logcatLoggingLevel: LogcatLoggingLevel

    /**
     * Info level logging
     * @param message Message logged on the console
     * @param block Optional lambda param which takes message to be logged at info level
     * @param throwable Optional exception thrown
     */
    fun info(message: String, block: (() -> String)? = null, throwable: Throwable? = null)

    /**
     * Error level logging
     * @param message Message logged on the console
     * @param block Optional lambda param which takes message to be logged at error level
     * @param throwable Optional exception thrown
     */
    fun error(message: String, block: (() -> String)? = null, throwable: Throwable? = null)

    /**
     * Warn level logging
     * @param message Message logged on the console
     * @param block Optional lambda param which takes message to be logged at warn level
     * @param throwable Optional exception thrown
     */
    fun warn(message: String, block: (() -> String)? = null, throwable: Throwable? = null)

    /**
     * Debug level logging
     * @param message Message logged on the console
     * @param block Optional lambda param which takes message to be logged at debug level
     * @param throwable Optional exception thrown
     */
    fun debug(message: String, block: (() -> String)? = null, throwable: Throwable? = null)

    /**
     * The four levels above with the lazy message given as a trailing lambda, as in `info(tag) { "text" }`
     */
    fun info(message: String, block: () -> String) = info(message, block, null)

    fun error(message: String, block: () -> String) = error(message, block, null)

    fun warn(message: String, block: () -> String) = warn(message, block, null)

    fun debug(message: String, block: () -> String) = debug(message, block, null)
}
