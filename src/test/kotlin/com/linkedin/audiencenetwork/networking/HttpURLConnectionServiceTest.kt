/*
 * Runs the shared network-service checks against HttpURLConnectionServiceImpl, which the rule's
 * httpURLConnectionEnabled flag selects. It also checks that bodies pass through unchanged and
 * that connection failures reach the caller as a reason.
 */
package com.linkedin.audiencenetwork.networking

import com.linkedin.audiencenetwork.SdkWithBackend
import com.linkedin.audiencenetwork.SdkWithBackend.Companion.TRACKING_PATH
import com.linkedin.audiencenetwork.execute
import com.linkedin.audiencenetwork.networking.internal.HttpURLConnectionServiceImpl
import com.linkedin.audiencenetwork.postRequest
import java.io.InputStream
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HttpURLConnectionServiceTest {
    @get:Rule
    val sdk = SdkWithBackend(httpURLConnectionEnabled = true)

    @Test
    fun executesAndParsesRequests() = sdk.assertNetworkServiceAnswers(HttpURLConnectionServiceImpl::class.java)

    @Test
    fun bodiesArriveAsSent() {
        // Zero, negative bytes, LF and CR would expose any charset decoding or line rewriting; the
        // same bytes must arrive both as a ByteArray and as an InputStream.
        val bytes = byteArrayOf(0, -1, 10, 13, 127, -128)
        sdk.backend.answer(TRACKING_PATH, 200, bytes)
        // Builds a new request for each execute.
        val request = { postRequest("https://www.linkedin-measure.com$TRACKING_PATH") }
        assertArrayEquals(bytes, sdk.execute(request(), ByteArray::class.java).response!!.body)
        assertArrayEquals(bytes, sdk.execute(request(), InputStream::class.java).response!!.body.readBytes())
        // Text bodies keep both kinds of line ending.
        sdk.backend.answer(TRACKING_PATH, 200, "a\nb\r\n".toByteArray())
        assertEquals("a\nb\r\n", sdk.execute(request(), String::class.java).response!!.body)
    }

    @Test
    fun aConnectionFailureReachesTheListener() {
        // A URL without a scheme fails before any request is made, with the same reason prefix.
        assertTrue(sdk.execute(postRequest("lan.sdk.linkedin.com/event"), JSONObject::class.java).reason!!.startsWith("Something went wrong"))
        sdk.backend.stop()
        val answer = sdk.execute(postRequest("https://lan.sdk.linkedin.com/event"), JSONObject::class.java)
        assertNull(answer.response)
        assertTrue(answer.reason!!.startsWith("Something went wrong"))
        sdk.backend = com.linkedin.audiencenetwork.stubs.BackendStandIn.start()
    }
}
