package com.linkedin.audiencenetwork.core.telemetry

/**
 * A singleton object provides common constants for telemetry event.
 */
object TelemetryEventConstants {
    /**
     * Build type of the SDK.
     */
    var sdkBuildType: SdkBuildType = SdkBuildType.PRODUCTION

    /**
     * SdkVariant of the SDK.
     */
    var sdkVariant: SdkVariant = SdkVariant.THIRD_PARTY

}
