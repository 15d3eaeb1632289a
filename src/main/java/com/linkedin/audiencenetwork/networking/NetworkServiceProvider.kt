/*
 * Chooses and wires the networking backend. createNetworkService builds either an
 * HttpURLConnection-based or a Volley-based NetworkService from a global config flag. inject then
 * gives that instance its exception handler, logger and mutex, and for Volley also telemetry and a
 * clock. Callers create the service first and pass it to inject.
 */
package com.linkedin.audiencenetwork.networking

import android.content.Context

import com.linkedin.audiencenetwork.core.Clock
import com.linkedin.audiencenetwork.core.LinkedInAudienceNetworkConfig
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.NetworkService
import com.linkedin.audiencenetwork.core.telemetry.TelemetryService
import com.linkedin.audiencenetwork.networking.internal.HttpURLConnectionServiceImpl
import com.linkedin.audiencenetwork.networking.internal.VolleyNetworkServiceImpl

import com.google.gson.Gson

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.sync.Mutex

object NetworkServiceProvider {
    /**
     * Creates the instance of @see [NetworkService]
     */
    fun createNetworkService(
        appContext: Context,
        gson: Gson,
        defaultCoroutineContext: CoroutineContext,
        mainCoroutineContext: CoroutineContext,
        ioCoroutineContext: CoroutineContext
    ): NetworkService {
        // The flag is read on every call: true selects HttpURLConnection, false selects Volley.
        return if (LinkedInAudienceNetworkConfig.httpURLConnectionEnabled) {
            // This backend takes neither the app context nor the default coroutine context.
            HttpURLConnectionServiceImpl(gson, mainCoroutineContext, ioCoroutineContext)
        } else {
            // Here the IO context is passed before the main context, the reverse of the
            // HttpURLConnection constructor.
            VolleyNetworkServiceImpl(
                appContext, gson,
                defaultCoroutineContext,
                ioCoroutineContext,
                mainCoroutineContext
            )
        }
    }

    /**
     * Injects some fields, after creation
     */
    fun inject(
        networkService: NetworkService,
        exceptionHandler: LiUncaughtExceptionHandler,
        logger: Logger,
        telemetryService: TelemetryService,
        mutex: Mutex,
        clock: Clock
    ) {
        // Any other NetworkService type matches no branch and receives nothing.
        when {
            networkService is VolleyNetworkServiceImpl -> networkService.inject(exceptionHandler, logger, telemetryService, mutex, clock)
            // Telemetry and clock are not passed to this implementation.
            networkService is HttpURLConnectionServiceImpl -> networkService.inject(exceptionHandler, logger, mutex)
        }
    }
}
