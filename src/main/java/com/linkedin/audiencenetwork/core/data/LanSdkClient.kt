package com.linkedin.audiencenetwork.core.data

import kotlinx.serialization.Serializable

/**
 * The client of the SDK: its session, the device and the publishing app.
 */
@Serializable
data class LanSdkClient(
    val clientSessionUUID: String,
    val device: LanSdkDevice,
    val lanSDK: LanSdkPublisher
) : DataModel

@Serializable
data class LanSdkDevice(
    val osVersion: String,
    val osName: String,
    val deviceType: String,
    val deviceModel: String
) : DataModel

@Serializable
data class LanSdkPublisher(
    val mobilePublisher: MobilePublisher
) : DataModel

@Serializable
data class MobilePublisher(
    val appVersion: String,
    val sdkVersion: String,
    val bundleId: String
) : DataModel
