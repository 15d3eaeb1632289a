/*
 * Sends HTTP requests through a Volley RequestQueue and stores JSON-encoded data models in that
 * queue's cache. inject must run before the other methods, because the logger, mutex, clock,
 * telemetry service and exception handler are lateinit fields that only it assigns. initialize
 * marks the service ready under the mutex and skips starting the queue when a shared-preference
 * flag asks for a for-shutdown start; shutdown clears the flag and stops the queue. execute wraps
 * the caller's listener so matching interceptors see every response, and lets interceptors veto a
 * request before it is queued.
 */
package com.linkedin.audiencenetwork.networking.internal

import android.content.Context

import com.android.volley.Cache
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.linkedin.audiencenetwork.core.Clock
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.HttpInterceptor
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import com.linkedin.audiencenetwork.core.networking.HttpResponseListener
import com.linkedin.audiencenetwork.core.networking.NetworkService
import com.linkedin.audiencenetwork.core.telemetry.TelemetryService

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationException
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Impl for [NetworkService] using [Volley] as underlying layer
 */
internal open class VolleyNetworkServiceImpl(
    /** The application-wide context */
    private val appContext: Context,
    private val gson: Gson,
    @CoroutineContextType("DEFAULT_COROUTINE_CONTEXT") private val defaultCoroutineContext: CoroutineContext,
    @CoroutineContextType("IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext,
    @CoroutineContextType("MAIN_COROUTINE_CONTEXT") private val mainCoroutineContext: CoroutineContext
) : NetworkService {
    /** Source of the timestamps stored with cache entries */
    private lateinit var clock: Clock

    /** Indicates if the service is initialized or not */
    @Volatile
    private var isVolleyNetworkServiceInitialized: Boolean = false

    /** Handler used to report crashes */
    private lateinit var liUncaughtExceptionHandler: LiUncaughtExceptionHandler

    /** [Logger] instance */
    private lateinit var logger: Logger

    /** Used for synchronization */
    private lateinit var mutex: Mutex

    /** Queue used to execute HttpRequest using Volley lib */
    private val queue: RequestQueue = Volley.newRequestQueue(appContext)

    /** [TelemetryService] passed on to every request */
    private lateinit var telemetryService: TelemetryService

    /** Inject dependencies */
    fun inject(
        liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
        logger: Logger,
        telemetryService: TelemetryService,
        mutex: Mutex,
        clock: Clock
    ) {
        // Assigns every lateinit field; calling execute, initialize, shutdown or
        // putDataModelInCache first throws UninitializedPropertyAccessException.
        this.liUncaughtExceptionHandler = liUncaughtExceptionHandler
        this.logger = logger
        this.telemetryService = telemetryService
        this.mutex = mutex
        this.clock = clock
    }

    /**
     * A null interceptor becomes an empty list, which the list overload sends straight to the
     * queue.
     */
    override fun <T> execute(
        request: HttpRequest,
        listener: HttpResponseListener<T>,
        responseClass: Class<T>,
        httpInterceptor: HttpInterceptor?
    ) {
        val listOfInterceptors = httpInterceptor?.let { listOf(it) } ?: listOf()
        execute(request, listener, responseClass, listOfInterceptors)
    }

    override fun <T> execute(
        request: HttpRequest,
        listener: HttpResponseListener<T>,
        responseClass: Class<T>,
        httpInterceptors: List<HttpInterceptor>
    ) {
        // Three outcomes follow: the request is queued directly when no interceptor applies,
        // queued after the interceptors run on it, or refused without being queued.
        logger.debug(TAG, { "execute(${request.url}) called" })

        // shouldIntercept is asked again when the response arrives, so an interceptor that applied
        // before sending is consulted afresh at response time.
        val responseListener = object : HttpResponseListener<T> {
            override fun onFailure(reason: String, code: Int) {
                // Interceptors see the status of a failed response too, so that a 401 can revoke
                // the access token.
                httpInterceptors.filter { it.shouldIntercept(request) }.forEach { it.intercept(HttpResponse(code, null, null)) }
                listener.onFailure(reason, code)
            }

            // Interceptors run before the caller's listener, so anything they change, such as a
            // stored token, is already updated when onSuccess is reached.
            override fun onSuccess(response: HttpResponse<T>) {
                httpInterceptors.forEach { interceptor ->
                    if (interceptor.shouldIntercept(request)) {
                        interceptor.intercept(response)
                    }
                }
                listener.onSuccess(response)
            }
        }

        // The Volley request is built before the interceptors run; when one vetoes, the object is
        // dropped and never queued.
        val volleyHttpRequest = VolleyHttpRequest(
            request,
            responseListener,
            responseClass,
            liUncaughtExceptionHandler,
            logger,
            gson,
            ioCoroutineContext,
            telemetryService
        )

        // An empty list is checked first so that none() below is only evaluated when interceptors
        // exist.
        if (httpInterceptors.isEmpty()) {
            logger.debug(TAG, { "No HttpInterceptor for the request, adding it directly to RequestQueue" })
            logger.debug(TAG, { "Executing network request: $request" })
            queue.add(volleyHttpRequest)
            return
        }

        // No need to do intercept
        if (httpInterceptors.none { it.shouldIntercept(request) }) {
            logger.debug(TAG, { "HttpInterceptors doesn't require interception, adding the request to RequestQueue" })
            logger.debug(TAG, { "Executing network request: $request" })
            queue.add(volleyHttpRequest)
            return
        }

        // Add request (headers) from all interceptors that need an intercept
        for (httpInterceptor in httpInterceptors) {
            if (httpInterceptor.shouldIntercept(request)) {
                val interceptResponse = httpInterceptor.intercept(request)
                if (interceptResponse?.shouldProceed == false) {
                    logger.warn(TAG, { "One of the HttpInterceptors doesn't want to proceed, returning the request" })
                    // The caller's listener is called directly, not the wrapper, so no interceptor
                    // sees this refusal, and no status code is passed.
                    listener.onFailure("One of the HttpInterceptors doesn't want to proceed, request is returned")
                    return
                }
            }
        }

        logger.debug(TAG, { "All of the HttpInterceptors want to proceed, adding the request to RequestQueue with headers: ${request.headers}" })
        logger.debug(TAG, { "Executing network request: $request" })
        queue.add(volleyHttpRequest)
    }

    /**
     * Returns null when the key is absent, the entry is expired, or its data is null.
     */
    override fun <T> getCachedDataModel(key: String, deserializer: DeserializationStrategy<T>): T? {
        return try {
            // A missing or expired key gives null. Only SerializationException is caught; any
            // other failure reaches the caller.
            val cacheEntry = queue.cache[key]?.takeUnless { it.isExpired }
            // The bytes are read back as UTF-8, matching encodeToByteArray in putDataModelInCache.
            val cachedData = cacheEntry?.data?.decodeToString()
            cachedData?.let { Json.decodeFromString(deserializer, it) }
        } catch (e: SerializationException) {
            liUncaughtExceptionHandler.reportNonFatalAndThrowInDebug(TAG, throwable = e)
            null
        }
    }

    override fun isInitialized(): Boolean = isVolleyNetworkServiceInitialized

    /**
     * Runs asynchronously on the IO context. Because the mutex is held, two concurrent calls
     * cannot both start the queue; the second sees the flag and only logs.
     */
    override fun initialize(complete: (Boolean) -> Unit) {
        CoroutineScope(ioCoroutineContext).launch {
            logger.debug(TAG, { "initialize() called" })

            mutex.withLock {
                if (isVolleyNetworkServiceInitialized) {
                    logger.debug(TAG, { "Already initialized!" })
                } else {
                    var initializeScenario = ""
                    // With the for-shutdown flag set, start is skipped but the service still
                    // reports itself initialized, and the scenario is logged as for_shutdown.
                    if (appContext.getSharedPreferences(INIT_FOR_SHUTDOWN_SHARED_PREFERENCES, Context.MODE_PRIVATE)
                            .getBoolean(INITIALIZATION_FOR_SHUTDOWN, false)
                    ) {
                        initializeScenario = "for_shutdown"
                    } else {
                        queue.start()
                    }
                    isVolleyNetworkServiceInitialized = true
                    logger.debug(TAG, {
                        "initialize($initializeScenario) " +
                            "success? $isVolleyNetworkServiceInitialized"
                    })
                }

                // complete runs on the main context while the mutex is still held, so the next
                // initialize waits until this callback returns.
                withContext(mainCoroutineContext) {
                    complete(isVolleyNetworkServiceInitialized)
                }
            }
        }
    }

    /**
     * Encoding failures propagate as SerializationException, and nothing is written to the cache.
     */
    @Throws(SerializationException::class)
    override fun <T> putDataModelInCache(key: String, serializer: SerializationStrategy<T>, value: T, ttl: Long?) {
        val cacheEntry = Cache.Entry().apply {
            data = Json.encodeToString(serializer, value).encodeToByteArray()
            lastModified = clock.currentTimestamp.timestampInMillis
            // Volley's isExpired compares ttl with the current wall-clock milliseconds, so the
            // value is an absolute expiry time. A null ttl becomes Long.MAX_VALUE, which never
            // expires.
            this.ttl = ttl ?: Long.MAX_VALUE
        }
        queue.cache.put(key, cacheEntry)
    }

    /**
     * The lookup does not check isExpired, so removing an expired entry still returns true.
     */
    override fun removeDataFromCache(key: String): Boolean {
        queue.cache[key] ?: return false

        queue.cache.remove(key)
        return true
    }

    /**
     * Returns at once, without taking the mutex or invoking any callback. isInitialized turns
     * false only when the launched coroutine runs.
     */
    override fun shutdown() {
        CoroutineScope(ioCoroutineContext).launch {
            logger.debug(TAG, { "shutdown() called" })
            isVolleyNetworkServiceInitialized = false
            queue.stop()
        }
    }

    /**
     * The preference file and key are read by initialize to choose the for-shutdown path.
     */
    private companion object {
        private const val TAG = "VolleyNetworkServiceImpl"
        private const val INIT_FOR_SHUTDOWN_SHARED_PREFERENCES = "init_for_shutdown_shared_preferences"
        private const val INITIALIZATION_FOR_SHUTDOWN = "initialization_for_shutdown"
    }
}
