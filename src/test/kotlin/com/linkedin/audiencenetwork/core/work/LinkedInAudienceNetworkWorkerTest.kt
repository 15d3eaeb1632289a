/*
 * Checks that scheduleWork and cancelWork on the SDK's WorkManager provider run a CustomizedWorker
 * through LinkedInAudienceNetworkWorker with the caller's input data. Each test starts a test
 * WorkManager and then initializes the SDK, whose component supplies the provider, logger and
 * exception handler; the SDK is shut down afterward. RecordingWorker records each run's input, and
 * the tests wait on the main looper for work states or recorded runs before asserting.
 */
package com.linkedin.audiencenetwork.core.work

import android.content.Context
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker.Result
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo.State
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.work.workDataOf
import com.linkedin.audiencenetwork.LinkedInAudienceNetwork
import com.linkedin.audiencenetwork.awaitCallback
import com.linkedin.audiencenetwork.awaitOnMainLooper
import com.linkedin.audiencenetwork.core.CoreServiceProvider
import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel
import com.linkedin.audiencenetwork.core.work.LinkedInAudienceNetworkWorker.Companion.cancelWork
import com.linkedin.audiencenetwork.core.work.LinkedInAudienceNetworkWorker.Companion.scheduleWork
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/**
 * The customized worker the tests schedule. Each run appends the value under "k" from its input
 * data, or null when it is absent, and then succeeds.
 */
class RecordingWorker(appContext: Context, workerParams: WorkerParameters) :
    CustomizedWorker<Result>(appContext, workerParams) {
    override suspend fun doWork(): Result = Result.success().also { inputs += workerParams.inputData.getString("k") }

    companion object {
        /**
         * Every run appends here and the test thread reads it, hence a thread-safe list. It lives
         * in the companion across tests, so setUp clears it.
         */
        val inputs = CopyOnWriteArrayList<String?>()
    }
}

@RunWith(RobolectricTestRunner::class)
class LinkedInAudienceNetworkWorkerTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Non-null only after initialize in setUp succeeds; the !! fails the test otherwise.
     */
    private val component get() = CoreServiceProvider.component!!
    private val provider get() = component.workManagerProvider()
    private val logger get() = component.logcatLogger()
    private val handler get() = component.liUncaughtExceptionHandler()

    private fun oneTime() = OneTimeWorkRequest.Builder(LinkedInAudienceNetworkWorker::class.java)
    /**
     * A one-hour delay keeps the work ENQUEUED while its policy and cancelling are checked.
     */
    private fun delayed() = oneTime().setInitialDelay(1, TimeUnit.HOURS)
    private fun data() = Data.Builder().putString("k", "v")
    /**
     * Null when WorkManager knows no work with that id.
     */
    private fun state(id: UUID) = WorkManager.getInstance(context).getWorkInfoById(id).get()?.state
    private fun await(id: UUID, expected: State) = awaitOnMainLooper { state(id) == expected }

    @Before
    fun setUp() {
        // The test WorkManager must exist before initialize, so that the provider hands out that
        // instance, as the first test asserts.
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        RecordingWorker.inputs.clear()
        // awaitCallback returns the value that initialize passes to complete, and it must be true.
        assertTrue(awaitCallback {
            LinkedInAudienceNetwork.initialize(
                context, "1.0", "key", logcatLoggingLevel = LogcatLoggingLevel.ERROR, prefixTag = "Host", complete = it
            )
        })
    }

    @After
    fun tearDown() {
        awaitCallback { LinkedInAudienceNetwork.shutdown(context, it) }
    }

    @Test
    fun oneTimeWorkRunsTheCustomizedWorkerWithTheCallersData() {
        assertSame(WorkManager.getInstance(context), provider.get())
        // The request names LinkedInAudienceNetworkWorker while the type argument names
        // RecordingWorker, whose run then sees the "v" from data().
        val info = provider.scheduleWork<RecordingWorker>(oneTime(), ExistingWorkPolicy.KEEP, logger, handler, data())!!
        await(info.get().id, State.SUCCEEDED)
        assertEquals(listOf("v"), RecordingWorker.inputs)
    }

    @Test
    fun periodicWorkRunsEachPeriod() {
        // Fifteen minutes is the shortest period WorkManager allows. The first run happens at
        // once. After it the work is ENQUEUED again, and setPeriodDelayMet makes the test driver
        // start the second run without waiting.
        val request = PeriodicWorkRequest.Builder(LinkedInAudienceNetworkWorker::class.java, 15, TimeUnit.MINUTES)
        val id = provider.scheduleWork<RecordingWorker>(
            request, ExistingPeriodicWorkPolicy.KEEP, logger, handler, data()
        )!!.get().id
        awaitOnMainLooper { RecordingWorker.inputs.size == 1 }
        await(id, State.ENQUEUED)
        WorkManagerTestInitHelper.getTestDriver(context)!!.setPeriodDelayMet(id)
        awaitOnMainLooper { RecordingWorker.inputs.size == 2 }
        assertEquals(listOf("v", "v"), RecordingWorker.inputs)
    }

    @Test
    fun uniqueWorkPolicyHoldsAndCancelWorkCancels() {
        val first = provider.scheduleWork<RecordingWorker>(delayed(), ExistingWorkPolicy.KEEP, logger, handler)!!.get().id
        // Under KEEP, a second request for the same work leaves the first in place, and the
        // returned future holds null instead of new work info.
        assertNull(provider.scheduleWork<RecordingWorker>(delayed(), ExistingWorkPolicy.KEEP, logger, handler)!!.get())
        assertEquals(State.ENQUEUED, state(first))
        // REPLACE takes the first work out of ENQUEUED and enqueues the second.
        val second = provider.scheduleWork<RecordingWorker>(delayed(), ExistingWorkPolicy.REPLACE, logger, handler)!!.get().id
        assertNotEquals(State.ENQUEUED, state(first))
        assertEquals(State.ENQUEUED, state(second))
        // cancelWork is keyed by the worker type alone, and it cancels the pending second request.
        provider.cancelWork<RecordingWorker>(logger)
        assertEquals(State.CANCELLED, state(second))
    }

    @Test
    fun otherWorkerClassIsReportedAndAnUnknownClassNameFails() {
        val other = OneTimeWorkRequest.Builder(Worker::class.java)
        // A request for any class other than LinkedInAudienceNetworkWorker gets null, and the
        // rejection is logged under the prefix given to initialize followed by "-Core".
        assertNull(provider.scheduleWork<RecordingWorker>(other, ExistingWorkPolicy.KEEP, logger, handler))
        awaitOnMainLooper { ShadowLog.getLogsForTag("Host-Core").any { "must be of type" in it.msg } }
        // This class name cannot be loaded. It goes straight into the input data and is enqueued
        // without scheduleWork, which leaves the work FAILED with no RecordingWorker run.
        val unknown = oneTime().setInputData(workDataOf("ARGUMENT_CLASS_NAME" to "com.example.Missing")).build()
        provider.get().enqueue(unknown)
        await(unknown.id, State.FAILED)
        assertTrue(RecordingWorker.inputs.isEmpty())
    }
}
