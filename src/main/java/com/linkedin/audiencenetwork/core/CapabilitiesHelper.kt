package com.linkedin.audiencenetwork.core

/**
 * Tells what the device and the application are allowed to use.
 */
interface CapabilitiesHelper {
    /**
     * Whether the application holds [permission]; null when that can't be told on this SDK level.
     */
    fun isPermissionGranted(permission: String): Boolean?
}
