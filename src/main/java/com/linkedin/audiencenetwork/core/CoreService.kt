package com.linkedin.audiencenetwork.core

import android.net.ConnectivityManager

/**
 * Interface to define the exposed APIs used in the base SDK module
 */
interface CoreService : Service {

    /**
     * Method to fetch bidder token specific to base SDK module
     *
     * @return Bidder token string
     */
    suspend fun fetchBidderToken(): String

    /**
     * Method to be called by other sub-modules for registering callback for network changes
     *
     * @param networkCallback network callback
     */
    fun addNetworkCallback(networkCallback: ConnectivityManager.NetworkCallback)

    /**
     * Method to be called by other sub-modules for un-registering callback for network changes
     *
     * @param networkCallback network callback
     */
    fun removeNetworkCallback(networkCallback: ConnectivityManager.NetworkCallback)

    /**
     * Method to be called by other sub-modules for registering an app component callback
     *
     * @param appComponentCallback callback instance to be registered with the SDK
     */
    fun addAppComponentCallback(appComponentCallback: () -> Unit)
}
