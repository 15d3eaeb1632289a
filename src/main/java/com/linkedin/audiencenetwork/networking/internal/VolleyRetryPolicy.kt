/*
 * Decides whether a failed Volley request gets another attempt by putting a status-code filter in
 * front of DefaultRetryPolicy's counting and timeout backoff. A refused error is rethrown at once,
 * which ends the request. When the parent runs out of attempts, a warning telemetry event is sent
 * before the error is rethrown.
 */
package com.linkedin.audiencenetwork.networking.internal

import com.android.volley.DefaultRetryPolicy
import com.android.volley.VolleyError
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEvent
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventSeverity
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventType
import com.linkedin.audiencenetwork.core.telemetry.TelemetryService
import java.net.HttpURLConnection

/**
 * Default retry policy for VolleyHttpRequests.
 */
class VolleyRetryPolicy(
    private var initialTimeoutMs: Int = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
    private val maxNumRetries: Int = 4,
    private val backoffMultiplier: Float = 2f,
    private val telemetryService: TelemetryService
) : DefaultRetryPolicy(
    initialTimeoutMs,
    maxNumRetries,
    backoffMultiplier
) {

    /**
     * Errors with no network response or status return false. The codes 2xx, 304, 400, 401, 403,
     * 404, 413 and 509 are refused. Other 4xx codes retry (429 hits the 400 range), as do 5xx and
     * non-304 3xx codes such as 503 or 302.
     */
    private fun shouldRetry(error: VolleyError): Boolean {
        val shouldRetry = error.networkResponse?.statusCode?.let { statusCode ->
            var retry = false
            if ((statusCode < 200 || statusCode >= 300) && statusCode != HttpURLConnection.HTTP_NOT_MODIFIED) { // Don't retry 2xx and 304
                when (statusCode) {
                    HttpURLConnection.HTTP_BAD_REQUEST,
                    HttpURLConnection.HTTP_UNAUTHORIZED,
                    HttpURLConnection.HTTP_FORBIDDEN,
                    HttpURLConnection.HTTP_NOT_FOUND -> {
                        // Don't retry 400, 401, 403, 404
                    }
                    HttpURLConnection.HTTP_ENTITY_TOO_LARGE -> {
                        // Don't retry 413: Payload Too Large
                    }
                    in 400 until 500 -> {
                        // retry 400 range (except limited above)
                        retry = true
                    }
                    509 -> {
                        // don't retry 509: Bandwidth Limit Exceeded
                    }
                    else -> {
                        retry = true
                    }
                }
            }
            retry
        } ?: false
        return shouldRetry
    }

    @Throws(VolleyError::class)
    override fun retry(error: VolleyError) {
        if (!shouldRetry(error)) {
            throw error
        }
        // With the defaults, the parent adds twice the current timeout on each retry, so timeouts
        // run at 1x, 3x and 9x the initial value. After four retries, the fifth call throws.
        try {
            super.retry(error)
        } catch (e: VolleyError) { // Thrown when no attempts remain
            telemetryService.reportEvent(
                TelemetryEvent(
                    TelemetryEventType.NETWORK_REQUEST_RETRY_LIMIT_REACHED,
                    TelemetryEventSeverity.WARNING,
                    System.currentTimeMillis(),
                    "Network request retry limit reached."
                )
            )
            throw e
        }
    }
}
