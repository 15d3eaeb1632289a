/*
 * Posts a tracking event to the measurement host and suspends until the network layer answers.
 * send moves to the injected IO context, wraps the event in a JSON body that a lambda builds on
 * demand, and asks HttpRequestGenerator for a POST request. It then turns the callback-based
 * NetworkService.execute into a suspending call, whose listener decides the returned
 * ResultWrapper: SuccessWithoutData or a Failure carrying the reason and status code.
 */
package com.linkedin.audiencenetwork.core.internal.tracking

import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.data.ResultWrapper
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.internal.networking.HttpRequestGenerator
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpRequestBody
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import com.linkedin.audiencenetwork.core.networking.HttpResponseListener
import com.linkedin.audiencenetwork.core.networking.NetworkService
import com.linkedin.audiencenetwork.core.tracking.TrackingEvent
import com.linkedin.audiencenetwork.core.tracking.TrackingEventWrapper
import com.linkedin.audiencenetwork.core.tracking.TrackingService
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.serializer
import org.json.JSONObject
import kotlin.coroutines.CoroutineContext

/**
 * The exception handler is only handed on to request generation, and the class keeps no state
 * between calls.
 */
class TrackingServiceImpl(
    private val networkService: NetworkService,
    @CoroutineContextType("IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext,
    private val liUncaughtExceptionHandler: LiUncaughtExceptionHandler
) : TrackingService {

    /**
     * Sends the event provided as an input parameter to the measurement server.
     *
     * @param event The event to send
     */
    override suspend fun <Event : TrackingEvent> send(event: TrackingEventWrapper<Event>): ResultWrapper<Unit> =
        withContext(ioCoroutineContext) {
            // The lambda does not run here; the JSON is encoded only when something invokes
            // contentBlock, and again on each invocation.
            val body = HttpRequestBody("application/json") {
                // encodeDefaults = true writes properties even when they still hold their default
                // values, so no field is dropped from the payload.
                val json = Json { encodeDefaults = true }

                val encodedEventBody = json.encodeToJsonElement(
                    serializer = event.eventBodySerializer,
                    value = event.eventBody
                )

                // The eventInfo serializer is looked up from its static type through this Json
                // instance's module, while the body uses the serializer that the wrapper carries.
                val encodedEventInfo = json.encodeToJsonElement(
                    serializer = json.serializersModule.serializer(),
                    value = event.eventInfo
                )

                // Yields a string shaped like {"eventBody":{...},"eventInfo":{...}}.
                buildJsonObject {
                    put("eventBody", encodedEventBody)
                    put("eventInfo", encodedEventInfo)
                }.toString()
            }
            val request = HttpRequestGenerator.generate(
                httpMethod = HttpRequest.Method.POST,
                requestPath = MEASUREMENT_EVENT_PATH,
                liUncaughtExceptionHandler = liUncaughtExceptionHandler,
                httpRequestBody = body,
                authority = MEASUREMENT_HOST
            )
            // The value passed to resume becomes the result of withContext and so of send.
            return@withContext suspendCancellableCoroutine { continuation ->
                networkService.execute(
                    request,
                    object : HttpResponseListener<JSONObject> {
                        // A failure reported without a status code arrives as -1 through the
                        // listener's default, so the service message reads "HTTP Status Code: -1".
                        override fun onFailure(reason: String, statusCode: Int) {
                            // Checking isActive skips resuming after cancellation or an earlier
                            // resume, so a late or repeated callback does not attempt a second
                            // resume.
                            if (continuation.isActive) {
                                continuation.resume(
                                    ResultWrapper.Failure(
                                        userReadableMessage = reason,
                                        serviceReadableMessage = "HTTP Status Code: $statusCode"
                                    ),
                                    null
                                )
                            }
                        }

                        override fun onSuccess(response: HttpResponse<JSONObject>) {
                            if (continuation.isActive) {
                                continuation.resume(ResultWrapper.SuccessWithoutData, null)
                            }
                        }
                    },
                    JSONObject::class.java
                )
            }
        }

    @Suppress("UnusedPrivateMember")
    companion object {
        /**
         * Passed to HttpRequestGenerator as the host and path of every event request.
         */
        private const val MEASUREMENT_HOST = "www.linkedin-measure.com"
        private const val MEASUREMENT_EVENT_PATH = "/event"
    }
}
