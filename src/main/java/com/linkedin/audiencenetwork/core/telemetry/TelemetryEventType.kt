/*
 * Lists the kinds of event that a TelemetryEvent can carry in its type field, grouped by area
 * through the plain comments. TelemetryEvent is serializable and these constants have no
 * SerialName, so kotlinx.serialization writes each one by its constant name; renaming, removing or
 * reordering-by-name changes the serialized output. Each constant carries @Suppress("unused"),
 * which only silences the unused-declaration warning.
 */
package com.linkedin.audiencenetwork.core.telemetry

/**
 * Enum of Audience Network SDK Telemetry events.
 */
enum class TelemetryEventType {
    // Network-related events
    @Suppress("unused")
    NETWORK_REQUEST_RETRY_LIMIT_REACHED,

    // Bidder tokens-related events
    @Suppress("unused")
    BIDDER_TOKEN_WRITE_TO_CACHE_FAILED,
    @Suppress("unused")
    BIDDER_TOKEN_READ_FROM_CACHE_FAILED,
    @Suppress("unused")
    BIDDER_TOKEN_READ_BY_INTEGRATOR,
    @Suppress("unused")
    DEFAULT_BIDDER_TOKEN_CREATED,
    @Suppress("unused")
    BIDDER_TOKEN_GENERATION_COMPLETE,
    @Suppress("unused")
    BIDDER_TOKEN_GENERATION_FAILED,

    // Access tokens-related events
    @Suppress("unused")
    ACCESS_TOKEN_FETCH_FAILED,
    @Suppress("unused")
    ACCESS_TOKEN_READ_FROM_CACHE_FAILED,
    @Suppress("unused")
    ACCESS_TOKEN_WRITE_TO_CACHE_FAILED,

    // Client-info-related events
    @Suppress("unused")
    CLIENT_INFO_WRITE_TO_CACHE_FAILED,

    // Candidates-related events
    @Suppress("unused")
    CANDIDATES_FETCH_FAILED,
    @Suppress("unused")
    CANDIDATES_WRITE_TO_CACHE_FAILED,
    @Suppress("unused")
    CANDIDATES_READ_FROM_CACHE_FAILED,
    /**
     * Kept apart from CANDIDATES_FETCH_FAILED, so a fetch that returns an empty list is reported
     * as its own event type.
     */
    @Suppress("unused")
    CANDIDATES_FETCH_RESOLVED_TO_EMPTY_LIST,

    // ML-model-related events
    @Suppress("unused")
    MODEL_DOWNLOAD_FROM_AMBRY_FAILED,
    @Suppress("unused")
    MODEL_INFO_FETCH_FAILED,
    @Suppress("unused")
    MODEL_INFO_WRITE_TO_CACHE_FAILED,
    @Suppress("unused")
    MODEL_INFO_READ_FROM_CACHE_FAILED,
    @Suppress("unused")
    MODEL_COMPILE_FAILED,
    @Suppress("unused")
    GROUP_RANKER_SCORE_BELOW_THRESHOLD,
    @Suppress("unused")
    MODEL_PREDICTION_FAILED,

    // ML-model-related events
    @Suppress("unused")
    MODEL_INITIALIZATION_FAILED
}
