/*
 * Builds a single process-wide CoreComponent dependency graph, hands out its CoreService and tears
 * the graph down again. initialize runs on a coroutine in the default context and picks either the
 * supplied NetworkService or a new one. initCoreAndMarkCompletion then creates the component under
 * a mutex, injects shared collaborators into the network layer and starts the network,
 * authentication and core services. Each completion callback in this code is invoked inside the
 * main context. shutdown stops the component's services, clears its key-value store and drops the
 * component, so a later initialize builds a new one.
 */
package com.linkedin.audiencenetwork.core

import android.content.Context

import androidx.annotation.VisibleForTesting

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.linkedin.audiencenetwork.core.internal.bindings.CoreComponent
import com.linkedin.audiencenetwork.core.internal.bindings.DaggerCoreComponent
import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel
import com.linkedin.audiencenetwork.core.networking.NetworkService
import com.linkedin.audiencenetwork.networking.NetworkServiceProvider

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * All state lives in this object's fields and is shared by every caller in the process.
 */
object CoreServiceProvider : ServiceProvider<Service> {

    // the mutex ensures `coreComponent` is created only once
    private val mutex = Mutex()
    /**
     * Volatile so a component written under the mutex on one dispatcher thread is seen by
     * lock-free readers such as isInitialized on other threads.
     */
    @Volatile
    private var coreComponent: CoreComponent? = null

    val component: CoreComponent?
        get() = coreComponent

    /**
     * Both contexts are set at the start of initialize; shutdown substitutes the standard
     * dispatchers if they were never set, because reading an unset lateinit throws.
     */
    lateinit var defaultCoroutineContext: CoroutineContext
    lateinit var mainCoroutineContext: CoroutineContext

    /**
     * Null until the component exists, so each log call in this object uses ?. and logs nothing
     * before creation.
     */
    private val logger
        get() = component?.logcatLogger()

    private var networkServiceImpl: NetworkService? = null

    val version: String
        get() = "0.0.6"

    /**
     * See [ServiceProvider.initialize]
     */
    override fun initialize(
        appContext: Context,
        clientVersion: String,
        clientApiKey: String,
        complete: (Boolean) -> Unit
    ) {
        // Forwards with no network service (so one is created), the standard dispatchers, logcat
        // logging disabled and graceful crash handling on.
        initialize(
            appContext = appContext,
            clientVersion = clientVersion,
            clientApiKey = clientApiKey,
            networkService = null,
            defaultCoroutineContext = Dispatchers.Default,
            mainCoroutineContext = Dispatchers.Main,
            ioCoroutineContext = Dispatchers.IO,
            logcatLoggingLevel = LogcatLoggingLevel.DISABLED,
            handleSdkCrashesGracefully = true,
            prefixTag = "LanSdk",
            complete = complete
        )
    }

    /**
     * See [ServiceProvider.initialize]
     */
    override fun initialize(
        appContext: Context,
        clientVersion: String,
        clientApiKey: String,
        networkService: NetworkService?,
        defaultCoroutineContext: CoroutineContext,
        mainCoroutineContext: CoroutineContext,
        ioCoroutineContext: CoroutineContext,
        logcatLoggingLevel: LogcatLoggingLevel,
        handleSdkCrashesGracefully: Boolean,
        prefixTag: String,
        complete: (Boolean) -> Unit
    ) {
        // Stored before launching so shutdown reuses the same dispatchers the caller chose.
        this.mainCoroutineContext = mainCoroutineContext
        this.defaultCoroutineContext = defaultCoroutineContext
        CoroutineScope(defaultCoroutineContext).launch {
            // isInitialized asks the core service, not just whether a component exists. A
            // component whose core service failed to initialize therefore falls through to
            // initCoreAndMarkCompletion, where the existing component is kept.
            if (isInitialized()) {
                logger?.info(CoreServiceProvider::class.java.simpleName) {
                    "initialize(): Already initialized!"
                }
                withContext(mainCoroutineContext) {
                    complete(true)
                }
                return@launch
            }

            // defaulting networkService for cases where the developer did not supply it explicitly
            val gson = GsonBuilder().create()
            // A caller-supplied service wins; otherwise one is built with the same Gson instance
            // that is later passed into the component.
            val finalNetworkServiceImpl: NetworkService =
                networkService ?: NetworkServiceProvider.createNetworkService(
                    appContext, // used by `NetworkService`
                    gson,
                    defaultCoroutineContext,
                    mainCoroutineContext,
                    ioCoroutineContext
                )

            this@CoreServiceProvider.networkServiceImpl = finalNetworkServiceImpl

            this@CoreServiceProvider.networkServiceImpl?.let {
                initCoreAndMarkCompletion(
                    appContext = appContext,
                    clientVersion = clientVersion,
                    clientApiKey = clientApiKey,
                    networkService = it,
                    defaultCoroutineContext = defaultCoroutineContext,
                    mainCoroutineContext = mainCoroutineContext,
                    ioCoroutineContext = ioCoroutineContext,
                    logcatLoggingLevel = logcatLoggingLevel,
                    handleSdkCrashesGracefully = handleSdkCrashesGracefully,
                    gson = gson,
                    prefixTag = prefixTag,
                    complete = complete
                )
            } ?: run {
                logger?.warn(CoreServiceProvider::class.java.simpleName) {
                    "initialize(): Failed (reason: no implementation found for " +
                        "the '${NetworkService::class.java.simpleName}')"
                }
                withContext(mainCoroutineContext) {
                    complete(false)
                }
            }
        }
    }

    /**
     * See [ServiceProvider.isInitialized]
     */
    override fun isInitialized(): Boolean {
        // A missing component or core service counts as not initialized.
        return component?.coreService()?.isInitialized() ?: false
    }

    /**
     * See [ServiceProvider.shutdown]
     */
    override fun shutdown(appContext: Context, complete: (Boolean) -> Unit) {
        // shutdown may be the first call on this object, before initialize ever assigned the
        // contexts.
        if (!::defaultCoroutineContext.isInitialized) {
            defaultCoroutineContext = Dispatchers.Default
        }
        if (!::mainCoroutineContext.isInitialized) {
            mainCoroutineContext = Dispatchers.Main
        }
        CoroutineScope(defaultCoroutineContext).launch {
            logger?.info(CoreServiceProvider::class.java.simpleName) { "shutdown() called" }
            val isInitializedForShutdown: Boolean =
                with(ServiceProviderUtils) {
                    // The returned flag alone decides whether the component's services are torn
                    // down below.
                    CoreServiceProvider.initializeForShutdown(
                        appContext,
                        defaultCoroutineContext
                    )
                }

            logger?.info(CoreServiceProvider::class.java.simpleName) {
                "shutdown() > isInitializedForShutdown? $isInitializedForShutdown"
            }

            if (isInitializedForShutdown) {
                // Core, authentication and network services are shut down, the key-value store is
                // cleared, then telemetry is shut down. Nulling the field afterwards makes
                // isInitialized false and lets the next initialize create a fresh graph.
                component?.apply {
                    coreService().shutdown()
                    authenticationService().shutdown()
                    networkService().shutdown()
                    keyValueStore().clear()
                    telemetryService().shutdown()
                }
                coreComponent = null
            }

            withContext(mainCoroutineContext) {
                // Reports true only when the teardown branch above ran.
                complete(isInitializedForShutdown)
            }
        }
    }

    /**
     * See [ServiceProvider.getService]
     */
    override fun getService(): CoreService? {
        // Before a successful initialize this logs an error and returns null rather than a
        // half-built service.
        return if (isInitialized()) {
            component?.coreService()
        } else {
            logger?.error(CoreServiceProvider::class.java.simpleName) {
                "'getService()' called before 'initialize()' success!"
            }
            null
        }
    }

    @VisibleForTesting
    suspend fun initCoreAndMarkCompletion(
        appContext: Context,
        clientVersion: String,
        clientApiKey: String,
        networkService: NetworkService,
        defaultCoroutineContext: CoroutineContext,
        mainCoroutineContext: CoroutineContext,
        ioCoroutineContext: CoroutineContext,
        logcatLoggingLevel: LogcatLoggingLevel,
        handleSdkCrashesGracefully: Boolean,
        gson: Gson,
        prefixTag: String,
        complete: (Boolean) -> Unit
    ) = withContext(defaultCoroutineContext) {
        // The check and the assignment sit under one lock, so two overlapping initialize calls
        // create one component; the later call keeps the first one and its arguments.
        mutex.withLock {
            if (coreComponent == null /*not already initialized*/)
                coreComponent = DaggerCoreComponent
                    .factory()
                    .create(
                        appContext,
                        clientVersion,
                        clientApiKey,
                        networkService,
                        defaultCoroutineContext,
                        mainCoroutineContext,
                        ioCoroutineContext,
                        logcatLoggingLevel,
                        handleSdkCrashesGracefully,
                        gson,
                        prefixTag
                    )
        }
        // Reads the field after the lock is released, so this may be a component built by an
        // earlier or concurrent call.
        component?.let { component ->
            with(component) {
                // Hands the network service the component's exception handler, logger, telemetry
                // service, mutex and clock before the service is initialized.
                NetworkServiceProvider.inject(
                    networkService,
                    liUncaughtExceptionHandler(),
                    logcatLogger(),
                    telemetryService(),
                    mutex(),
                    clock()
                )
                // The network and authentication callbacks are empty, so only the core service's
                // result reaches complete.
                networkService.initialize {}
                authenticationService().initialize {}

                // `coreService` is initialized last
                coreService().initialize { successful: Boolean ->
                    CoroutineScope(defaultCoroutineContext).launch {
                        // Each outcome is logged on a new coroutine in the default context,
                        // because this callback may be invoked from any thread.
                        if (successful) {
                            logger?.info(CoreServiceProvider::class.java.simpleName) {
                                "initialize(): Success!"
                            }
                        } else {
                            logger?.warn(CoreServiceProvider::class.java.simpleName) {
                                "initialize(): Failed (reason: '${CoreService::class.java.simpleName}`" +
                                    " initialization failed)"
                            }
                        }
                        withContext(mainCoroutineContext) {
                            complete(successful)
                        }
                    }
                }
            }
        } ?: run {
            // Reached only if the field is still null after the locked creation step.
            logger?.info(CoreServiceProvider::class.java.simpleName) {
                "initialize(): Failed (reason: " +
                    "'CoreComponent' creation failed)"
            }
            withContext(mainCoroutineContext) {
                complete(false)
            }
        }
    }
}
