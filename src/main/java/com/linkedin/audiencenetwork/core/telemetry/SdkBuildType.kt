package com.linkedin.audiencenetwork.core.telemetry

/**
 * Build type of the Audience Network SDK used.
 */
enum class SdkBuildType {
    /**
     * Debug build
     */
    DEVELOPMENT,

    /**
     * Release build
     */
    PRODUCTION,
}
