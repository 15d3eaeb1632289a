/*
 * Attaches a bearer token from the authentication service to outgoing requests and reacts to 401
 * responses. When no cached token is available, the request is blocked and a background fetch is
 * launched on the IO context, so the caller must retry later. A 401 response revokes the current
 * token and likewise starts a fetch. The service is resolved lazily through Dagger on each use.
 */
package com.linkedin.audiencenetwork.core.internal.auth

import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.auth.AuthenticationService
import com.linkedin.audiencenetwork.core.internal.networking.Routes.AUTHORIZATION
import com.linkedin.audiencenetwork.core.internal.networking.Routes.AUTHORIZATION_BEARER
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.HttpInterceptResult
import com.linkedin.audiencenetwork.core.networking.HttpInterceptor
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import dagger.Lazy
import java.net.HttpURLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/** [AuthHttpInterceptor] interceptor intercepts the network requests and adds the Auth token in the header. */
class AuthHttpInterceptor(
    @ModuleType("CORE_MODULE")
    private val logger: Logger,
    private val authenticationService: Lazy<AuthenticationService>,
    @CoroutineContextType("IO_COROUTINE_CONTEXT")
    private val ioCoroutineContext: CoroutineContext
) : HttpInterceptor {

    /**
     * Every request is intercepted, so any request made while no token is cached is held back.
     */
    override fun shouldIntercept(httpRequest: HttpRequest): Boolean {
        return true
    }

    override fun intercept(httpRequest: HttpRequest): HttpInterceptResult {
        val accessToken = authenticationService.get().getAccessToken()
        logger.debug(
            TAG,
            { "Intercepting network request: ${httpRequest.url} to add accessToken: ${accessToken?.let { "<redacted>" }}" }
        )
        // The early return from inside let skips the launch below, so a fetch starts only when
        // getAccessToken returned null.
        accessToken?.let {
            httpRequest.headers.put(
                AUTHORIZATION,
                "$AUTHORIZATION_BEARER ${it.token}"
            )
            logger.debug(TAG) { "httpRequest: $httpRequest" }
            return HttpInterceptResult(true, null)
        }
        // A new scope is built for each call and not kept, so the fetch is fire-and-forget and
        // this method returns before it finishes.
        CoroutineScope(ioCoroutineContext).launch {
            // notify authenticationService to trigger fetching of a valid AccessToken from backend
            authenticationService.get().fetchAccessToken()
        }

        // if AccessToken is expired, then it has to be fetched first and then only the request should be sent to backend
        return HttpInterceptResult(
            shouldProceed = false,
            errorMessage = "Failed to fetch 'AccessToken' from cache. Triggered the request to fetch 'AccessToken' from server, so retry this network request again after some time."
        )
    }

    override fun <T> intercept(httpResponse: HttpResponse<T>?) {
        // A null response is ignored, and only HTTP 401 triggers revocation.
        if (httpResponse?.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            logger.debug(
                TAG,
                { "Intercepting network response: $httpResponse to revoke accessToken" }
            )
            // Revocation runs on the calling thread, before the fetch is launched in the
            // background.
            authenticationService.get().revokeAccessToken()
            CoroutineScope(ioCoroutineContext).launch {
                // notify authenticationService to trigger fetching of a valid AccessToken from backend
                authenticationService.get().fetchAccessToken()
            }
        }
    }

    companion object {
        private const val TAG = "AuthHttpInterceptor"
    }
}
