package com.linkedin.audiencenetwork.core

/**
 * Source of the current time.
 */
interface Clock {
    /**
     * The current time with the device's time zone
     */
    val currentTimestamp: Timestamp
}
