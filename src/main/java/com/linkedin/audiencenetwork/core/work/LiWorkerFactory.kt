package com.linkedin.audiencenetwork.core.work

import android.content.Context
import androidx.work.WorkerParameters

/**
 * Builds the [CustomizedWorker] whose class name [LinkedInAudienceNetworkWorker] was given.
 */
object LiWorkerFactory {
    /**
     * Null when the class does not exist, is no [CustomizedWorker] or can't be built.
     */
    fun createWorker(
        appContext: Context,
        className: String,
        workerParams: WorkerParameters
    ): CustomizedWorker<*>? =
        try {
            Class.forName(className)
                .asSubclass(CustomizedWorker::class.java)
                .getConstructor(Context::class.java, WorkerParameters::class.java)
                .newInstance(appContext, workerParams)
        } catch (e: ReflectiveOperationException) {
            null
        } catch (e: ClassCastException) {
            null
        }
}
