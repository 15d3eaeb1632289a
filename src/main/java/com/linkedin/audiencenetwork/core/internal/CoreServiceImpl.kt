/*
 * Runs the core service's lifecycle and shares a single system network callback among any number
 * of user callbacks. initialize registers that system callback under the mutex, unless the app is
 * marked as initialized for shutdown. addNetworkCallback and removeNetworkCallback register it
 * when the first user arrives and unregister it when the last one leaves. The system callback
 * passes every event on to the users held in a synchronized set. shutdown takes the same mutex to
 * clear the flag, the users and the registration, and fetchBidderToken builds a token on the IO
 * context and reports it to telemetry.
 */
package com.linkedin.audiencenetwork.core.internal

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.ConnectivityManager.NetworkCallback
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import com.linkedin.audiencenetwork.core.CapabilitiesHelper
import com.linkedin.audiencenetwork.core.CoreService
import com.linkedin.audiencenetwork.core.CoreServiceProvider
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.internal.data.BidderTokenProvider
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEvent
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventSeverity
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventType
import java.util.Collections
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Every coroutine context, the mutex and the system services are supplied by the caller; the class
 * creates none of them itself.
 */
internal class CoreServiceImpl(
    private val appContext: Context,
    @ModuleType("CORE_MODULE")
    private val logger: Logger,
    @CoroutineContextType("DEFAULT_COROUTINE_CONTEXT")
    private val defaultCoroutineContext: CoroutineContext,
    @CoroutineContextType("IO_COROUTINE_CONTEXT")
    private val ioCoroutineContext: CoroutineContext,
    @CoroutineContextType("MAIN_COROUTINE_CONTEXT")
    private val mainCoroutineContext: CoroutineContext,
    private val mutex: Mutex,
    private val connectivityManager: ConnectivityManager,
    private val capabilitiesHelper: CapabilitiesHelper
) : CoreService {
    @Volatile
    private var isCoreServiceInitialized: Boolean = false
    /**
     * A synchronized set only locks single operations, so each forwarding loop iterates inside
     * synchronized(networkCallbackUsers) to keep add or remove on other threads from changing the
     * set mid-iteration.
     */
    private val networkCallbackUsers = Collections.synchronizedSet(mutableSetOf<NetworkCallback>())
    /**
     * The one callback object given to ConnectivityManager; null means none is currently held.
     */
    private var networkCallback: NetworkCallback? = null
    private var appComponentCallback: AppComponentCallback? = null

    private fun registerNetworkCallback() {
        logger.debug(TAG, { "registerNetworkCallback() called" })

        // The check uses != true, so a null result is treated the same as false, and no callback
        // object is created at all.
        if (capabilitiesHelper.isPermissionGranted(android.Manifest.permission.ACCESS_NETWORK_STATE) != true) {
            logger.debug(TAG, { "Missing permission '${android.Manifest.permission.ACCESS_NETWORK_STATE}', returning..." })
            return
        }

        // Each override calls super, logs, and then forwards the event to every user while holding
        // the set's lock.
        networkCallback = object : NetworkCallback() {
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                logger.debug(TAG, { "NetworkCallback#onAvailable(network: $network) called" })
                synchronized(networkCallbackUsers) {
                    networkCallbackUsers.forEach {
                        it.onAvailable(network)
                    }
                }
            }

            override fun onBlockedStatusChanged(network: Network, blocked: Boolean) {
                super.onBlockedStatusChanged(network, blocked)
                logger.debug(TAG, { "NetworkCallback#onBlockedStatusChanged(network: $network, blocked: $blocked) called" })
                // Forwarding of blocked-status changes happens only on Q and above; on older
                // releases the event is logged but not passed on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    synchronized(networkCallbackUsers) {
                        networkCallbackUsers.forEach {
                            it.onBlockedStatusChanged(network, blocked)
                        }
                    }
                }
            }

            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities
            ) {
                super.onCapabilitiesChanged(network, networkCapabilities)
                logger.debug(TAG, { "NetworkCallback#onCapabilitiesChanged(network: $network, networkCapabilities: $networkCapabilities) called" })
                synchronized(networkCallbackUsers) {
                    networkCallbackUsers.forEach {
                        it.onCapabilitiesChanged(network, networkCapabilities)
                    }
                }
            }

            override fun onLinkPropertiesChanged(
                network: Network,
                linkProperties: LinkProperties
            ) {
                super.onLinkPropertiesChanged(network, linkProperties)
                logger.debug(TAG, { "NetworkCallback#onLinkPropertiesChanged(network: $network, linkProperties: $linkProperties) called" })
                synchronized(networkCallbackUsers) {
                    networkCallbackUsers.forEach {
                        it.onLinkPropertiesChanged(network, linkProperties)
                    }
                }
            }

            override fun onLosing(network: Network, maxMsToLive: Int) {
                super.onLosing(network, maxMsToLive)
                logger.debug(TAG, { "NetworkCallback#onLosing(network: $network, maxMsToLive: $maxMsToLive) called" })
                synchronized(networkCallbackUsers) {
                    networkCallbackUsers.forEach {
                        it.onLosing(network, maxMsToLive)
                    }
                }
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                logger.debug(TAG, { "NetworkCallback#onLost(network: $network) called" })
                synchronized(networkCallbackUsers) {
                    networkCallbackUsers.forEach {
                        it.onLost(network)
                    }
                }
            }

            override fun onUnavailable() {
                super.onUnavailable()
                logger.debug(TAG, { "NetworkCallback#onUnavailable() called" })
                // onUnavailable is forwarded only on O and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    synchronized(networkCallbackUsers) {
                        networkCallbackUsers.forEach {
                            it.onUnavailable()
                        }
                    }
                }
            }
        }
        // Fall back to a Wi-Fi request when the default network callback is unavailable or fails
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !registerNetworkCallbackForApi24Plus()) {
            // For example, on API 23 the version test alone selects the Wi-Fi-only request. On API
            // 30, a SecurityException from registerDefaultNetworkCallback makes the API 24 path
            // return false, so this request is made instead.
            registerNetworkCallbackForApi21Plus()
        }
    }

    private fun registerNetworkCallbackForApi21Plus() {
        try {
            // The let skips registration when no callback object exists, and any exception is
            // logged rather than rethrown.
            networkCallback?.let { callback ->
                connectivityManager.registerNetworkCallback(
                    NetworkRequest
                        .Builder()
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .build(),
                    callback
                )
            }
        } catch (exception: Exception) {
            logger.warn(TAG, { "Exception when calling 'connectivityManager.registerNetworkCallback'" }, exception)
        }
    }

    private fun registerNetworkCallbackForApi24Plus(): Boolean {
        return try {
            // The ?: false result covers a null callback. Together with the two catch blocks,
            // every failure returns false, and the caller then tries the Wi-Fi fallback.
            networkCallback?.let { callback ->
                connectivityManager.registerDefaultNetworkCallback(callback)
                true
            } ?: false
        } catch (exception: SecurityException) {
            logger.warn(TAG, { "Android 11 Security exception bug when calling 'connectivityManager.registerDefaultNetworkCallback'" }, exception)
            false
        } catch (exception: Exception) {
            logger.warn(TAG, { "Exception when calling 'connectivityManager.registerDefaultNetworkCallback'" }, exception)
            false
        }
    }

    /**
     * Does nothing when no callback is held.
     */
    private fun unregisterNetworkCallback() {
        networkCallback?.let { callback ->
            try {
                connectivityManager.unregisterNetworkCallback(callback)
            } catch (exception: Exception) {
                logger.warn(TAG, { "Exception when calling 'connectivityManager.unregisterNetworkCallback()'" }, exception)
            }
            // The field is cleared even when unregistering throws, so the next first user or
            // initialize builds and registers a fresh callback.
            this.networkCallback = null
        }
    }

    /**
     * Each call replaces the stored wrapper; shutdown unregisters only the one stored last.
     */
    override fun addAppComponentCallback(callback: () -> Unit) {
        appComponentCallback = AppComponentCallback(
            callback,
            logger,
            defaultCoroutineContext
        )
        appContext.applicationContext.registerComponentCallbacks(appComponentCallback)
    }

    override fun addNetworkCallback(callback: NetworkCallback) {
        logger.debug(TAG, { "addNetworkCallback(callback: $callback) called" })
        // Adding a callback that is already present leaves the set size unchanged.
        networkCallbackUsers.add(callback)
        // Only the first user (set size going from 0 to 1) registers the one system callback,
        // unless initialize already did; later users share it and get events through the
        // forwarding loops.
        if (networkCallbackUsers.size == 1 && networkCallback == null) {
            registerNetworkCallback()
        }
    }

    override suspend fun fetchBidderToken(): String {
        return withContext(ioCoroutineContext) {
            // The token is built on the IO context. It is reported with immediate = true only when a
            // component and telemetry service exist; otherwise it is just returned.
            BidderTokenProvider(logger, appContext, ioCoroutineContext).fetchBase64EncodedBidderToken()
                .also { bidderToken ->
                    CoreServiceProvider.component?.telemetryService()?.reportEvent(
                        TelemetryEvent(
                            type = TelemetryEventType.BIDDER_TOKEN_GENERATION_COMPLETE,
                            severity = TelemetryEventSeverity.INFO,
                            timestampInMillis = System.currentTimeMillis(),
                            description = "Successfully generated Base64 encoded bidder token: $bidderToken"
                        ),
                        immediate = true
                    )
                }
        }
    }

    /**
     * The missing-permission lint is suppressed because registerNetworkCallback checks
     * ACCESS_NETWORK_STATE at runtime before registering.
     */
    @SuppressLint("MissingPermission")
    override fun initialize(complete: (isSuccessful: Boolean) -> Unit) {
        logger.debug(TAG, { "initialize() called" })
        // Returns at once; the real work and the completion call happen later in a coroutine on
        // the default context.
        CoroutineScope(defaultCoroutineContext).launch {
            logger.debug(TAG, { "initialize() called" })
            // The same mutex guards shutdown, so an initialize and a shutdown never interleave
            // their state changes.
            mutex.withLock {
                // For a repeated call, the flag is already true, so nothing is registered again,
                // and complete(true) is still delivered.
                if (isCoreServiceInitialized) {
                    logger.debug(TAG, { "Already initialized!" })
                } else {
                    var initializeScenario = ""
                    // In the shutdown scenario, no network callback is registered, yet the flag is
                    // still set to true; the scenario string only appears in the log.
                    if (ServiceUtils.isInitializedForShutdown(appContext)) {
                        initializeScenario = "for_shutdown"
                    } else {
                        registerNetworkCallback()
                    }
                    isCoreServiceInitialized = true
                    logger.debug(TAG, { "initialize($initializeScenario) success? $isCoreServiceInitialized" })
                }
                // complete runs on the main context while the lock is still held, so a shutdown
                // waits until the callback returns.
                withContext(mainCoroutineContext) {
                    complete(isCoreServiceInitialized)
                }
            }
        }
    }

    override fun isInitialized(): Boolean {
        return isCoreServiceInitialized
    }

    /**
     * Removing a callback that is not in the set changes nothing. With two users, removing one
     * leaves the size at 1 and keeps the registration; removing the second empties the set and
     * unregisters.
     */
    override fun removeNetworkCallback(callback: NetworkCallback) {
        logger.debug(TAG, { "removeNetworkCallback(callback: $callback) called" })
        networkCallbackUsers.remove(callback)
        if (networkCallbackUsers.isEmpty()) {
            unregisterNetworkCallback()
        }
    }

    /**
     * Asynchronous like initialize. Users are cleared before unregistering, so an event arriving
     * in between is forwarded to nobody.
     */
    override fun shutdown() {
        CoroutineScope(defaultCoroutineContext).launch {
            logger.debug(TAG, { "shutdown() called" })
            mutex.withLock {
                isCoreServiceInitialized = false
                networkCallbackUsers.clear()
                unregisterNetworkCallback()
                // Only an AppComponentCallback stored by addAppComponentCallback is unregistered;
                // if none was added, this step is skipped.
                appComponentCallback?.let {
                    appContext.applicationContext.unregisterComponentCallbacks(it)
                }
            }
        }
    }

    private companion object {
        /**
         * The log tag for every message from this class.
         */
        private const val TAG = "CoreServiceImpl"
    }
}
