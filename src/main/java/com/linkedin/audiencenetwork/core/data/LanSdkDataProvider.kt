package com.linkedin.audiencenetwork.core.data

/**
 * Provides the client, device and publisher data that requests to the server carry.
 */
interface LanSdkDataProvider {
    fun getLanSdkClient(): LanSdkClient

    /**
     * [getLanSdkClient] as a JSON object string.
     */
    fun getLanSdkClientInJSONFormat(): String

    fun getLanSdkDevice(): LanSdkDevice

    fun getLanSdkPublisher(): LanSdkPublisher

    fun getMobilePublisher(): MobilePublisher
}
