package com.linkedin.audiencenetwork.core.internal

import com.linkedin.audiencenetwork.core.Clock
import com.linkedin.audiencenetwork.core.Timestamp
import java.util.TimeZone

/**
 * Implementation of [Clock] that returns current timestamp.
 */
class ClockImpl : Clock {

    /**
     * @return current timestamp retrieved from System clock
     * along with the current default time zone id
     */
    override val currentTimestamp: Timestamp
        get() {
            // The default zone is read on every access, so a change of device zone shows up in the
            // next timestamp.
            return Timestamp(
                timestampInMillis = System.currentTimeMillis(),
                timeZone = TimeZone.getDefault().id,
            )
        }
}
