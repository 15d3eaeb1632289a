package com.linkedin.audiencenetwork.core.auth

import com.linkedin.audiencenetwork.core.Service

/**
 * Obtains and keeps the [AccessToken] that requests to the server carry.
 */
interface AuthenticationService : Service {
    /**
     * Fetches a new [AccessToken] from the server; null on failure.
     */
    suspend fun fetchAccessToken(): AccessToken?

    /**
     * The current [AccessToken], or null when there is none.
     */
    fun getAccessToken(): AccessToken?

    /**
     * Removes the current [AccessToken]; false when it was not cached.
     */
    fun revokeAccessToken(): Boolean

    /**
     * The UUID that identifies this client session.
     */
    fun getClientSessionUUID(): String
}
