/*
 * Collects telemetry events in three queues, one per severity, and posts them to the telemetry
 * endpoint through the network service in batches. reportEvent logs each event, turns it into a
 * JSON object and appends it to its queue under that queue's lock. When the queue reaches its
 * threshold, or the caller passes forceSend, sendEvents starts an IO coroutine that drains the
 * queue and posts the batch. forceSendEvents dispatches all three queues and is registered as a
 * core-service callback at construction. shutdown empties the queues from a coroutine without
 * waiting for it to finish.
 */
package com.linkedin.audiencenetwork.core.internal.telemetry

import com.linkedin.audiencenetwork.core.CoreService
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.data.LanSdkDataProvider
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.internal.networking.HttpRequestGenerator
import com.linkedin.audiencenetwork.core.internal.networking.Routes.APPLICATION_JSON_CONTENT_TYPE
import com.linkedin.audiencenetwork.core.internal.networking.Routes.EVENTS_KEY
import com.linkedin.audiencenetwork.core.internal.networking.Routes.LAN_SDK_CLIENT_KEY
import com.linkedin.audiencenetwork.core.internal.networking.Routes.LAN_SDK_TELEMETRY_EVENTS_PATH
import com.linkedin.audiencenetwork.core.internal.networking.Routes.RESTLI_ACTION
import com.linkedin.audiencenetwork.core.internal.networking.Routes.RESTLI_METHOD_KEY
import com.linkedin.audiencenetwork.core.internal.networking.Routes.RESTLI_SUBMIT
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import com.linkedin.audiencenetwork.core.networking.HttpResponseListener
import com.linkedin.audiencenetwork.core.networking.NetworkService
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEvent
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventSeverity
import com.linkedin.audiencenetwork.core.telemetry.TelemetryService

import dagger.Lazy

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

import org.json.JSONObject

import kotlin.coroutines.CoroutineContext

/**
 * lanSdkDataProvider is resolved with get() only inside a dispatch coroutine, so the provider is
 * not created until the first batch is sent.
 */
internal class TelemetryServiceImpl(
    @param:ModuleType("CORE_MODULE") private val logger: Logger,
    coreService: CoreService,
    private val networkService: NetworkService,
    private val liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
    @param:CoroutineContextType("IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext,
    private val lanSdkDataProvider: Lazy<LanSdkDataProvider>
) : TelemetryService {
    /**
     * Initial capacity only; a queue can grow past it because events that failed to send go back
     * into it. Each queue is read and written only while its own lock is held, since events come
     * from any thread.
     */
    private val infoEventsBufferQueue = ArrayDeque<JsonObject>(INFO_EVENTS_BUFFER_QUEUE_MAX_SIZE)
    private val warningEventsBufferQueue = ArrayDeque<JsonObject>(WARNING_EVENTS_BUFFER_QUEUE_MAX_SIZE)
    private val criticalEventsBufferQueue = ArrayDeque<JsonObject>(CRITICAL_EVENTS_BUFFER_QUEUE_MAX_SIZE)

    init {
        // Registers forceSendEvents with coreService, so buffered events are also flushed whenever
        // that callback fires, not only when a queue reaches its threshold.
        coreService.addAppComponentCallback(::forceSendEvents)
    }

    private fun logEvent(event: TelemetryEvent, forceSend: Boolean) {
        // Maps severity to log level: INFO goes to info, WARNING to warn and CRITICAL to error,
        // all with the same message.
        when (event.severity) {
            TelemetryEventSeverity.INFO -> logger.info(TAG) { "reportEvent(forceSend: $forceSend) called for $event" }
            TelemetryEventSeverity.WARNING -> logger.warn(TAG) { "reportEvent(forceSend: $forceSend) called for $event" }
            TelemetryEventSeverity.CRITICAL -> logger.error(TAG) { "reportEvent(forceSend: $forceSend) called for $event" }
        }
    }

    /**
     * Does nothing for an empty queue. The queue is emptied inside the coroutine, so events added
     * before it runs are sent too, and events added while the request is in flight wait for the
     * next dispatch. On failure the sent events go back to the front of the queue, so they go out
     * again with the next dispatch.
     */
    private fun sendEvents(eventsBufferQueue: ArrayDeque<JsonObject>) {
        if (eventsBufferQueue.isEmpty()) return
        CoroutineScope(ioCoroutineContext).launch {
            // The copy and the clear happen under one lock hold, so no event can be added between
            // them and then lost.
            val events = synchronized(eventsBufferQueue) { eventsBufferQueue.toList().also { eventsBufferQueue.clear() } }
            if (events.isEmpty()) return@launch
            val lanSdkClientInJSONFormat = lanSdkDataProvider.get().getLanSdkClientInJSONFormat()
            // Sends a POST with the action header and query parameter, and a body that holds the
            // client JSON and the events. events.toString() joins each JsonObject's JSON text into
            // a JSON array, such as [{...}, {...}].
            val request = HttpRequestGenerator.generate(
                HttpRequest.Method.POST,
                LAN_SDK_TELEMETRY_EVENTS_PATH,
                mapOf(RESTLI_METHOD_KEY to RESTLI_ACTION),
                requestContentType = APPLICATION_JSON_CONTENT_TYPE,
                queryParameters = mapOf(RESTLI_ACTION to RESTLI_SUBMIT),
                bodyParameters = mapOf(
                    LAN_SDK_CLIENT_KEY to lanSdkClientInJSONFormat,
                    // Serialize eventsBufferQueue
                    EVENTS_KEY to events.toString()
                ),
                liUncaughtExceptionHandler = liUncaughtExceptionHandler
            )
            // The listener runs after the request completes. Success is only logged, and the batch
            // is not kept.
            networkService.execute(
                request,
                object : HttpResponseListener<JSONObject> {
                    override fun onSuccess(response: HttpResponse<JSONObject>) {
                        logger.debug(TAG) { "onSuccess(response: $response)" }
                    }

                    override fun onFailure(
                        reason: String,
                        httpStatusCode: Int
                    ) {
                        logger.warn(TAG) { "Failed to send events to the server; reason: $reason, httpStatusCode: $httpStatusCode" }
                        // Putting the failed batch back at index 0 keeps the original order. If
                        // [e1, e2] fails while the queue has since gained [e3], the queue becomes
                        // [e1, e2, e3].
                        synchronized(eventsBufferQueue) { eventsBufferQueue.addAll(0, events) }
                    }
                },
                JSONObject::class.java
            )
        }
    }

    /**
     * Each sendEvents call returns once its coroutine is launched, so the three batches go out as
     * independent requests in no set order. The logged counts are read without the lock and can
     * differ from what is sent.
     */
    override fun forceSendEvents() {
        logger.debug(TAG) { "forceSendEvents() called" }

        logger.debug(TAG) {
            "Dispatching ${infoEventsBufferQueue.size} INFO events to the server"
        }
        sendEvents(infoEventsBufferQueue)
        logger.debug(TAG) { "Dispatching ${warningEventsBufferQueue.size} WARNING events to the server" }
        sendEvents(warningEventsBufferQueue)
        logger.debug(TAG) {
            "Dispatching ${criticalEventsBufferQueue.size} CRITICAL events to the server"
        }
        sendEvents(criticalEventsBufferQueue)
    }

    override fun reportEvent(event: TelemetryEvent, forceSend: Boolean) {
        logEvent(event, forceSend)
        // Encodes the event with its generated kotlinx serializer and keeps it as a JsonObject, so
        // a batch can later be serialized as one array.
        val json = Json.encodeToJsonElement(TelemetryEvent.serializer(), event).jsonObject
        when (event.severity) {
            TelemetryEventSeverity.INFO -> {
                synchronized(infoEventsBufferQueue) { infoEventsBufferQueue.add(json) }
                // The size is read after the lock is released. For example, the 15th buffered INFO
                // event triggers a dispatch. forceSend flushes only this severity's queue,
                // whatever its size, and leaves the other two queues untouched.
                if (infoEventsBufferQueue.size >= INFO_EVENTS_BUFFER_QUEUE_MAX_SIZE || forceSend) {
                    logger.debug(TAG) {
                        "Dispatching ${infoEventsBufferQueue.size} INFO events to the server"
                    }
                    sendEvents(infoEventsBufferQueue)
                }
            }

            TelemetryEventSeverity.WARNING -> {
                synchronized(warningEventsBufferQueue) { warningEventsBufferQueue.add(json) }
                if (warningEventsBufferQueue.size >= WARNING_EVENTS_BUFFER_QUEUE_MAX_SIZE || forceSend) {
                    logger.debug(TAG) { "Dispatching ${warningEventsBufferQueue.size} WARNING events to the server" }
                    sendEvents(warningEventsBufferQueue)
                }
            }

            TelemetryEventSeverity.CRITICAL -> {
                synchronized(criticalEventsBufferQueue) { criticalEventsBufferQueue.add(json) }
                if (criticalEventsBufferQueue.size >= CRITICAL_EVENTS_BUFFER_QUEUE_MAX_SIZE || forceSend) {
                    logger.debug(TAG) {
                        "Dispatching ${criticalEventsBufferQueue.size} CRITICAL events to the server"
                    }
                    sendEvents(criticalEventsBufferQueue)
                }
            }
        }
    }

    override fun shutdown() {
        // The clearing runs in a coroutine, so shutdown returns at once. A dispatch that has
        // already taken its snapshot still sends that batch, and a failed send can put events back
        // after the clear.
        CoroutineScope(ioCoroutineContext).launch {
            logger.debug(TAG) { "shutdown() called" }
            synchronized(infoEventsBufferQueue) { infoEventsBufferQueue.clear() }
            synchronized(warningEventsBufferQueue) { warningEventsBufferQueue.clear() }
            synchronized(criticalEventsBufferQueue) { criticalEventsBufferQueue.clear() }
        }
    }

    companion object {
        private const val TAG = "TelemetryServiceImpl"
        /**
         * These thresholds set how many events of each severity are buffered before a dispatch.
         * CRITICAL, at 5, flushes soonest and INFO, at 15, latest.
         */
        private const val INFO_EVENTS_BUFFER_QUEUE_MAX_SIZE = 15

        private const val CRITICAL_EVENTS_BUFFER_QUEUE_MAX_SIZE = 5
        private const val WARNING_EVENTS_BUFFER_QUEUE_MAX_SIZE = 10
    }
}
