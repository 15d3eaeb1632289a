/*
 * Immutable, serializable point in time held as epoch milliseconds with a time zone ID that
 * defaults to the device's zone. Arithmetic keeps the zone, comparisons look only at the
 * milliseconds, and toLocal shifts by the zone's offset.
 */
package com.linkedin.audiencenetwork.core

import com.linkedin.audiencenetwork.core.data.DataModel

import java.util.TimeZone

import kotlin.math.abs

import kotlinx.serialization.Serializable

/**
 * Timestamp class has milliseconds and timezone info
 */
@Serializable
data class Timestamp(
    val timestampInMillis: Long,
    val timeZone: String = TimeZone.getDefault().id
) : DataModel {
    /**
     * The zone is carried over; Timestamp(1000, "UTC") + 500 gives Timestamp(1500, "UTC").
     */
    operator fun plus(millis: Long) = Timestamp(timestampInMillis + millis, timeZone)
    operator fun minus(millis: Long) = Timestamp(timestampInMillis - millis, timeZone)

    fun getAbsoluteDifferenceInMillis(anotherTimestamp: Timestamp) =
        abs(timestampInMillis - anotherTimestamp.timestampInMillis)

    /**
     * Zones are ignored, so equal milliseconds in different zones are neither greater nor less.
     */
    infix fun isGreaterThan(other: Timestamp): Boolean {
        return timestampInMillis > other.timestampInMillis
    }

    infix fun isGreaterThanOrEqualsTo(other: Timestamp): Boolean {
        return timestampInMillis >= other.timestampInMillis
    }

    infix fun isLessThan(other: Timestamp): Boolean {
        return timestampInMillis < other.timestampInMillis
    }

    infix fun isLessThanOrEqualsTo(other: Timestamp): Boolean {
        return timestampInMillis <= other.timestampInMillis
    }

    /**
     * Offset is taken at this instant, so DST applies; 0 with "GMT+02:00" gives 7200000.
     */
    fun toLocal() = timestampInMillis + TimeZone.getTimeZone(timeZone).getOffset(timestampInMillis)
}
