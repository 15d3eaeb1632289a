package com.linkedin.audiencenetwork.core

/**
 * Interface that defines various methods which should be implemented by all services
 */
interface Service {
    /**
     * method to initialize the service
     */
    fun initialize(callback: (Boolean) -> Unit)

    /**
     * method to shutdown the service
     */
    fun shutdown()

    /**
     * method to query whether service is initialized and ready to handle api calls
     */
    fun isInitialized(): Boolean
}
