package com.linkedin.audiencenetwork.core.tracking

import kotlinx.serialization.SerializationStrategy

/**
 * A [TrackingEvent] with the serializer of its body and the info that goes with it.
 */
data class TrackingEventWrapper<Event : TrackingEvent>(
    val eventBody: Event,
    val eventBodySerializer: SerializationStrategy<Event>,
    val eventInfo: EventInfo
)
