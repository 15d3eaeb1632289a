package com.linkedin.audiencenetwork.core.internal.tracking

import com.linkedin.audiencenetwork.SdkWithBackend
import com.linkedin.audiencenetwork.SdkWithBackend.Companion.TRACKING_PATH
import com.linkedin.audiencenetwork.awaitSuspend
import com.linkedin.audiencenetwork.core.data.ResultWrapper
import com.linkedin.audiencenetwork.core.tracking.EventInfo
import com.linkedin.audiencenetwork.core.tracking.TrackingEvent
import com.linkedin.audiencenetwork.core.tracking.TrackingEventWrapper
import kotlinx.serialization.Serializable
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrackingServiceTest {
    @get:Rule
    val sdk = SdkWithBackend()

    /**
     * Serializable so that AdClick.serializer() can turn it into the eventBody JSON, where adId
     * appears as a field.
     */
    @Serializable
    data class AdClick(val adId: String) : TrackingEvent

    private fun send() = awaitSuspend {
        sdk.component.trackingService().send(
            TrackingEventWrapper(AdClick("ad-1"), AdClick.serializer(), EventInfo(eventName = "AdClick", topicName = "AdEvents"))
        )
    }

    @Test
    fun sendPostsTheEventToTheMeasurementServer() {
        assertEquals(ResultWrapper.SuccessWithoutData, send())

        // single fails unless exactly one request reached the tracking path.
        val received = sdk.backend.received(TRACKING_PATH).single()
        assertEquals("www.linkedin-measure.com", received.host)
        val body = JSONObject(received.body)
        assertEquals("ad-1", body.getJSONObject("eventBody").getString("adId"))
        val info = body.getJSONObject("eventInfo")
        assertEquals("AdClick", info.getString("eventName"))
        assertEquals("AdEvents", info.getString("topicName"))
        // appId is filled in by the service; the EventInfo built in send does not set it.
        assertEquals("com.linkedin.android.LinkedinAudienceNetwork", info.getString("appId"))
    }

    @Test
    fun anErrorAnswerIsAFailureWithItsStatusCode() {
        sdk.backend.answer(TRACKING_PATH, 503)
        val result = send() as ResultWrapper.Failure
        assertEquals("HTTP Status Code: 503", result.serviceReadableMessage)
    }
}
