/*
 * Tests how CapabilitiesHelperImpl answers permission checks at different API levels by rewriting
 * Build.VERSION.SDK_INT for the length of a block. The SDK is initialized before each test so the
 * component can supply the exception handler the helper is built with, and it is shut down
 * afterwards. An answer is true or false, or null where the permission does not exist at the
 * simulated level.
 */
package com.linkedin.audiencenetwork.core.internal

import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.ACTIVITY_RECOGNITION
import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission_group.NEARBY_DEVICES
import android.os.Build
import com.linkedin.audiencenetwork.LinkedInAudienceNetwork
import com.linkedin.audiencenetwork.awaitCallback
import com.linkedin.audiencenetwork.core.CoreServiceProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class CapabilitiesHelperImplTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var helper: CapabilitiesHelperImpl

    /**
     * The saved level is restored in finally, so an assertion that fails inside the block cannot
     * leave later tests running at the wrong SDK level.
     */
    private fun <T> atSdk(level: Int, block: () -> T): T {
        val saved = Build.VERSION.SDK_INT
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", level)
        try {
            return block()
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", saved)
        }
    }

    @Before
    fun setUp() {
        assertTrue(awaitCallback { LinkedInAudienceNetwork.initialize(context, "1.0", "key", it) })
        helper = CapabilitiesHelperImpl(context, CoreServiceProvider.component!!.liUncaughtExceptionHandler())
    }

    @After
    fun tearDown() {
        awaitCallback { LinkedInAudienceNetwork.shutdown(context, it) }
    }

    @Test
    fun regularPermissionsAndMalformedNames() {
        shadowOf(context).grantPermissions(CAMERA)
        // An empty name and a bare "CAMERA" without the platform prefix both give false rather
        // than null, even though CAMERA itself is granted.
        assertEquals(false, helper.isPermissionGranted(""))
        assertEquals(false, helper.isPermissionGranted("CAMERA"))
        assertEquals(true, helper.isPermissionGranted(CAMERA))
        assertEquals(false, helper.isPermissionGranted(RECORD_AUDIO))
        // Before M the package manager answers from the permissions the package requests
        atSdk(Build.VERSION_CODES.LOLLIPOP_MR1) {
            // CAMERA is granted at runtime but reads false at this level, because the package does
            // not request it yet.
            assertEquals(false, helper.isPermissionGranted(CAMERA))
            shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName)
                .requestedPermissions = arrayOf(CAMERA)
            // Listing CAMERA among the requested permissions is enough to make it read true here,
            // with no change to the runtime grants.
            assertEquals(true, helper.isPermissionGranted(CAMERA))
        }
    }

    @Test
    fun backgroundLocationAndActivityRecognitionFromQ() {
        shadowOf(context).grantPermissions(ACCESS_BACKGROUND_LOCATION)
        assertEquals(true, helper.isPermissionGranted(ACCESS_BACKGROUND_LOCATION))
        assertEquals(false, helper.isPermissionGranted(ACTIVITY_RECOGNITION))
        // At Q background location is a known permission, so the runtime grant decides the answer.
        atSdk(Build.VERSION_CODES.Q) { assertEquals(true, helper.isPermissionGranted(ACCESS_BACKGROUND_LOCATION)) }
        atSdk(Build.VERSION_CODES.P) {
            // Below Q neither permission exists, so the helper answers null instead of false.
            assertNull(helper.isPermissionGranted(ACCESS_BACKGROUND_LOCATION))
            assertNull(helper.isPermissionGranted(ACTIVITY_RECOGNITION))
        }
    }

    @Test
    fun nearbyDevicesFromSAndFineLocationBefore() {
        shadowOf(context).grantPermissions(ACCESS_FINE_LOCATION)
        // NEARBY_DEVICES is a permission group; from S the group itself is checked, so a fine
        // location grant alone gives false.
        atSdk(Build.VERSION_CODES.S) { assertEquals(false, helper.isPermissionGranted(NEARBY_DEVICES)) }
        // Below S the same query is answered from ACCESS_FINE_LOCATION, which is granted here.
        atSdk(Build.VERSION_CODES.R) { assertEquals(true, helper.isPermissionGranted(NEARBY_DEVICES)) }
        shadowOf(context).grantPermissions(NEARBY_DEVICES)
        shadowOf(context).denyPermissions(ACCESS_FINE_LOCATION)
        assertEquals(true, helper.isPermissionGranted(NEARBY_DEVICES))
        // After the grants are swapped, the default level answers from the group grant, while R
        // answers false because fine location is now denied.
        atSdk(Build.VERSION_CODES.R) { assertEquals(false, helper.isPermissionGranted(NEARBY_DEVICES)) }
    }
}
