/*
 * Lists the Logcat verbosity choices, four levels plus DISABLED.
 */
package com.linkedin.audiencenetwork.core.logging

/**
 * Logging Level for Logcat logging
 */
enum class LogcatLoggingLevel {
    ERROR,
    WARN,
    INFO,
    DEBUG,
    DISABLED
}
