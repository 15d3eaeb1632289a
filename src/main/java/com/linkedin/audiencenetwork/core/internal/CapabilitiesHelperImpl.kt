package com.linkedin.audiencenetwork.core.internal

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.linkedin.audiencenetwork.core.CapabilitiesHelper
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler

/**
 * Implementation of [CapabilitiesHelper]. Provides information about
 * the capabilities that the current device/application can use.
 */
class CapabilitiesHelperImpl(
    private val appContext: Context,
    private val exceptionHandler: LiUncaughtExceptionHandler,
) : CapabilitiesHelper {
    /**
     * Checks whether a given permission was granted to the application
     * Always returns `false` if permission is empty or does not contain "permission"
     */
    override fun isPermissionGranted(permission: String): Boolean? =
        if (permission.isEmpty() || permission.contains("permission").not()) {
            // A string without "permission", such as a bare "CAMERA", yields false rather than
            // null.
            false
        } else {
            when {
                // Matches the nearby-devices permission group name by exact equality. Before SDK
                // 31 the answer is taken from ACCESS_FINE_LOCATION instead.
                isNearbyDevicesPermission(permission) -> {
                    // Just call `isGrantedSpecial` on SDK 31 or higher
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        isGrantedSpecial(permission, Build.VERSION_CODES.S)
                    } else {
                        // Covered by `ACCESS_FINE_LOCATION`
                        isGrantedRegular(Manifest.permission.ACCESS_FINE_LOCATION)
                    }
                }

                // Call `isGrantedSpecial` on SDK 29 or higher as they need special call
                isAccessBackgroundLocationPermission(permission) || isActivityRecognitionPermission(permission) -> {
                    // Below SDK 29 these return null, not false, so the result reads as
                    // undetermined rather than denied.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        isGrantedSpecial(permission, Build.VERSION_CODES.Q)
                    } else {
                        null
                    }
                }

                // Call `isGrantedRegular` for all other permissions
                else -> isGrantedRegular(permission)
            }
        }

    /**
     * Checks whether a regular permission is granted.
     */
    private fun isGrantedRegular(permission: String) =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // checkSelfPermission needs SDK 23 (M). Older devices ask PackageManager using this
            // app's package name.
            appContext.checkSelfPermission(permission)
        } else {
            appContext.packageManager.checkPermission(permission, appContext.packageName)
        } == PackageManager.PERMISSION_GRANTED

    /**
     * Checks whether a special permission is granted.
     * Report non-fatal and return null on SDKs lower than [minSdkIntForPermission]
     */
    private fun isGrantedSpecial(
        permission: String,
        minSdkIntForPermission: Int,
    ): Boolean? {
        // The M check keeps checkSelfPermission from running below SDK 23, whatever minimum a
        // caller passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT < minSdkIntForPermission) {
            // Report as a non-fatal since this is a non-graceful fallback
            exceptionHandler.reportNonFatalAndThrowInDebug(
                source = "CapabilitiesHelperImpl",
                lazyMessage = { "'$permission.isGrantedSpecial()' method should not be called on SDKs lower than $minSdkIntForPermission" },
            )
            // Reached only when a caller skipped its own SDK check. In debug the handler may throw
            // before this line.
            return null
        }
        return appContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
    }

    private fun isAccessBackgroundLocationPermission(permission: String) =
        permission == Manifest.permission.ACCESS_BACKGROUND_LOCATION

    private fun isActivityRecognitionPermission(permission: String) =
        permission == Manifest.permission.ACTIVITY_RECOGNITION

    private fun isNearbyDevicesPermission(permission: String) =
        permission == Manifest.permission_group.NEARBY_DEVICES
}
