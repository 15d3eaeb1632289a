/*
 * Obtains an access token from the server, holds it for the rest of the SDK and tracks a client
 * session id. initialize runs once under the mutex: it loads or creates the session UUID, then
 * calls fetchAccessToken. That call posts the client data and API key, keeps the returned token in
 * memory and in the network cache, and reports telemetry when it fails. getAccessToken and
 * isInitialized read the token back, memory first and then the cache. revokeAccessToken and
 * shutdown clear it and start a new session.
 */
package com.linkedin.audiencenetwork.core.internal.auth

import android.content.Context

import com.linkedin.audiencenetwork.core.Clock
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.SdkProperty
import com.linkedin.audiencenetwork.core.auth.AccessToken
import com.linkedin.audiencenetwork.core.auth.AuthenticationService
import com.linkedin.audiencenetwork.core.data.LanSdkDataProvider
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.internal.ServiceUtils
import com.linkedin.audiencenetwork.core.internal.networking.HttpRequestGenerator
import com.linkedin.audiencenetwork.core.internal.networking.Routes.APPLICATION_JSON_CONTENT_TYPE
import com.linkedin.audiencenetwork.core.internal.networking.Routes.APPLICATION_TEXT_PLAIN_CONTENT_TYPE
import com.linkedin.audiencenetwork.core.internal.networking.Routes.AUTH_TOKEN_PATH
import com.linkedin.audiencenetwork.core.internal.networking.Routes.CLIENT_SECRET_KEY
import com.linkedin.audiencenetwork.core.internal.networking.Routes.LAN_SDK_CLIENT_KEY
import com.linkedin.audiencenetwork.core.internal.networking.Routes.RESTLI_ACTION
import com.linkedin.audiencenetwork.core.internal.networking.Routes.RESTLI_CREATE
import com.linkedin.audiencenetwork.core.internal.networking.Routes.RESTLI_METHOD_KEY
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import com.linkedin.audiencenetwork.core.networking.HttpResponseListener
import com.linkedin.audiencenetwork.core.networking.NetworkService
import com.linkedin.audiencenetwork.core.persistence.KeyValueStore
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEvent
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventSeverity
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventType
import com.linkedin.audiencenetwork.core.telemetry.TelemetryService

import java.util.UUID

import javax.inject.Provider

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.json.JSONObject

/**
 * Authentication Service needed to fetch [AccessToken] from server, and to
 * provide [AccessToken] through [getAccessToken] API.
 *
 * @property logger                 Main logger
 * @property liUncaughtExceptionHandler Uncaught exception handler
 * @property ioCoroutineContext     Coroutine context to be used for offloading IO operations
 * @property mainCoroutineContext   Coroutine context to be used for main-thread operations
 * @property mutex                  Mutex to protect multiple invocation of [initialize]
 */
internal class AuthenticationServiceImpl(
    private val appContext: Context,
    @ModuleType("CORE_MODULE") internal val logger: Logger,
    private val liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
    @CoroutineContextType("IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext,
    @CoroutineContextType("MAIN_COROUTINE_CONTEXT") private val mainCoroutineContext: CoroutineContext,
    private val mutex: Mutex,
    @ModuleType("CORE_MODULE") private val keyValueStore: KeyValueStore,
    @SdkProperty("CLIENT_API_KEY") private val clientApiKey: String,
    internal val networkService: NetworkService,
    internal val accessTokenBuilder: AccessTokenBuilder,
    private val lanSdkDataProvider: Provider<LanSdkDataProvider>,
    internal val telemetryService: TelemetryService,
    internal val clock: Clock,
) : AuthenticationService {

    /**
     * The first place getAccessToken looks for a token. A successful fetch sets it and
     * revokeAccessToken sets it back to null; a token found in the network cache is returned but
     * never copied here.
     */
    internal var accessTokenInMemory: AccessToken? = null

    /**
     * Set by initialize while holding the mutex and cleared by shutdown, so a later initialize
     * performs the full setup again instead of returning early.
     */
    @Volatile
    internal var isAuthenticationServiceInitialized: Boolean = false

    /**
     * Stays empty until initialize loads it from the key-value store or generates it, or until
     * revokeAccessToken refreshes it; getClientSessionUUID returns whatever it holds at that
     * moment.
     */
    private var clientSessionUUID: String = ""

    /**
     * Refresh the Client Session UUID to identify each new session
     */
    private fun refreshClientSessionUUID() {
        clientSessionUUID = UUID.randomUUID().toString()
        // The field is assigned right away so callers see the new id at once. The write to the
        // store is launched in a separate scope, so it may finish after this method returns.
        CoroutineScope(ioCoroutineContext).launch {
            keyValueStore.put("CLIENT_SESSION_UUID", clientSessionUUID)
        }
    }

    /**
     * Fetch [AccessToken] from server. This is core logic of [initialize] logic.
     * Fetched token will replace previous one (if any)
     *
     * @return      Fetched [AccessToken], or `null` on failure
     */
    override suspend fun fetchAccessToken(): AccessToken? = withContext(ioCoroutineContext) {
        // Builds a POST to the token path with the Rest.li method header and the create action as
        // a query parameter. The body carries the client description as JSON plus the API key.
        // Retrying is left to the request generator through shouldRetryRequest.
        val httpRequest = HttpRequestGenerator.generate(
            httpMethod = HttpRequest.Method.POST,
            requestPath = AUTH_TOKEN_PATH,
            headers = mapOf(Pair(RESTLI_METHOD_KEY, RESTLI_ACTION)),
            responseContentType = APPLICATION_TEXT_PLAIN_CONTENT_TYPE,
            requestContentType = APPLICATION_JSON_CONTENT_TYPE,
            queryParameters = mapOf(Pair(RESTLI_ACTION, RESTLI_CREATE)),
            bodyParameters = mapOf(
                Pair(LAN_SDK_CLIENT_KEY, lanSdkDataProvider.get().getLanSdkClientInJSONFormat()),
                Pair(CLIENT_SECRET_KEY, clientApiKey)
            ),
            liUncaughtExceptionHandler = liUncaughtExceptionHandler,
            shouldRetryRequest = true,
        )

        // Turns the listener callback into a suspension that resumes with the token or with null.
        // The isActive checks skip resuming when the caller's coroutine has already been
        // cancelled.
        suspendCancellableCoroutine<AccessToken?> { continuation ->
            networkService.execute(
                request = httpRequest,
                object : HttpResponseListener<JSONObject> {
                    override fun onSuccess(response: HttpResponse<JSONObject>) {
                        logger.debug("AuthenticationServiceImpl") { "onSuccess(response: $response)" }
                        // The token is read from the "value" field of the body. A null body, a
                        // missing field or a token that doesn't build reaches the else branch below.
                        val responseJsonObject = response.body?.optJSONObject("value")
                        val accessToken = responseJsonObject?.let { accessTokenBuilder.build(it) as AccessToken? }
                        if (accessToken != null) {
                            //Store in-memory
                            accessTokenInMemory = accessToken
                            // The token is cached under the same key that getAccessToken and
                            // revokeAccessToken use, and its own expiration time is passed along.
                            // It can therefore still be read after the in-memory field is null,
                            // for example in a new service instance.
                            networkService.putDataModelInCache(
                                "x-li-access-token",
                                AccessToken.serializer(),
                                accessToken,
                                accessToken.expirationTimeInMillis()
                            )
                            if (continuation.isActive) {
                                continuation.resume(accessToken, null)
                            }
                        } else {
                            // A response that arrives but yields no token is reported as critical,
                            // just like a transport failure, and the caller receives null rather
                            // than an exception.
                            telemetryService.reportEvent(
                                TelemetryEvent(
                                    type = TelemetryEventType.ACCESS_TOKEN_FETCH_FAILED,
                                    severity = TelemetryEventSeverity.CRITICAL,
                                    timestampInMillis = clock.currentTimestamp.timestampInMillis,
                                    description = "Failed to fetch 'AccessToken' from server; reason: Response body is null or holds no valid token",
                                )
                            )
                            if (continuation.isActive) {
                                continuation.resume(null, null)
                            }
                        }
                    }

                    // Covers network or HTTP errors. The reason and status code go into the
                    // telemetry description, the suspended fetch resumes with null, and the stored
                    // token is left as it was.
                    override fun onFailure(reason: String, httpStatusCode: Int) {
                        telemetryService.reportEvent(
                            TelemetryEvent(
                                type = TelemetryEventType.ACCESS_TOKEN_FETCH_FAILED,
                                severity = TelemetryEventSeverity.CRITICAL,
                                timestampInMillis = clock.currentTimestamp.timestampInMillis,
                                description = "Failed to fetch 'AccessToken' from server; reason: $reason, httpStatusCode: $httpStatusCode",
                            )
                        )
                        if (continuation.isActive) {
                            continuation.resume(null, null)
                        }
                    }
                },
                JSONObject::class.java
            )
        }
    }

    /**
     * Obtain [AccessToken] from memory, falling back to the network cache
     *
     * @return  [AccessToken] if found, otherwise returns `null`
     */
    override fun getAccessToken(): AccessToken? {
        // The lookup goes in order: the in-memory token, then the network cache, then a warning
        // event and null. Expiry is not checked here; isInitialized does that.
        return accessTokenInMemory ?: networkService.getCachedDataModel(
            "x-li-access-token",
            AccessToken.serializer(),
        ) ?: run {
            telemetryService.reportEvent(
                TelemetryEvent(
                    type = TelemetryEventType.ACCESS_TOKEN_READ_FROM_CACHE_FAILED,
                    severity = TelemetryEventSeverity.WARNING,
                    timestampInMillis = clock.currentTimestamp.timestampInMillis,
                    description = "Couldn't read 'AccessToken' from network cache",
                )
            )
            null
        }
    }

    override fun getClientSessionUUID(): String {
        return clientSessionUUID
    }

    /**
     * Initialize (or hydrate) Authentication Service, which essentially means to fetch
     * the updated [AccessToken], and once this is done, the passed [complete]
     * block is notified whether the service is initialized.
     *
     * @param complete                  Block (terminal call-back) used to notify the initialization result
     */
    override fun initialize(complete: (Boolean) -> Unit) {
        // Returns at once. The result reaches the caller only through complete, which runs later
        // on the main context.
        CoroutineScope(ioCoroutineContext).launch {
            logger.debug("AuthenticationServiceImpl") { "initialize() called" }
            // Concurrent calls queue on the mutex. A call that gets the lock after a successful
            // one sees the flag set, skips the fetch and still reports true to its own callback.
            mutex.withLock {
                if (isAuthenticationServiceInitialized) {
                    logger.debug("AuthenticationServiceImpl") { "Already initialized!" }
                } else {
                    var initializeScenario = ""
                    // When the SDK was initialized for shutdown, the service counts as initialized
                    // without loading a session id or fetching a token.
                    isAuthenticationServiceInitialized = if (ServiceUtils.isInitializedForShutdown(appContext)) {
                        initializeScenario = "for_shutdown"
                        true
                    } else {
                        // A session id saved by an earlier run is reused. Only a missing or empty
                        // stored value creates a new one.
                        val currentClientSessionUUID = keyValueStore.getString("CLIENT_SESSION_UUID")
                        clientSessionUUID = if (currentClientSessionUUID.isNullOrEmpty()) {
                            refreshClientSessionUUID()
                            // refreshClientSessionUUID has already assigned the field, so this
                            // branch assigns the same new value to it again.
                            clientSessionUUID
                        } else {
                            currentClientSessionUUID
                        }
                        // The flag becomes true only when a token was fetched. A failed fetch
                        // leaves it false, so the next initialize call tries again.
                        fetchAccessToken() != null
                    }

                    logger.debug("AuthenticationServiceImpl") { "initialize($initializeScenario) success? $isAuthenticationServiceInitialized" }
                }

                // Invoking the completion handler on the main thread / dispatcher.
                withContext(mainCoroutineContext) {
                    // This runs while the lock is still held, so a waiting initialize call does
                    // not start until this callback has returned.
                    complete(isAuthenticationServiceInitialized)
                }
            }
        }
    }

    /**
     * Unlike the flag, this depends on the current token: false when no token is found in memory
     * or the cache, and false when the token has expired at the clock's current time.
     */
    override fun isInitialized(): Boolean {
        val accessToken = getAccessToken()
        return if (accessToken != null) {
            !accessToken.hasExpired(
                clock.currentTimestamp.timestampInMillis
            )
        } else {
            false
        }
    }

    /**
     * Starts a new session id, drops the in-memory token and returns whether removing the cached
     * token succeeded. The initialized flag is not changed here.
     */
    override fun revokeAccessToken(): Boolean {
        refreshClientSessionUUID()
        accessTokenInMemory = null
        return networkService.removeDataFromCache("x-li-access-token")
    }

    /**
     * Runs asynchronously. The flag is cleared before the token is revoked, so a following
     * initialize fetches a fresh token instead of reporting that it is already initialized.
     */
    override fun shutdown() {
        CoroutineScope(ioCoroutineContext).launch {
            logger.info("AuthenticationServiceImpl") { "shutdown() called" }
            isAuthenticationServiceInitialized = false
            // Revoking the access token to clear the data.
            revokeAccessToken()
        }
    }
}
