package com.linkedin.audiencenetwork.networking

import com.linkedin.audiencenetwork.SdkWithBackend
import com.linkedin.audiencenetwork.execute
import com.linkedin.audiencenetwork.networking.internal.HttpURLConnectionServiceImpl
import com.linkedin.audiencenetwork.postRequest
import org.json.JSONObject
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
    fun aConnectionFailureReachesTheListener() {
        sdk.backend.stop()
        val answer = sdk.execute(postRequest("https://lan.sdk.linkedin.com/event"), JSONObject::class.java)
        assertNull(answer.response)
        assertTrue(answer.reason!!.startsWith("Something went wrong"))
        sdk.backend = com.linkedin.audiencenetwork.stubs.BackendStandIn.start()
    }
}
