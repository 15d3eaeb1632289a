/*
 * Assembles the SDK's client description from the session UUID held by the authentication service,
 * Android build information and the injected app and SDK version strings, and can serialize it to
 * JSON with kotlinx.serialization. getLanSdkClient composes the device and publisher parts, and
 * the publisher part wraps the mobile publisher. Each call rebuilds everything and reads the Build
 * fields afresh.
 */
package com.linkedin.audiencenetwork.core.internal.auth

import android.os.Build
import com.linkedin.audiencenetwork.core.SdkProperty
import com.linkedin.audiencenetwork.core.auth.AuthenticationService
import com.linkedin.audiencenetwork.core.data.LanSdkClient
import com.linkedin.audiencenetwork.core.data.LanSdkDataProvider
import com.linkedin.audiencenetwork.core.data.LanSdkDevice
import com.linkedin.audiencenetwork.core.data.LanSdkPublisher
import com.linkedin.audiencenetwork.core.data.MobilePublisher
import kotlinx.serialization.json.Json

/** [LanSdkDataProviderImpl] provides the client, device and publisher data of the SDK, also as a JSON formatted client object. */
class LanSdkDataProviderImpl(
    @SdkProperty("CLIENT_APPLICATION_ID")
    private val clientAppId: String,
    @SdkProperty("CLIENT_VERSION")
    private val clientVersion: String,
    @SdkProperty("LAN_SDK_VERSION")
    private val lanSdkVersion: String,
    private val authenticationService: AuthenticationService
) : LanSdkDataProvider {

    override fun getLanSdkClient(): LanSdkClient {
        return LanSdkClient(
            clientSessionUUID = authenticationService.getClientSessionUUID(),
            device = getLanSdkDevice(),
            lanSDK = getLanSdkPublisher()
        )
    }

    override fun getLanSdkClientInJSONFormat(): String {
        // Encoding uses the default Json configuration with the LanSdkClient serializer.
        return Json.encodeToString(LanSdkClient.serializer(), getLanSdkClient())
    }

    override fun getLanSdkDevice(): LanSdkDevice {
        var deviceModel = "unknown"
        // the model is only reported when both model and brand are known
        if (!Build.MODEL.equals(Build.UNKNOWN, true) && !Build.BRAND.equals(Build.UNKNOWN, true)) {
            // For example, brand "google" and model "Pixel 7" give "Google Pixel 7", and if the
            // model equals the brand ignoring case, the model alone is used.
            deviceModel = Build.MODEL
            var deviceMake = Build.BRAND
            if (!deviceModel.equals(deviceMake, true)) {
                deviceMake = deviceMake.replaceFirstChar { it.titlecase() }
                deviceModel = "$deviceMake $deviceModel"
            }
        }

        // osVersion is the API level number as a string, for example "34", not the release name.
        return LanSdkDevice(
            osVersion = "${Build.VERSION.SDK_INT}",
            osName = "ANDROID",
            deviceType = "Android OS",
            deviceModel = deviceModel
        )
    }

    override fun getLanSdkPublisher(): LanSdkPublisher {
        return LanSdkPublisher(
            mobilePublisher = getMobilePublisher()
        )
    }

    override fun getMobilePublisher(): MobilePublisher {
        // Only the part before the first dash is kept, so "1.4.0-beta" gives "1.4.0", and a
        // version without a dash is used whole.
        val strippedLanSdkVersion =
            lanSdkVersion.split("-")
        return MobilePublisher(
            appVersion = clientVersion,
            sdkVersion = strippedLanSdkVersion[0],
            bundleId = clientAppId
        )
    }
}
