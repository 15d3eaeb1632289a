package com.linkedin.audiencenetwork.core.auth

import com.linkedin.audiencenetwork.core.data.DataModel
import kotlinx.serialization.Serializable

/**
 * Access token issued by the server.
 *
 * @property token      the token sent as the Bearer authorization
 * @property expiresIn  lifetime in seconds
 * @property createdAt  creation time in epoch milliseconds
 */
@Serializable
data class AccessToken(
    val token: String,
    val expiresIn: Long,
    val createdAt: Long
) : DataModel {
    /**
     * The epoch milliseconds at which the token expires.
     */
    fun expirationTimeInMillis(): Long = createdAt + expiresIn * 1000

    fun hasExpired(currentTimeInMillis: Long): Boolean = currentTimeInMillis >= expirationTimeInMillis()
}
