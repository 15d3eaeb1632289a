/*
 * Tests the access token flow against the local backend that the SdkWithBackend rule starts, where
 * initialization has already fetched one token. It covers what the token request sends, the Bearer
 * header, refusal and a refetch when no token is held, the refetch after a 401, and malformed
 * token answers.
 */
package com.linkedin.audiencenetwork.core.internal.auth

import com.linkedin.audiencenetwork.SdkWithBackend
import com.linkedin.audiencenetwork.SdkWithBackend.Companion.TOKEN_PATH
import com.linkedin.audiencenetwork.SdkWithBackend.Companion.TRACKING_PATH
import com.linkedin.audiencenetwork.awaitOnMainLooper
import com.linkedin.audiencenetwork.awaitSuspend
import com.linkedin.audiencenetwork.execute
import com.linkedin.audiencenetwork.postRequest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccessTokenTest {
    @get:Rule
    val sdk = SdkWithBackend()

    /**
     * A getter builds a new request on each use, so no request object is shared between
     * executions.
     */
    private val request get() = postRequest("https://www.linkedin-measure.com$TRACKING_PATH")

    @Test
    fun initializeFetchesTheTokenThatRequestsCarry() {
        val token = sdk.component.authenticationService().getAccessToken()!!
        // The backend has issued exactly one token, and it is the one the service holds.
        assertEquals(listOf(token.token), sdk.backend.issuedTokens())
        assertEquals(3600L, token.expiresIn)
        assertTrue(sdk.component.authenticationService().isInitialized())
        // The token request carries the API key as clientSecret and the host package as bundleId,
        // nested under lanSdkClient.
        val sent = JSONObject(sdk.backend.received(SdkWithBackend.TOKEN_PATH).single().body)
        assertEquals("test-api-key", sent.getString("clientSecret"))
        assertEquals(sdk.context.packageName, sent.getJSONObject("lanSdkClient").getJSONObject("lanSDK")
            .getJSONObject("mobilePublisher").getString("bundleId"))

        val answer = sdk.execute(request, JSONObject::class.java, sdk.component.authHttpInterceptor())
        assertEquals(200, answer.statusCode)
        assertEquals("Bearer ${token.token}", sdk.backend.received(TRACKING_PATH).single().headers["authorization"])
    }

    @Test
    fun withoutTokenTheRequestIsRefusedAndAFetchStarts() {
        val auth = sdk.component.authenticationService()
        auth.revokeAccessToken()
        assertNull(auth.getAccessToken())

        // Without a token the interceptor stops the request before it reaches the backend. A
        // second token fetch then starts, and its token becomes the service's once it arrives.
        val answer = sdk.execute(request, JSONObject::class.java, sdk.component.authHttpInterceptor())
        assertNull(answer.response)
        assertTrue(sdk.backend.received(TRACKING_PATH).isEmpty())
        awaitOnMainLooper { sdk.backend.issuedTokens().size == 2 }
        awaitOnMainLooper { auth.getAccessToken()?.token == sdk.backend.issuedTokens()[1] }
    }

    @Test
    fun unauthorizedAnswerRevokesTheTokenAndFetchesANewOne() {
        sdk.backend.answer(TRACKING_PATH, 401)
        val answer = sdk.execute(request, JSONObject::class.java, sdk.component.authHttpInterceptor())
        // The 401 reaches the caller unchanged; after that, a second token is issued and replaces
        // the held one.
        assertEquals(401, answer.statusCode)
        awaitOnMainLooper { sdk.backend.issuedTokens().size == 2 }
        awaitOnMainLooper { sdk.component.authenticationService().getAccessToken()?.token == sdk.backend.issuedTokens()[1] }
    }

    @Test
    fun anAnswerWithoutAWellFormedTokenGivesNoToken() {
        // Neither an empty object nor a value holding only a token string yields a token; the body
        // is passed as the assertion message to show which case failed.
        for (body in listOf("{}", """{"value":{"token":"t"}}""")) {
            sdk.backend.answer(TOKEN_PATH, 200, body.toByteArray())
            assertNull(body, awaitSuspend { sdk.component.authenticationService().fetchAccessToken() })
        }
    }
}
