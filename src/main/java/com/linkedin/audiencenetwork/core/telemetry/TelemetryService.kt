package com.linkedin.audiencenetwork.core.telemetry

/**
 * Interface to report telemetry events from the SDK.
 */
interface TelemetryService {
    /**
     * Report Telemetry event.
     *
     * @param event event to report.
     * @param immediate if set to true, the event will be sent immediately.
     */
    fun reportEvent(
        event: TelemetryEvent,
        immediate: Boolean = false,
    )

    /**
     * Triggers the send for all the telemetry events.
     */
    fun forceSendEvents()

    /**
     * Stops the telemetry service and sending telemetry events.
     * This function should be called during SDK shutdown.
     */
    fun shutdown()
}
