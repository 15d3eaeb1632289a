package com.linkedin.audiencenetwork.core.work

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters

/**
 * Work that [LinkedInAudienceNetworkWorker] runs. [LiWorkerFactory] builds it by its class name, with
 * this constructor.
 */
abstract class CustomizedWorker<T : ListenableWorker.Result>(
    protected val appContext: Context,
    protected val workerParams: WorkerParameters
) {
    abstract suspend fun doWork(): T
}
