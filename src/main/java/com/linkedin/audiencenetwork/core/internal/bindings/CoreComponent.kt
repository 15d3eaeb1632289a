/*
 * Declares the core module's Dagger graph. The factory takes the values that the SDK's setup
 * decides as bound instances: the context, client version and API key, network service, three
 * coroutine contexts, logging level, crash flag, Gson and log prefix tag. The module derives the
 * remaining bindings from those instances. The getters are the graph's entry points. Here only the
 * logger and the key-value store are marked @Singleton, which makes them one instance per
 * component. The other provider methods here are unscoped and make a new object on each request,
 * so a caller that must share a Mutex, lock or Semaphore has to keep the one it got.
 */
package com.linkedin.audiencenetwork.core.internal.bindings

import android.content.Context
import android.net.ConnectivityManager
import android.os.PowerManager
import android.util.Log
import androidx.work.Configuration
import androidx.work.WorkManager
import com.google.gson.Gson
import com.linkedin.audiencenetwork.core.Clock
import com.linkedin.audiencenetwork.core.CoreService
import com.linkedin.audiencenetwork.core.CoreServiceProvider
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.SdkProperty
import com.linkedin.audiencenetwork.core.auth.AuthenticationService
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.internal.auth.AuthHttpInterceptor
import com.linkedin.audiencenetwork.core.internal.logging.LogcatLogger
import com.linkedin.audiencenetwork.core.internal.persistence.KeyValueStoreImpl
import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.HttpInterceptor
import com.linkedin.audiencenetwork.core.networking.NetworkService
import com.linkedin.audiencenetwork.core.persistence.KeyValueStore
import com.linkedin.audiencenetwork.core.telemetry.TelemetryService
import com.linkedin.audiencenetwork.core.tracking.TrackingService
import dagger.BindsInstance
import dagger.Component
import dagger.Module
import dagger.Provides
import java.util.Calendar
import java.util.concurrent.locks.ReentrantLock
import javax.inject.Provider
import javax.inject.Singleton
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore

/**
 * The core module's object graph, built by [DaggerCoreComponent] for [CoreServiceProvider].
 */
@Singleton
@Component(modules = [CoreComponent.MainModule::class])
interface CoreComponent {
    @ModuleType("CORE_MODULE")
    fun logcatLogger(): Logger

    fun liUncaughtExceptionHandler(): LiUncaughtExceptionHandler

    fun clock(): Clock

    /**
     * This is unscoped, so each call returns a fresh Mutex. It only guards shared work if the
     * caller keeps that instance.
     */
    fun mutex(): Mutex

    fun coreService(): CoreService

    fun networkService(): NetworkService

    fun authenticationService(): AuthenticationService

    @ModuleType("CORE_MODULE")
    fun keyValueStore(): KeyValueStore

    fun telemetryService(): TelemetryService

    fun trackingService(): TrackingService

    /** Adds the access token to the requests of the SDK's modules. */
    fun authHttpInterceptor(): HttpInterceptor

    /** Gives the [WorkManager] that background work is scheduled with, or null when it is not available. */
    fun workManagerProvider(): Provider<WorkManager>

    /**
     * Each call returns a new Calendar.getInstance(), set to the time of the call in the default
     * time zone and locale.
     */
    fun calendar(): Calendar

    fun powerManager(): PowerManager

    /**
     * This is unscoped, so each call returns a new lock.
     */
    fun reentrantLock(): ReentrantLock

    /**
     * Each call returns a new Semaphore with one permit, so it is a mutual exclusion lock only for
     * holders of that same instance.
     */
    fun semaphore(): Semaphore

    @Component.Factory
    interface Factory {
        @Suppress("LongParameterList")
        fun create(
            @BindsInstance appContext: Context,
            @BindsInstance @SdkProperty("CLIENT_VERSION") clientVersion: String,
            @BindsInstance @SdkProperty("CLIENT_API_KEY") clientApiKey: String,
            @BindsInstance networkService: NetworkService,
            @BindsInstance @CoroutineContextType("DEFAULT_COROUTINE_CONTEXT") defaultCoroutineContext: CoroutineContext,
            @BindsInstance @CoroutineContextType("MAIN_COROUTINE_CONTEXT") mainCoroutineContext: CoroutineContext,
            @BindsInstance @CoroutineContextType("IO_COROUTINE_CONTEXT") ioCoroutineContext: CoroutineContext,
            @BindsInstance logcatLoggingLevel: LogcatLoggingLevel,
            @BindsInstance @SdkProperty("HANDLE_SDK_CRASHES_GRACEFULLY") handleSdkCrashesGracefully: Boolean,
            @BindsInstance gson: Gson,
            @BindsInstance @SdkProperty("LAN_SDK_PREFIX_TAG") prefixTag: String
        ): CoreComponent
    }

    @Module
    abstract class MainModule {
        companion object {
            /**
             * Tag for the log lines this module writes itself.
             */
            private const val TAG = "CoreComponent"
            /**
             * Passed as the module name to both the core logger and the core key-value store.
             */
            private const val CORE_MODULE_NAME = "Core"

            @Provides
            fun provideCalendar(): Calendar = Calendar.getInstance()

            /**
             * The application's package name. Its qualifier keeps it apart from the other String
             * bindings.
             */
            @Provides
            @SdkProperty("CLIENT_APPLICATION_ID")
            fun provideClientApplicationId(appContext: Context): String = appContext.packageName

            /**
             * The cast requires the system service to be present; a null result throws when this
             * binding is requested.
             */
            @Provides
            fun provideConnectivityManager(appContext: Context): ConnectivityManager =
                appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            /**
             * Reads the SDK version from CoreServiceProvider each time the binding is requested.
             */
            @Provides
            @SdkProperty("LAN_SDK_VERSION")
            fun provideLanSdkVersion(): String = CoreServiceProvider.version

            @Provides
            fun provideMutex(): Mutex = Mutex()

            @Provides
            fun providePowerManager(appContext: Context): PowerManager =
                appContext.getSystemService(Context.POWER_SERVICE) as PowerManager

            @Provides
            fun provideReentrantLock(): ReentrantLock = ReentrantLock()

            @Provides
            fun provideSemaphore(): Semaphore = Semaphore(1)

            /**
             * Sets WorkManager up with the SDK's logging level unless the app already has; null, with
             * a warning, when WorkManager can't be had.
             */
            @Provides
            fun provideWorkManager(
                appContext: Context,
                @ModuleType("CORE_MODULE") logger: Logger,
                logcatLoggingLevel: LogcatLoggingLevel
            ): WorkManager? =
                try {
                    // WorkManager can be initialized only once per process. The SDK's
                    // configuration is therefore applied only when the app has not set WorkManager
                    // up already; otherwise the app's configuration stands.
                    if (!WorkManager.isInitialized()) {
                        // Maps the SDK's level onto android.util.Log priorities. For example,
                        // DISABLED becomes ASSERT, the highest priority, so WorkManager then logs
                        // only assert-level messages.
                        val loggingLevel = when (logcatLoggingLevel) {
                            LogcatLoggingLevel.ERROR -> Log.ERROR
                            LogcatLoggingLevel.WARN -> Log.WARN
                            LogcatLoggingLevel.INFO -> Log.INFO
                            LogcatLoggingLevel.DEBUG -> Log.DEBUG
                            LogcatLoggingLevel.DISABLED -> Log.ASSERT
                        }
                        WorkManager.initialize(
                            appContext,
                            Configuration.Builder().setMinimumLoggingLevel(loggingLevel).build()
                        )
                    }
                    // Both initialize and getInstance can throw IllegalStateException. Either
                    // throw lands in the catch, so the binding yields null instead of crashing.
                    WorkManager.getInstance(appContext)
                } catch (e: IllegalStateException) {
                    // Holders of the workManagerProvider must therefore expect null from get.
                    logger.warn(TAG, { "'WorkManager' is not available" }, e)
                    null
                }

            /**
             * The service is wrapped in a lambda over its Provider, so the AuthenticationService
             * is looked up only when the interceptor calls the lambda, not when the interceptor is
             * made.
             */
            @Provides
            fun provideAuthHttpInterceptor(
                @ModuleType("CORE_MODULE") logger: Logger,
                authenticationServiceProvider: Provider<AuthenticationService>,
                @CoroutineContextType("IO_COROUTINE_CONTEXT") ioCoroutineContext: CoroutineContext
            ): HttpInterceptor =
                AuthHttpInterceptor(logger, { authenticationServiceProvider.get() }, ioCoroutineContext)

            @Provides
            @Singleton
            @ModuleType("CORE_MODULE")
            fun provideCoreLogcatLogger(
                appContext: Context,
                logcatLoggingLevel: LogcatLoggingLevel,
                @SdkProperty("LAN_SDK_PREFIX_TAG") prefixTag: String,
                @CoroutineContextType("IO_COROUTINE_CONTEXT") ioCoroutineContext: CoroutineContext
            ): Logger = LogcatLogger(appContext, ioCoroutineContext, prefixTag, CORE_MODULE_NAME, logcatLoggingLevel)

            @Provides
            @Singleton
            @ModuleType("CORE_MODULE")
            fun provideCoreKeyValueStoreImpl(
                appContext: Context,
                @ModuleType("CORE_MODULE") logger: Logger,
                @CoroutineContextType("IO_COROUTINE_CONTEXT") ioCoroutineContext: CoroutineContext,
                liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
                mutex: Mutex,
                gson: Gson
            ): KeyValueStore = KeyValueStoreImpl(
                appContext,
                CORE_MODULE_NAME,
                logger,
                ioCoroutineContext,
                liUncaughtExceptionHandler,
                mutex,
                gson
            )
        }
    }
}
