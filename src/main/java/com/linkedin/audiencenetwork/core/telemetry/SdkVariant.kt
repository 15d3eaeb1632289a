package com.linkedin.audiencenetwork.core.telemetry

/**
 * SdkVariant of the Audience Network SDK used.
 */
enum class SdkVariant {
    /**
     * Is a LinkedIn first-party SDK.
     */
    LINKEDIN_FIRST_PARTY,
    /**
     * Is a LinkedIn third-party SDK.
     */
    THIRD_PARTY,
    /**
     * Is a custom build.
     */
    CUSTOM
}
