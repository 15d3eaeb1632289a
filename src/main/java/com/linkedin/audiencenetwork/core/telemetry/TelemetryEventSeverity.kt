package com.linkedin.audiencenetwork.core.telemetry

/**
 * Severity levels of Audience Network SDK Telemetry events.
 */
enum class TelemetryEventSeverity {
    /**
     * Declared from least to most severe; ordinal and compareTo follow this order.
     */
    INFO,
    WARNING,
    CRITICAL,
}
