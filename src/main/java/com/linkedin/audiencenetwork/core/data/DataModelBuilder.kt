package com.linkedin.audiencenetwork.core.data

import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds a [DataModel] from a server response or from what the SDK knows.
 */
interface DataModelBuilder {
    suspend fun build(): DataModel?

    fun build(response: JSONArray): DataModel?

    fun build(response: JSONObject): DataModel?

    /**
     * The model as a Rest.li encoded string.
     */
    suspend fun buildWithRestLiEncoding(): String?
}
