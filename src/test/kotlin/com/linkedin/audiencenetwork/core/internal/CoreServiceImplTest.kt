/*
 * Tests how CoreService shares system callbacks. Network callbacks added by SDK users are fanned
 * out from a single ConnectivityManager registration, which Robolectric's shadow exposes. That
 * registration is removed with the last user, and without ACCESS_NETWORK_STATE nothing is
 * registered. The tests also check that an app component callback fires only on
 * TRIM_MEMORY_UI_HIDDEN and that fetchBidderToken returns the public bidder token. Each test
 * starts the SDK itself and tearDown shuts it down.
 */
package com.linkedin.audiencenetwork.core.internal

import android.Manifest.permission.ACCESS_NETWORK_STATE
import android.content.ComponentCallbacks2
import android.net.ConnectivityManager
import android.net.ConnectivityManager.NetworkCallback
import android.net.Network
import com.linkedin.audiencenetwork.LinkedInAudienceNetwork
import com.linkedin.audiencenetwork.awaitCallback
import com.linkedin.audiencenetwork.awaitOnMainLooper
import com.linkedin.audiencenetwork.core.CoreService
import com.linkedin.audiencenetwork.core.CoreServiceProvider
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

@RunWith(RobolectricTestRunner::class)
class CoreServiceImplTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter is used so each read sees the shadow's current registrations after adds and
     * removes.
     */
    private val systemCallbacks
        get() = shadowOf(context.getSystemService(ConnectivityManager::class.java)).networkCallbacks

    /**
     * Records event names in the order they arrive, so the test can check that both users saw the
     * same sequence.
     */
    private class User : NetworkCallback() {
        val events = mutableListOf<String>()
        override fun onAvailable(network: Network) { events += "available" }
        override fun onLost(network: Network) { events += "lost" }
    }

    private fun start(): CoreService {
        assertTrue(awaitCallback { LinkedInAudienceNetwork.initialize(context, "1.0", "key", it) })
        return CoreServiceProvider.getService()!!
    }

    @After
    fun tearDown() {
        awaitCallback { LinkedInAudienceNetwork.shutdown(context, it) }
    }

    @Test
    fun usersShareOneSystemCallbackUntilTheLastIsRemoved() {
        shadowOf(context).grantPermissions(ACCESS_NETWORK_STATE)
        val service = start()
        val first = User()
        val second = User()
        service.addNetworkCallback(first)
        service.addNetworkCallback(second)
        val network = ShadowNetwork.newInstance(1)
        // Calling every registered system callback directly stands in for the platform reporting
        // that a network came up and then went away.
        systemCallbacks.forEach { it.onAvailable(network); it.onLost(network) }
        // One system registration serves both users, and each user received both events in order.
        assertEquals(1, systemCallbacks.size)
        assertEquals(listOf("available", "lost"), first.events)
        assertEquals(listOf("available", "lost"), second.events)

        service.removeNetworkCallback(first)
        // Removing one of the two users keeps the shared registration alive.
        assertEquals(1, systemCallbacks.size)
        service.removeNetworkCallback(second)
        assertTrue(systemCallbacks.isEmpty())
    }

    @Test
    fun withoutNetworkStatePermissionNothingIsRegistered() {
        shadowOf(context).denyPermissions(ACCESS_NETWORK_STATE)
        start().addNetworkCallback(User())
        assertTrue(systemCallbacks.isEmpty())
    }

    @Test
    fun appComponentCallbackRunsOnlyWhenUiIsHidden() {
        val runs = AtomicInteger()
        start().addAppComponentCallback { runs.incrementAndGet() }
        context.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW)
        context.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND)
        context.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
        // The callback arrives through the main looper, so the test waits for the first run. It
        // then sleeps briefly so that any extra run from the other two trim levels would be
        // counted.
        awaitOnMainLooper { runs.get() > 0 }
        Thread.sleep(100)
        assertEquals(1, runs.get())
    }

    @Test
    fun fetchBidderTokenGivesTheIntegratorsToken() {
        val service = start()
        assertNotNull(LinkedInAudienceNetwork.bidderToken)
        assertEquals(LinkedInAudienceNetwork.bidderToken, runBlocking { service.fetchBidderToken() })
    }
}
