package com.linkedin.audiencenetwork.core.internal.telemetry

import android.content.ComponentCallbacks2
import com.linkedin.audiencenetwork.SdkWithBackend
import com.linkedin.audiencenetwork.SdkWithBackend.Companion.TELEMETRY_PATH
import com.linkedin.audiencenetwork.awaitOnMainLooper
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEvent
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventSeverity
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventType
import com.linkedin.audiencenetwork.settle
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TelemetryServiceTest {
    @get:Rule
    val sdk = SdkWithBackend()

    private val telemetry get() = sdk.component.telemetryService()
    /**
     * Count of telemetry requests expected so far, with one entry appended per batch read. When it
     * is empty the baseline is one request, so the first batch read is the one at index 1.
     */
    private val sentBefore = mutableListOf<Int>()

    /**
     * Reports the same event type times times, each stamped with the current time, and passes
     * immediate through to reportEvent.
     */
    private fun report(severity: TelemetryEventSeverity, times: Int = 1, immediate: Boolean = false) = repeat(times) {
        telemetry.reportEvent(
            TelemetryEvent(TelemetryEventType.MODEL_PREDICTION_FAILED, severity, System.currentTimeMillis(), "test"),
            immediate
        )
    }

    /** The severities of the events in the next batch that reaches the stand-in. */
    private fun nextBatch(): List<String> {
        // With seen requests already accounted for, the next batch is the request at index seen,
        // so the wait below needs at least seen + 1 requests.
        val seen = sentBefore.lastOrNull() ?: 1
        awaitOnMainLooper { sdk.backend.received(TELEMETRY_PATH).size > seen }
        settle()
        sentBefore.add(seen + 1)
        val body = JSONObject(sdk.backend.received(TELEMETRY_PATH)[seen].body)
        // Every batch must carry the authentication service's client session UUID under
        // lanSdkClient.
        assertEquals(sdk.component.authenticationService().getClientSessionUUID(),
            body.getJSONObject("lanSdkClient").getString("clientSessionUUID"))
        val events = body.getJSONArray("events")
        return List(events.length()) { events.getJSONObject(it).getString("severity") }
    }

    private fun assertNothingSent() {
        settle()
        // Equal counts mean no request arrived after the last batch read; with an empty sentBefore
        // the expected count is still the baseline of one.
        assertEquals(sentBefore.lastOrNull() ?: 1, sdk.backend.received(TELEMETRY_PATH).size)
    }

    @Test
    fun fullBuffersImmediateEventsAndTheAppGoingToTheBackgroundSendTheEvents() {
        // Fourteen INFO events stay buffered and the fifteenth sends all fifteen together; WARNING
        // does the same at 10 and CRITICAL at 5.
        report(TelemetryEventSeverity.INFO, 14)
        assertNothingSent()
        report(TelemetryEventSeverity.INFO)
        assertEquals(List(15) { "INFO" }, nextBatch())

        report(TelemetryEventSeverity.WARNING, 9)
        assertNothingSent()
        report(TelemetryEventSeverity.WARNING)
        assertEquals(List(10) { "WARNING" }, nextBatch())

        report(TelemetryEventSeverity.CRITICAL, 5)
        assertEquals(List(5) { "CRITICAL" }, nextBatch())

        // An immediate event goes out alone, without waiting for a full buffer.
        report(TelemetryEventSeverity.INFO, immediate = true)
        assertEquals(listOf("INFO"), nextBatch())

        report(TelemetryEventSeverity.WARNING)
        // Hiding the app's UI flushes the single buffered WARNING.
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
        assertEquals(listOf("WARNING"), nextBatch())
    }

    @Test
    fun aFailedSendKeepsTheEvents() {
        // With the telemetry path answering 500 the batch of five is still sent. Once 0 restores
        // the normal answer, the next CRITICAL goes out with the five kept from the failed send,
        // six in all.
        sdk.backend.answer(TELEMETRY_PATH, 500)
        report(TelemetryEventSeverity.CRITICAL, 5)
        assertEquals(List(5) { "CRITICAL" }, nextBatch())

        sdk.backend.answer(TELEMETRY_PATH, 0)
        report(TelemetryEventSeverity.CRITICAL)
        assertEquals(List(6) { "CRITICAL" }, nextBatch())
    }

    @Test
    fun eventsReportedWhileASendIsInFlightGoOutOnceEach() {
        report(TelemetryEventSeverity.CRITICAL, 5)
        // The answer is delivered on the main looper, which runs only inside nextBatch, so the send
        // stays in flight while the sixth event is reported.
        val deadline = System.currentTimeMillis() + 20_000
        while (sdk.backend.received(TELEMETRY_PATH).size < 2) {
            assertTrue(System.currentTimeMillis() < deadline)
            Thread.sleep(10)
        }
        report(TelemetryEventSeverity.CRITICAL)
        assertEquals(List(5) { "CRITICAL" }, nextBatch())
        // The sixth event, reported during the send, is neither in that batch nor sent by its
        // completion; hiding the UI then sends it alone.
        assertNothingSent()

        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
        assertEquals(listOf("CRITICAL"), nextBatch())
    }
}
