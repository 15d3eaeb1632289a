/*
 * Runs app-defined CustomizedWorker jobs through WorkManager by funnelling every request through
 * one CoroutineWorker that picks the real worker at run time. The scheduling helpers take the JVM
 * name of the reified worker type and use it three ways: as the unique work name, as a tag, and as
 * a value in the request's input data. When WorkManager later runs the request, doWork reads that
 * name back and asks LiWorkerFactory for an instance to delegate to. cancelWork derives the same
 * name, so it cancels exactly the unique work that scheduleWork enqueued for that type.
 */
package com.linkedin.audiencenetwork.core.work

import android.annotation.SuppressLint
import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker.Result
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger
import com.google.common.util.concurrent.ListenableFuture
import kotlin.reflect.KClass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import javax.inject.Provider

/**
 * [CoroutineWorker] that delegates its work to a [CustomizedWorker]
 * looked up by the class name stored in its input data.
 */
class LinkedInAudienceNetworkWorker(
    private val appContext: Context,
    private val workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {
    /**
     * Read once at construction from the data written by getInputDataFor; when the key is absent,
     * the factory is handed an empty name.
     */
    private val workerClassName: String =
        (workerParams.inputData.getString(ARGUMENT_CLASS_NAME) ?: "")

    /**
     * Main [doWork] function which is entirely responsible for doing the actual work I.e.,
     * instantiating a [worker] via [LiWorkerFactory] and then executing [doWork] on it.
     * Fails when no worker could be created.
     */
    override suspend fun doWork(): Result =
        withContext(Dispatchers.Default) {
            // The stored name is the delegate's JVM class name, e.g. a worker type
            // com.example.SyncWorker is stored as "com.example.SyncWorker".
            val worker =
                LiWorkerFactory.createWorker(appContext, workerClassName, workerParams)
            // The delegate's Result becomes this worker's Result, and a null from the factory
            // becomes failure instead of an exception.
            return@withContext worker?.doWork() ?: Result.failure()
        }

    /**
     * All the helper functions for scheduling different [CustomizedWorker]s.
     */
    companion object {
        /**
         * Input data key whose value is the class name of the [CustomizedWorker] to run.
         */
        private const val ARGUMENT_CLASS_NAME = "ARGUMENT_CLASS_NAME"

        @PublishedApi
        internal const val TAG = "LinkedInAudienceNetworkWorker"

        /**
         * Schedule a unique periodic work request.
         */
        @SuppressLint("RestrictedApi")
        inline fun <reified worker : CustomizedWorker<*>>
            Provider<WorkManager>.scheduleWork(
                workRequest: PeriodicWorkRequest.Builder,
                workPolicy: ExistingPeriodicWorkPolicy,
                logger: Logger,
                exceptionHandler: LiUncaughtExceptionHandler,
                dataBuilder: Data.Builder? = null
            ): ListenableFuture<WorkInfo>? {
            // The reified type parameter is resolved at each call site, so every CustomizedWorker
            // subtype gets its own unique work name.
            val uniqueWorkName = getUniqueWorkName(worker::class)
            logger.debug(TAG) {
                "schedulePeriodicWork($uniqueWorkName) called > workRequest: $workRequest, " +
                    "workPolicy: $workPolicy"
            }
            // The provider result is checked for null, and scheduling stops with a warning instead
            // of throwing.
            val workManager = this.get()
            if (workManager == null) {
                logger.warn(TAG) {
                    "Cannot schedule work for '$uniqueWorkName' > 'WorkManager' is not available"
                }
                return null
            }
            // Input data and tag both carry the unique name, so the work can be found by tag and
            // dispatched by doWork.
            val request = workRequest
                .setInputData(getInputDataFor(uniqueWorkName, dataBuilder))
                .addTag(uniqueWorkName)
                .build()
            // The builder must have been created for LinkedInAudienceNetworkWorker; a builder made
            // for the CustomizedWorker directly would skip the delegation in doWork and never read
            // the class name.
            if (LinkedInAudienceNetworkWorker::class.java.name !=
                request.workSpec.workerClassName
            ) {
                // After the non-fatal report, null is returned and nothing is enqueued.
                exceptionHandler.reportNonFatalAndThrowInDebug(TAG) {
                    "Cannot schedule work for '$uniqueWorkName' > '$workRequest' must be of type " +
                        "'${LinkedInAudienceNetworkWorker::class.qualifiedName}'"
                }
                return null
            }
            logger.debug(TAG) {
                "schedulePeriodicWork($uniqueWorkName) > enqueued the work request..."
            }
            // Uniqueness is per worker type, so workPolicy decides what happens when work of the
            // same type is already scheduled.
            workManager.enqueueUniquePeriodicWork(uniqueWorkName, workPolicy, request)
            // The returned future looks up the request just built by its id.
            return workManager.getWorkInfoById(request.id)
        }

        /**
         * Schedule a unique one time work request.
         */
        @SuppressLint("RestrictedApi")
        inline fun <reified worker : CustomizedWorker<*>>
            /**
             * Same flow as the periodic overload, but enqueued as one-time unique work with an
             * ExistingWorkPolicy.
             */
            Provider<WorkManager>.scheduleWork(
                workRequest: OneTimeWorkRequest.Builder,
                workPolicy: ExistingWorkPolicy,
                logger: Logger,
                exceptionHandler: LiUncaughtExceptionHandler,
                dataBuilder: Data.Builder? = null
            ): ListenableFuture<WorkInfo>? {
            val uniqueWorkName = getUniqueWorkName(worker::class)
            logger.debug(TAG) {
                "scheduleOneTimeWork($uniqueWorkName) called > workRequest: $workRequest, " +
                    "workPolicy: $workPolicy"
            }
            val workManager = this.get()
            if (workManager == null) {
                logger.warn(TAG) {
                    "Cannot schedule work for '$uniqueWorkName' > 'WorkManager' is not available"
                }
                return null
            }
            val request = workRequest
                .setInputData(getInputDataFor(uniqueWorkName, dataBuilder))
                .addTag(uniqueWorkName)
                .build()
            // Same worker-class guard as the periodic overload.
            if (LinkedInAudienceNetworkWorker::class.java.name !=
                request.workSpec.workerClassName
            ) {
                exceptionHandler.reportNonFatalAndThrowInDebug(TAG) {
                    "Cannot schedule work for '$uniqueWorkName' > '$workRequest' must be of type " +
                        "'${LinkedInAudienceNetworkWorker::class.qualifiedName}'"
                }
                return null
            }
            logger.debug(TAG) {
                "scheduleOneTimeWork($uniqueWorkName) > enqueued the work request..."
            }
            workManager.enqueueUniqueWork(uniqueWorkName, workPolicy, request)
            return workManager.getWorkInfoById(request.id)
        }

        /**
         * Cancel unique work based on type.
         */
        inline fun <reified worker : CustomizedWorker<*>>
            Provider<WorkManager>.cancelWork(logger: Logger) {
            // Uses the same name derivation as scheduleWork, so cancellation targets the unique
            // work scheduled for this type.
            val uniqueWorkName = getUniqueWorkName(worker::class)
            logger.debug(TAG) {
                "cancelWork($uniqueWorkName) called"
            }
            val workManager = this.get()
            if (workManager == null) {
                logger.warn(TAG) {
                    "Cannot cancel work for '$uniqueWorkName' > 'WorkManager' is not available"
                }
                return
            }
            // Any exception from cancellation is logged and swallowed, so callers never see it.
            try {
                workManager.cancelUniqueWork(uniqueWorkName)
            } catch (e: Exception) {
                logger.error(TAG, throwable = e)
            }
        }

        /**
         * Builds the worker's input data, adding the worker class name to it.
         */
        fun getInputDataFor(
            uniqueWorkerName: String,
            dataBuilder: Data.Builder?
        ): Data {
            // A caller-supplied builder is reused and changed in place, and any value it already
            // holds under the class-name key is overwritten.
            val builder = dataBuilder ?: Data.Builder()
            builder.putString(ARGUMENT_CLASS_NAME, uniqueWorkerName)
            return builder.build()
        }

        /**
         * Get the JVM class name of the [worker] type.
         */
        fun getUniqueWorkName(worker: KClass<out CustomizedWorker<*>>): String =
            worker.java.name
    }
}
