/*
 * Runs the SDK's public initialize and shutdown through full cycles. Each call is awaited through
 * its callback while the paused main looper is driven, and the test checks what each step leaves
 * behind.
 */
package com.linkedin.audiencenetwork

import android.util.Base64
import com.linkedin.audiencenetwork.core.CoreServiceProvider
import com.linkedin.audiencenetwork.core.internal.ServiceUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LinkedInAudienceNetworkTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun initialize() = awaitCallback { LinkedInAudienceNetwork.initialize(context, "1.0", "test-api-key", it) }

    private fun shutdown() = awaitCallback { LinkedInAudienceNetwork.shutdown(context, it) }

    @Test
    fun initializeThenShutdown() {
        assertTrue(initialize())
        assertTrue(LinkedInAudienceNetwork.isInitialized)
        assertEquals("0.0.6", LinkedInAudienceNetwork.version)
        // The bidder token is Base64 without line wraps, and it decodes to a JSON object whose
        // bundleId is the host package name.
        val token = JSONObject(String(Base64.decode(LinkedInAudienceNetwork.bidderToken, Base64.NO_WRAP)))
        assertEquals(context.packageName, token.getString("bundleId"))

        val component = CoreServiceProvider.component
        // A second initialize still reports success, and it keeps the component that already
        // exists instead of replacing it.
        assertTrue(initialize())
        assertSame(component, CoreServiceProvider.component)
        assertTrue(awaitSuspend { component!!.keyValueStore().put("kept", "value") })

        assertTrue(shutdown())
        assertFalse(LinkedInAudienceNetwork.isInitialized)

        assertTrue(initialize())
        // After shutdown and a new initialize the key stored earlier reads back null, so shutdown
        // does not keep stored values across the cycle.
        assertNull(awaitSuspend { CoreServiceProvider.component!!.keyValueStore().getString("kept") })
        assertTrue(shutdown())
    }

    @Test
    fun shutdownWithoutInitializeFirstInitializesForShutdown() {
        // Shutting down with nothing initialized still reports true, and it leaves neither the SDK
        // nor its shutdown-only initialization in place.
        assertTrue(shutdown())
        assertFalse(LinkedInAudienceNetwork.isInitialized)
        assertFalse(ServiceUtils.isInitializedForShutdown(context))
    }
}
