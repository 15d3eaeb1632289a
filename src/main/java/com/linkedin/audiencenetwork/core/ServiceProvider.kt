package com.linkedin.audiencenetwork.core

import android.content.Context

import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel
import com.linkedin.audiencenetwork.core.networking.NetworkService

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.Dispatchers

/**
 * Interface that implements APIs which should be implemented by all ServiceProviders
 * @param T class type which implements Service Interface
 */
interface ServiceProvider<out T : Service> {
    /**
     * method which is used to initialize ServiceProvider and its dependencies.
     * must be invoked before getService() method in lifetime of app's process.
     */
    fun initialize(
        appContext: Context,
        clientVersion: String,
        clientApiKey: String,
        customNetworkServiceImpl: NetworkService? = null,
        defaultCoroutineContext: CoroutineContext = Dispatchers.Default,
        mainCoroutineContext: CoroutineContext = Dispatchers.Main,
        ioCoroutineContext: CoroutineContext = Dispatchers.IO,
        logcatLoggingLevel: LogcatLoggingLevel = LogcatLoggingLevel.DISABLED,
        handleSdkCrashesGracefully: Boolean = true,
        prefixTag: String,
        callback: (Boolean) -> Unit
    )

    /**
     * method which is used to initialize ServiceProvider and its dependencies.
     * must be invoked before getService() method in lifetime of app's process.
     */
    fun initialize(
        appContext: Context,
        clientVersion: String,
        clientApiKey: String,
        callback: (Boolean) -> Unit
    )

    /**
     * method which returns the Service object of ServiceProvider
     */
    fun getService(): T?

    /**
     * method to shutdown the ServiceProvider and its underlying initialized objects.
     * must be invoked in lifetime of app's process after getService() method is used.
     */
    fun shutdown(appContext: Context, callback: (Boolean) -> Unit)

    /**
     * method to query whether service provider is initialized and ready to handle api calls
     */
    fun isInitialized(): Boolean
}
