package com.linkedin.audiencenetwork

import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/**
 * Runs the paused main looper of Robolectric until [done] holds, for the SDK's callbacks that arrive on
 * the main context.
 */
fun awaitOnMainLooper(timeoutMillis: Long = 20_000, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMillis
    while (!done()) {
        if (System.currentTimeMillis() > deadline) fail("timed out waiting on the main looper")
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/**
 * Waits for the value that [start] hands to its callback.
 */
fun <T> awaitCallback(start: ((T) -> Unit) -> Unit): T {
    var result: Result<T>? = null
    start { result = Result.success(it) }
    awaitOnMainLooper { result != null }
    return result!!.getOrThrow()
}
