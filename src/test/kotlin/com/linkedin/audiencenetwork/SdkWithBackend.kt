package com.linkedin.audiencenetwork

import android.content.Context
import com.linkedin.audiencenetwork.core.CoreServiceProvider
import com.linkedin.audiencenetwork.core.LinkedInAudienceNetworkConfig
import com.linkedin.audiencenetwork.core.internal.bindings.CoreComponent
import com.linkedin.audiencenetwork.core.networking.HttpInterceptor
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpRequestBody
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import com.linkedin.audiencenetwork.core.networking.HttpResponseListener
import com.linkedin.audiencenetwork.stubs.BackendStandIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment

/**
 * Starts the backend stand-in and the SDK against it before a test (with its access token fetched and
 * the start's own telemetry delivered), and shuts both down after it.
 */
class SdkWithBackend(private val httpURLConnectionEnabled: Boolean = false) : ExternalResource() {
    lateinit var backend: BackendStandIn
    val context: Context = RuntimeEnvironment.getApplication()
    val component: CoreComponent
        get() = CoreServiceProvider.component!!

    override fun before() {
        backend = BackendStandIn.start()
        LinkedInAudienceNetworkConfig.httpURLConnectionEnabled = httpURLConnectionEnabled
        assertTrue(awaitCallback { LinkedInAudienceNetwork.initialize(context, "1.0", "test-api-key", it) })
        assertTrue(awaitCallback { component.authenticationService().initialize(it) })
        awaitOnMainLooper { backend.received(TELEMETRY_PATH).isNotEmpty() }
        settle()
    }

    override fun after() {
        awaitCallback<Boolean> { LinkedInAudienceNetwork.shutdown(context, it) }
        LinkedInAudienceNetworkConfig.httpURLConnectionEnabled = false
        backend.stop()
    }

    companion object {
        const val TELEMETRY_PATH = "/lanSdkTelemetryEvents"
        const val TOKEN_PATH = "/lanSdkAccessTokens"
        const val TRACKING_PATH = "/event"
    }
}

/** Lets the SDK's callbacks in flight land. */
fun settle(millis: Long = 300) {
    val until = System.currentTimeMillis() + millis
    awaitOnMainLooper { System.currentTimeMillis() > until }
}

/** What a network service answered. */
class Answer<T>(val response: HttpResponse<T>?, val reason: String?, val statusCode: Int)

/** A POST of [json] to [url]. */
fun postRequest(url: String, json: String = "{}") =
    HttpRequest(url).apply { body = HttpRequestBody("application/json") { json } }

/** Runs [request] through the component's network service and waits for its answer. */
fun <T> SdkWithBackend.execute(request: HttpRequest, type: Class<T>, interceptor: HttpInterceptor? = null): Answer<T> =
    awaitCallback { done ->
        component.networkService().execute(request, object : HttpResponseListener<T> {
            override fun onSuccess(response: HttpResponse<T>) = done(Answer(response, null, response.statusCode))

            override fun onFailure(reason: String, statusCode: Int) = done(Answer(null, reason, statusCode))
        }, type, interceptor)
    }

/** Runs [block] on the IO dispatcher and waits for its result while the main looper runs. */
fun <T> awaitSuspend(block: suspend () -> T): T = awaitCallback { done ->
    CoroutineScope(Dispatchers.IO).launch { done(block()) }
}
