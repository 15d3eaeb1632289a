package com.linkedin.audiencenetwork.core.data

/**
 * Outcome of an SDK operation.
 */
sealed class ResultWrapper<out T> {
    /**
     * The operation succeeded and has no data to give.
     */
    object SuccessWithoutData : ResultWrapper<Unit>()

    /**
     * The operation failed.
     *
     * @property userReadableMessage    why, for people
     * @property serviceReadableMessage why, for the service (such as the HTTP status code)
     */
    data class Failure(
        val userReadableMessage: String,
        val serviceReadableMessage: String
    ) : ResultWrapper<Nothing>()
}
