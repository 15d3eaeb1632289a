package com.linkedin.audiencenetwork.networking.internal

import com.google.gson.Gson
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.HttpInterceptor
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import com.linkedin.audiencenetwork.core.networking.HttpResponseListener
import com.linkedin.audiencenetwork.core.networking.NetworkService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import java.net.HttpURLConnection
import java.net.URL
import kotlin.coroutines.CoroutineContext

private const val TAG = "HttpURLConnectionServiceImpl"

/**
 * HttpURLConnection implementation of NetworkService.
 *
 * @param gson Gson for deserializing objects.
 * @param mainCoroutineContext Main coroutine context for UI-related events.
 * @param ioCoroutineContext IO coroutine context for network calls.
 */
class HttpURLConnectionServiceImpl(
    internal val gson: Gson,
    @CoroutineContextType("MAIN_COROUTINE_CONTEXT")
    private val mainCoroutineContext: CoroutineContext,
    @CoroutineContextType("IO_COROUTINE_CONTEXT")
    private val ioCoroutineContext: CoroutineContext
) : NetworkService {
    /**
     * Set only by inject(), which must run before initialize(), shutdown() or execute(); reading
     * any of these first throws UninitializedPropertyAccessException.
     */
    private lateinit var liUncaughtExceptionHandler: LiUncaughtExceptionHandler
    internal lateinit var logger: Logger
    private lateinit var mutex: Mutex

    /**
     * Written from IO coroutines and read by isInitialized() on any thread, so writes must be
     * visible across threads.
     */
    @Volatile
    internal var isHttpURLConnectionServiceInitialized = false

    /**
     * Injects values into the HttpURLConnectionServiceImpl
     *
     * @param liUncaughtExceptionHandler uncaught exception handler
     * @param logger logger instance
     * @param mutex mutex instance used in [initialize] to protect against multi-threaded access
     */
    fun inject(
        liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
        logger: Logger,
        mutex: Mutex
    ) {
        this.liUncaughtExceptionHandler = liUncaughtExceptionHandler
        this.logger = logger
        this.mutex = mutex
    }

    override fun isInitialized(): Boolean = isHttpURLConnectionServiceInitialized

    /**
     * Returns at once; complete is invoked later on the main context with the flag's value.
     */
    override fun initialize(complete: (Boolean) -> Unit) {
        CoroutineScope(ioCoroutineContext).launch {
            logger.debug(TAG, { "initialize() called" })

            // Serializes concurrent initialize() calls. complete runs while the lock is held, so
            // the next caller waits until the callback returns.
            mutex.withLock {
                if (isHttpURLConnectionServiceInitialized) {
                    logger.debug(TAG, { "Already initialized!" })
                } else {
                    isHttpURLConnectionServiceInitialized = true
                }
                withContext(mainCoroutineContext) { complete(isHttpURLConnectionServiceInitialized) }
            }
        }
    }

    override fun shutdown() {
        CoroutineScope(ioCoroutineContext).launch {
            logger.debug(TAG, { "shutdown() called" })
            // Cleared asynchronously and outside the mutex, so isInitialized() may still report
            // true right after shutdown() returns.
            isHttpURLConnectionServiceInitialized = false
        }
    }

    override fun <T> execute(
        request: HttpRequest,
        listener: HttpResponseListener<T>,
        responseClass: Class<T>,
        interceptor: HttpInterceptor?
    ) {
        // A null interceptor becomes an empty list, meaning no interception.
        execute(request, listener, responseClass, if (interceptor != null) listOf(interceptor) else emptyList())
    }

    override fun <T> execute(
        request: HttpRequest,
        listener: HttpResponseListener<T>,
        responseClass: Class<T>,
        httpInterceptors: List<HttpInterceptor>
    ) {
        logger.debug(TAG, { "execute(${request.url}) called" })
        CoroutineScope(ioCoroutineContext).launch {
            for (interceptor in httpInterceptors) {
                // Only interceptors whose shouldIntercept() matches are consulted. The first that
                // declines stops the loop, and no connection is opened.
                if (interceptor.shouldIntercept(request) && interceptor.intercept(request)?.shouldProceed == false) {
                    logger.warn(TAG, { "One of the HttpInterceptors doesn't want to proceed, returning the request" })
                    listener.onFailure("One of the HttpInterceptors doesn't want to proceed, returning the request")
                    return@launch
                }
            }
            // Wraps the caller's listener so matching interceptors see a response before the
            // caller does; a failed one reaches them with its status code only.
            val interceptedListener = object : HttpResponseListener<T> {
                override fun onFailure(reason: String, statusCode: Int) {
                    httpInterceptors.filter { it.shouldIntercept(request) }.forEach { it.intercept(HttpResponse(statusCode, null, null)) }
                    listener.onFailure(reason, statusCode)
                }
                override fun onSuccess(response: HttpResponse<T>) {
                    for (interceptor in httpInterceptors) {
                        if (interceptor.shouldIntercept(request)) {
                            interceptor.intercept(response)
                        }
                    }
                    listener.onSuccess(response)
                }

            }

            var connection: HttpURLConnection? = null

            try {
                // A malformed URL fails here, inside the try, so the listener hears of it.
                val url = URL(request.url)
                connection = url.openConnection() as HttpURLConnection
                // Request fields must be applied before connect(); HttpURLConnection rejects
                // request property changes once connected. Writing the body connects, so a
                // connection failure surfaces here.
                HttpURLConnectionHelper.addFieldsInRequest(connection, request)
                connection.connect()
                HttpURLConnectionHelper.handleNetworkResponse(connection, responseClass, interceptedListener, gson, logger)
            } catch (e: Exception) {
                logger.error(TAG, { "Something went wrong. Reason: ${e.message}" })
                listener.onFailure("Something went wrong. Reason: ${e.message}")
            } finally {
                // Releases the connection whether response handling finishes or throws.
                connection?.disconnect()
            }
        }
    }

    override fun <T> putDataModelInCache(
        key: String,
        serializer: SerializationStrategy<T>,
        value: T,
        ttl: Long?
    ) {
        // Intentionally left blank
    }

    /**
     * No cache is kept, so this always misses.
     */
    override fun <T> getCachedDataModel(key: String, deserializer: DeserializationStrategy<T>): T? {
        // Intentionally left blank
        return null
    }

    /**
     * Reports success although nothing is stored.
     */
    override fun removeDataFromCache(key: String): Boolean {
        // Intentionally left blank
        return true
    }
}
