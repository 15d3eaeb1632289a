package com.linkedin.audiencenetwork.networking.internal

import com.linkedin.audiencenetwork.core.data.DataModel
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpRequestBody
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import com.linkedin.audiencenetwork.core.networking.HttpResponseListener

import com.google.gson.Gson

import java.io.BufferedWriter
import java.io.ByteArrayInputStream
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.HttpURLConnection.HTTP_OK

import org.json.JSONObject

object HttpURLConnectionHelper {

    private const val TAG = "HttpURLConnectionHelper"

    /**
     * Converts the list of headers to a map.
     * If there are duplicate headers in the HTTPResponse, only the most recent one is kept.
     */
    private fun getResponseHeaders(connection: HttpURLConnection): Map<String, String> {
        val headers = mutableMapOf<String, String>()
        val headerFields = connection.headerFields
        // Map the headers into hash map.
        // If there are multiple values for the same key, the last one wins
        for (entry in headerFields.entries) {
            // HttpURLConnection reports the status line under a null key, so that entry is
            // skipped.
            if (entry.key != null) {
                val key = entry.key
                val values = entry.value
                for (value in values) {
                    headers[key] = value
                }
            }
        }
        return headers
    }

    private fun <T> parseNetworkResponse(
        connection: HttpURLConnection,
        responseClass: Class<T>,
        gson: Gson? = null,
        logger: Logger? = null,
    ): T {
        // Read response as it was sent, line breaks and bytes included
        val responseBytes = connection.inputStream.use { it.readBytes() }

        val responseString = String(responseBytes)

        return when {
            responseClass.isInstance(String()) -> {
                logger?.debug(TAG, { "Parsing response as String" })
                responseString as T
            }
            responseClass.isInstance(JSONObject()) -> {
                logger?.debug(TAG, { "Parsing response as JSONObject" })
                if (responseString.isNotEmpty()) JSONObject(responseString) as T else null as T
            }
            // When gson is null, the call is skipped and the result is null.
            DataModel::class.java.isAssignableFrom(responseClass) -> {
                logger?.debug(TAG, { "Parsing response as ${responseClass.simpleName} data model" })
                gson?.fromJson(responseString, responseClass) as T
            }
            // The bytes are the raw body, not decoded as text.
            ByteArray::class.java.isAssignableFrom(responseClass) -> {
                logger?.debug(TAG, { "Parsing response as ByteArray" })
                responseBytes as T
            }
            else -> {
                // Any other class gets a stream over the same bytes. The cast is unchecked, so a
                // type mismatch only surfaces where the caller uses the value.
                logger?.debug(TAG, { "Parsing response as ByteArrayInputStream" })
                ByteArrayInputStream(responseBytes) as T
            }
        }
    }

    /**
     * Sets the request's header, method and body
     */
    fun addFieldsInRequest(connection: HttpURLConnection, request: HttpRequest) {
        // The method and headers must be set before getOutputStream connects, because
        // HttpURLConnection rejects them once connected.
        connection.requestMethod = request.method.toString()

        for ((key, value) in request.headers) {
            connection.setRequestProperty(key, value)
        }
        // Nothing is written when the request has no body.
        request.body?.let {
            val body = it.contentBlock.invoke()
            connection.doOutput = true
            connection.outputStream.use { output ->
                BufferedWriter(OutputStreamWriter(output)).use { writer ->
                    writer.write(body)
                    writer.flush()
                }
            }
        }
    }

    /**
     * Creates the appropriate response, when it is available
     */
    fun <T> handleNetworkResponse(
        connection: HttpURLConnection,
        responseClass: Class<T>,
        responseListener: HttpResponseListener<T>,
        gson: Gson? = null,
        logger: Logger? = null
    ) {
        // Only 200 counts as success; other 2xx codes such as 201 or 204 are reported through
        // onFailure.
        if (connection.responseCode == HTTP_OK) {
            val statusCode = connection.responseCode
            val headers = getResponseHeaders(connection)
            val responseObj = parseNetworkResponse(connection, responseClass, gson, logger)
            // Return onSuccess to callback
            responseListener.onSuccess(HttpResponse(statusCode, headers, responseObj))
        } else {
            // Return onFailure to callback
            responseListener.onFailure(
                "Something went wrong. Received status code " +
                        connection.responseCode +
                        " instead of " +
                        HTTP_OK +
                        ".",
                connection.responseCode
            )
        }
    }
}
