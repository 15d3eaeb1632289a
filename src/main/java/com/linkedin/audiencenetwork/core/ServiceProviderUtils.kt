/*
 * Turns a ServiceProvider's callback-based initialize into suspending calls that return the
 * Boolean from its callback. initializeForShutdown runs initialization only when the provider is
 * not yet initialized, using placeholder client version and key, and passes an in-shutdown flag of
 * true to ServiceUtils around that run and false otherwise; after it returns, the module can be
 * shut down. initializeProvider forwards every argument to the full initialize overload. Both
 * resume the caller from a new coroutine on defaultCoroutineContext, and only while the
 * continuation is still active.
 */
package com.linkedin.audiencenetwork.core

import android.content.Context

import com.linkedin.audiencenetwork.core.internal.ServiceUtils
import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel
import com.linkedin.audiencenetwork.core.networking.NetworkService

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

import kotlin.coroutines.CoroutineContext

/**
 * An Utils class for common methods of ServiceProvider class, written as extension methods.
 */
object ServiceProviderUtils {
    /**
     * Returns true at once when the provider is already initialized; otherwise returns whatever
     * Boolean the initialize callback reports.
     */
    suspend fun <C : Service> ServiceProvider<C>.initializeForShutdown(
        appContext: Context,
        defaultCoroutineContext: CoroutineContext,
    ): Boolean = suspendCancellableCoroutine { continuation ->
        // if local sdk module is already initialized then only call shutdown functionality
        if (isInitialized()) {
            // No initialization runs on this path, so the in-shutdown flag is passed as false.
            ServiceUtils.initializeForShutdown(
                appContext = appContext, isInitializedForShutdown = false
            )
            // The isActive check skips resuming a caller whose coroutine was cancelled; the null
            // argument means no cancellation handler is attached.
            if (continuation.isActive) {
                continuation.resume(true, null)
            }
        } else {
            // mark the SDK as being in shutdown while the local sdk module is not yet initialized
            ServiceUtils.initializeForShutdown(
                appContext = appContext,
                isInitializedForShutdown = true,
            )
            // initialize local module so that it can be shutdown by calling appropriate shutdown method
            initialize(
                appContext = appContext,
                clientVersion = "fakeClientVersion",
                clientApiKey = "fakeClientApiKey",
            ) {
                // Resumption happens in a fresh coroutine on defaultCoroutineContext rather than
                // on whatever thread invoked the callback, and the flag is passed false again
                // before resuming, so it is reset before the awaiting caller continues.
                CoroutineScope(defaultCoroutineContext).launch {
                    ServiceUtils.initializeForShutdown(
                        appContext = appContext, isInitializedForShutdown = false
                    )
                    if (continuation.isActive) {
                        continuation.resume(it, null)
                    }
                }
            }
        }
    }

    /**
     * Suspends until the provider's initialize callback fires, then returns its success flag.
     */
    suspend fun <C : Service> ServiceProvider<C>.initializeProvider(
        appContext: Context,
        clientVersion: String,
        clientApiKey: String,
        customNetworkServiceImpl: NetworkService?,
        defaultCoroutineContext: CoroutineContext,
        mainCoroutineContext: CoroutineContext,
        ioCoroutineContext: CoroutineContext,
        logcatLoggingLevel: LogcatLoggingLevel,
        handleSdkCrashesGracefully: Boolean,
        prefixTag: String,
    ): Boolean = suspendCancellableCoroutine { continuation ->
        initialize(
            appContext = appContext,
            clientVersion = clientVersion,
            clientApiKey = clientApiKey,
            customNetworkServiceImpl = customNetworkServiceImpl,
            defaultCoroutineContext = defaultCoroutineContext,
            mainCoroutineContext = mainCoroutineContext,
            ioCoroutineContext = ioCoroutineContext,
            logcatLoggingLevel = logcatLoggingLevel,
            handleSdkCrashesGracefully = handleSdkCrashesGracefully,
            prefixTag = prefixTag,
        ) {
            CoroutineScope(defaultCoroutineContext).launch {
                if (continuation.isActive) {
                    continuation.resume(it, null)
                }
            }
        }
    }
}
