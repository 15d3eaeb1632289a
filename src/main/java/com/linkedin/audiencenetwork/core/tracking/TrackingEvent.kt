package com.linkedin.audiencenetwork.core.tracking

/**
 * The body of an event sent to the measurement server.
 */
interface TrackingEvent
