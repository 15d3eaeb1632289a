package com.linkedin.audiencenetwork.example

import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Launches [ExampleHostApp] under Robolectric, which plays Android: it hands the app its context and runs
 * the main looper until the app is done.
 */
@RunWith(RobolectricTestRunner::class)
class RunExampleHostApp {
    @Test
    fun run() {
        val app = ExampleHostApp(RuntimeEnvironment.getApplication())
        app.run()
        val deadline = System.currentTimeMillis() + 60_000
        while (!app.finished && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
