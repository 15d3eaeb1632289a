package com.linkedin.audiencenetwork

import android.util.Base64
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.json.JSONObject
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LinkedInAudienceNetworkTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun initializeThenShutdown() {
        assertTrue(awaitCallback { LinkedInAudienceNetwork.initialize(context, "1.0", "test-api-key", it) })
        assertTrue(LinkedInAudienceNetwork.isInitialized)
        assertEquals("0.0.6", LinkedInAudienceNetwork.version)
        val token = JSONObject(String(Base64.decode(LinkedInAudienceNetwork.bidderToken, Base64.NO_WRAP)))
        assertEquals(context.packageName, token.getString("bundleId"))

        assertTrue(awaitCallback { LinkedInAudienceNetwork.shutdown(context, it) })
        assertFalse(LinkedInAudienceNetwork.isInitialized)
    }
}
