package com.linkedin.audiencenetwork.networking

import android.content.ComponentCallbacks2
import com.android.volley.NetworkResponse
import com.android.volley.VolleyError
import com.linkedin.audiencenetwork.SdkWithBackend
import com.linkedin.audiencenetwork.SdkWithBackend.Companion.TELEMETRY_PATH
import com.linkedin.audiencenetwork.SdkWithBackend.Companion.TOKEN_PATH
import com.linkedin.audiencenetwork.awaitOnMainLooper
import com.linkedin.audiencenetwork.awaitSuspend
import com.linkedin.audiencenetwork.core.auth.AccessToken
import com.linkedin.audiencenetwork.networking.internal.VolleyNetworkServiceImpl
import com.linkedin.audiencenetwork.networking.internal.VolleyRetryPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VolleyNetworkServiceTest {
    @get:Rule
    val sdk = SdkWithBackend()

    @Test
    fun executesAndParsesRequests() = sdk.assertNetworkServiceAnswers(VolleyNetworkServiceImpl::class.java)

    @Test
    fun dataModelCacheHonoursItsTtl() {
        val service = sdk.component.networkService()
        val token = AccessToken("cached", 60, System.currentTimeMillis())
        // The last argument is an absolute expiry in epoch milliseconds: one minute ahead, already
        // past, and left out.
        service.putDataModelInCache("fresh", AccessToken.serializer(), token, System.currentTimeMillis() + 60_000)
        service.putDataModelInCache("expired", AccessToken.serializer(), token, System.currentTimeMillis() - 1)
        service.putDataModelInCache("lasting", AccessToken.serializer(), token)

        assertEquals(token, service.getCachedDataModel("fresh", AccessToken.serializer()))
        // An entry whose expiry has passed is not returned; one stored without an expiry still is.
        assertNull(service.getCachedDataModel("expired", AccessToken.serializer()))
        assertEquals(token, service.getCachedDataModel("lasting", AccessToken.serializer()))
    }

    @Test
    fun serverErrorsAreRetriedUpToTheLimitAndThenReported() {
        sdk.backend.answer(TOKEN_PATH, 503)
        // With the token path always answering 503, fetchAccessToken gives null.
        assertNull(awaitSuspend { sdk.component.authenticationService().fetchAccessToken() })
        // Six requests in all, where the 4 matches the retry limit shown by the last test.
        assertEquals(1 + 1 + 4, sdk.backend.received(TOKEN_PATH).size)

        // Hiding the UI flushes the buffered telemetry, which must include
        // NETWORK_REQUEST_RETRY_LIMIT_REACHED.
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
        awaitOnMainLooper {
            sdk.backend.received(TELEMETRY_PATH).any { it.body.contains("NETWORK_REQUEST_RETRY_LIMIT_REACHED") }
        }
    }

    @Test
    fun retryPolicyRetriesOnlyWhatCanSucceedLater() {
        fun error(statusCode: Int?) =
            VolleyError(statusCode?.let { NetworkResponse(it, ByteArray(0), false, 0, emptyList()) })
        val policy = VolleyRetryPolicy(telemetryService = sdk.component.telemetryService())

        // Client errors, 509, success, not-modified and a missing response are rethrown at once;
        // the assertion message names the status that failed.
        for (statusCode in listOf(400, 401, 403, 404, 413, 509, 200, 304, null)) {
            assertThrows("$statusCode", VolleyError::class.java) { policy.retry(error(statusCode)) }
        }
        // 429, 500, 503 and 302 are each retried, and the count rises to 4.
        for (statusCode in listOf(429, 500, 503, 302)) {
            policy.retry(error(statusCode))
        }
        assertEquals(4, policy.currentRetryCount)
        // With the count at 4, another retryable 500 is rethrown because the limit has been
        // reached.
        assertThrows(VolleyError::class.java) { policy.retry(error(500)) }
    }
}
