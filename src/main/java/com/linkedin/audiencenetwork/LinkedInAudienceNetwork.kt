/*
 * Provides the SDK's public singleton entry point for starting and stopping the core, handing the
 * real work to CoreServiceProvider. initialize stores three coroutine contexts, then on the
 * default context either reports that the core is already up or initializes the provider, fetches
 * a bidder token on success, and calls complete on the main context. shutdown makes sure the core
 * is initialized first, starting it if needed while a ServiceUtils shutdown flag is set, and only
 * then asks CoreServiceProvider to shut down. The stored contexts are shared state, so initialize
 * or shutdown must assign them before fetchBidderToken or initializeForShutdown read them.
 */
package com.linkedin.audiencenetwork

import android.content.Context
import com.linkedin.audiencenetwork.core.CoreServiceProvider
import com.linkedin.audiencenetwork.core.ServiceProviderUtils
import com.linkedin.audiencenetwork.core.internal.ServiceUtils
import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.NetworkService
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

@PublicApi
@Suppress("unused")
object LinkedInAudienceNetwork {

    /**
     * Asks the provider on every read, so the value follows the core's state and is never cached
     * here.
     */
    val isInitialized: Boolean
        get() = CoreServiceProvider.isInitialized()

    val version: String
        get() = CoreServiceProvider.version

    /**
     * Volatile because it is written from a coroutine on the default context and may be read on
     * any thread. Within this object only a successful initialize writes it, so it stays null
     * until then.
     */
    @Volatile
    var bidderToken: String? = null
        private set

    /**
     * Reading any of these lateinit fields before initialize or shutdown assigns them throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var defaultCoroutineContext: CoroutineContext
    private lateinit var mainCoroutineContext: CoroutineContext
    private lateinit var ioCoroutineContext: CoroutineContext

    /**
     * Returns a logger implementation that logs to [Logcat].
     *
     * [Logcat]: https://developer.android.com/tools/logcat
     */
    private val logger: Logger?
        get() = CoreServiceProvider.component?.logcatLogger()

    /**
     * Runs on the default context. It logs a warning and yields null when the provider has no
     * service, so a successful initialize can still leave bidderToken null.
     */
    private suspend fun fetchBidderToken(): String? = withContext(defaultCoroutineContext) {
        val service = CoreServiceProvider.getService()
        if (service == null) {
            logger?.warn("LinkedInAudienceNetwork", { "getBidderToken(): CoreService is not available!" })
            null
        } else {
            service.fetchBidderToken()
        }
    }

    /**
     * Suspends until the core is initialized and yields whether that worked. It is true at once if
     * the core was already up. Otherwise the ServiceUtils flag stays true while initialize runs
     * and is reset to false before resuming. The isActive checks skip resuming a continuation that
     * was already cancelled.
     */
    private suspend fun initializeForShutdown(appContext: Context): Boolean = suspendCancellableCoroutine { continuation ->
        if (isInitialized) {
            // The SDK is in a state where it can be safely shutdown
            ServiceUtils.initializeForShutdown(appContext, isInitializedForShutdown = false)
            if (continuation.isActive) {
                continuation.resume(true, null)
            }
        } else {
            ServiceUtils.initializeForShutdown(appContext, isInitializedForShutdown = true)

            // Initialize the SDK first so that it can be shut down afterwards;
            // the clientVersion and clientApiKey are placeholders here
            this.initialize(appContext, "fakeClientVersion", "fakeClientApiKey") { initialized ->
                // Continue outside of this initialization complete block
                CoroutineScope(defaultCoroutineContext).launch {
                    ServiceUtils.initializeForShutdown(appContext, isInitializedForShutdown = false)
                    if (continuation.isActive) {
                        continuation.resume(initialized, null)
                    }
                }
            }
        }
    }

    /**
     * Convenience overload that fills in the standard dispatchers, disabled Logcat logging,
     * graceful crash handling and the "LanSdk" tag.
     */
    fun initialize(
        appContext: Context,
        clientVersion: String,
        clientApiKey: String,
        complete: (success: Boolean) -> Unit)  {
        initialize(
            appContext = appContext,
            clientVersion = clientVersion,
            clientApiKey = clientApiKey,
            service = null,
            defaultCoroutineContext = Dispatchers.Default,
            mainCoroutineContext = Dispatchers.Main,
            ioCoroutineContext = Dispatchers.IO,
            logcatLoggingLevel = LogcatLoggingLevel.DISABLED,
            handleSdkCrashesGracefully = true,
            prefixTag = "LanSdk",
            complete = complete,
        )
    }

    fun initialize(
        appContext: Context,
        clientVersion: String,
        clientApiKey: String,
        service: NetworkService? = null,
        defaultCoroutineContext: CoroutineContext = Dispatchers.Default,
        mainCoroutineContext: CoroutineContext = Dispatchers.Main,
        ioCoroutineContext: CoroutineContext = Dispatchers.IO,
        logcatLoggingLevel: LogcatLoggingLevel = LogcatLoggingLevel.DISABLED,
        handleSdkCrashesGracefully: Boolean = true,
        prefixTag: String,
        complete: (success: Boolean) -> Unit) {
        // Assigned before launching, so a repeat call replaces the stored contexts even when the
        // core is already initialized.
        this.defaultCoroutineContext = defaultCoroutineContext
        this.ioCoroutineContext = ioCoroutineContext
        this.mainCoroutineContext = mainCoroutineContext

        // Returns immediately; the outcome reaches the caller only through complete.
        CoroutineScope(defaultCoroutineContext).launch {
            // Already initialized: report success without initializing again
            if (isInitialized) {
                logger?.info("LinkedInAudienceNetwork", { "initialize(): Already initialized!" })
                // RUNS-ON: Main thread
                withContext(mainCoroutineContext) {
                    complete(true)
                }
            } else {
                // with(ServiceProviderUtils) puts that object in scope as a receiver for the
                // initializeProvider call.
                val isLANSDKInitialized = with(ServiceProviderUtils) {
                    CoreServiceProvider.initializeProvider(
                        appContext = appContext,
                        clientVersion = clientVersion,
                        clientApiKey = clientApiKey,
                        customNetworkServiceImpl = service,
                        defaultCoroutineContext = defaultCoroutineContext,
                        mainCoroutineContext = mainCoroutineContext,
                        ioCoroutineContext = ioCoroutineContext,
                        logcatLoggingLevel = logcatLoggingLevel,
                        handleSdkCrashesGracefully = handleSdkCrashesGracefully,
                        prefixTag = prefixTag,
                    )
                }

                if (!isLANSDKInitialized) {
                    logger?.warn("LinkedInAudienceNetwork", { "initialize(): Failed (reason: 'isLANSDKInitialized' is false)" })
                } else {
                    // The token is fetched only after the provider reports success.
                    bidderToken = fetchBidderToken()
                    logger?.info("LinkedInAudienceNetwork", { "initialize(): Success!" })
                }

                // RUNS-ON: Main thread
                withContext(mainCoroutineContext) {
                    // Called with the provider's result, so a failed initialization reports false.
                    complete(isLANSDKInitialized)
                }
            }
        }
    }

    fun shutdown(
        appContext: Context,
        complete: (success: Boolean) -> Unit) {
        // Shutdown may be called before initialize, so fall back to the default contexts
        if (!LinkedInAudienceNetwork::defaultCoroutineContext.isInitialized) {
            // Needed because shutdown may run before initialize has assigned these fields. The IO
            // context is not set here, but initializeForShutdown assigns it when it calls
            // initialize.
            defaultCoroutineContext = Dispatchers.Default
        }
        if (!LinkedInAudienceNetwork::mainCoroutineContext.isInitialized) {
            mainCoroutineContext = Dispatchers.Main
        }

        // RUNS-ON: Default
        CoroutineScope(defaultCoroutineContext).launch {
            logger?.info("LinkedInAudienceNetwork", { "shutdown() called" })

            // Perform a graceful shutdown
            val isInitializedForShutdown = initializeForShutdown(appContext)
            logger?.info("LinkedInAudienceNetwork", { "shutdown() > isInitializedForShutdown? $isInitializedForShutdown" })
            if (isInitializedForShutdown) {
                // complete is invoked from the provider's own callback, and this branch does not
                // switch it to the main context.
                CoreServiceProvider.shutdown(appContext) {
                    complete(it)
                }
            } else {
                // RUNS-ON: Main thread
                withContext(mainCoroutineContext) {
                    // Reached when the core could not be initialized, so nothing is shut down.
                    complete(false)
                }
            }
        }
    }
}
