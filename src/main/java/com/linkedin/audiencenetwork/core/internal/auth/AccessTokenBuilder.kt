/*
 * Turns a JSON response object into an AccessToken stamped with the current clock time, while the
 * other build variants and the Rest.li encoding return null. A response that lacks "token" or
 * "expiresInSeconds", or holds values of the wrong type, yields null after a warning instead of an
 * exception.
 */
package com.linkedin.audiencenetwork.core.internal.auth

import com.linkedin.audiencenetwork.core.Clock
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.auth.AccessToken
import com.linkedin.audiencenetwork.core.data.DataModel
import com.linkedin.audiencenetwork.core.data.DataModelBuilder
import com.linkedin.audiencenetwork.core.logging.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** [AccessTokenBuilder] manages the creation of instances of [AccessToken]. */
open class AccessTokenBuilder(
    @ModuleType("CORE_MODULE")
    private val logger: Logger,
    private val clock: Clock
) : DataModelBuilder {

    override suspend fun build(): DataModel? {
        return null
    }

    override fun build(response: JSONArray): DataModel? {
        return null
    }

    override fun build(response: JSONObject): DataModel? {
        return try {
            // createdAt records the moment the response is mapped here, not any time reported by
            // the server.
            AccessToken(
                token = response.getString("token"),
                expiresIn = response.getLong("expiresInSeconds"),
                createdAt = clock.currentTimestamp.timestampInMillis
            )
        } catch (e: JSONException) {
            logger.warn(
                TAG,
                { "Failed to map JSON element for response: $response while building 'AccessToken'" },
                e
            )
            // The JSONException is swallowed at this point, so this build never throws for
            // malformed JSON.
            null
        }
    }

    override suspend fun buildWithRestLiEncoding(): String? {
        return null
    }

    companion object {
        private const val TAG = "AccessTokenBuilder"
    }
}
