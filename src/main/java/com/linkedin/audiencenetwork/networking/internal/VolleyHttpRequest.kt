/*
 * Adapts a library HttpRequest into a Volley request whose parsed result is an HttpResponse<T>.
 * Volley builds the outgoing call from getBody, getBodyContentType and getHeaders, which all read
 * the wrapped request. It then calls parseNetworkResponse on its network thread to turn the raw
 * bytes into the type named by responseClass. The outcome reaches deliverResponse or deliverError,
 * which relaunch the listener callback on the IO coroutine context. VolleyRetryPolicy replaces
 * Volley's default retry policy only when the wrapped request asks for retries.
 */
package com.linkedin.audiencenetwork.networking.internal

import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.data.DataModel
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import com.linkedin.audiencenetwork.core.networking.HttpResponseListener
import com.linkedin.audiencenetwork.core.telemetry.TelemetryService
import java.io.ByteArrayInputStream
import java.nio.charset.Charset
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

/**
 * The method enum's ordinal is passed as Volley's integer method code, so its declaration order
 * has to line up with Volley's Request.Method constants.
 */
internal class VolleyHttpRequest<T>(
    private val request: HttpRequest,
    val listener: HttpResponseListener<T>,
    private val responseClass: Class<T>,
    private val liUncaughtExceptionHandler: LiUncaughtExceptionHandler?,
    private val logger: Logger?,
    private val gson: Gson,
    @CoroutineContextType("IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext,
    telemetryService: TelemetryService
) : Request<HttpResponse<T>>(
    request.method.ordinal,
    request.url,
// onErrorResponse() will be propagated in deliverError() below.
    {}
) {
    init {
        // Once the request opts in, both connection and server errors are handed to
        // VolleyRetryPolicy, whose status-code filter then decides whether to retry.
        if (request.shouldRetryRequest) {
            setRetryPolicy(VolleyRetryPolicy(telemetryService = telemetryService))
            setShouldRetryConnectionErrors(true)
            setShouldRetryServerErrors(true)
        }
    }

    /**
     * Get the body content in bytes.
     */
    override fun getBody(): ByteArray {
        // contentBlock is invoked afresh on every call and encoded with the platform default
        // charset. A missing body or block yields an empty array, never null.
        return request.body?.contentBlock?.invoke()?.toByteArray(Charset.defaultCharset())
            ?: ByteArray(0)
    }

    /**
     * Get the body content type.
     */
    override fun getBodyContentType(): String {
        // Falls back to Volley's own default content type when the body or its contentType is
        // null.
        return request.body?.contentType ?: super.getBodyContentType()
    }

    /**
     * Returns a list of extra HTTP headers to go with the request.
     */
    override fun getHeaders(): MutableMap<String, String> {
        // Returns the wrapped request's own header map rather than a copy.
        return request.headers
    }

    override fun parseNetworkResponse(response: NetworkResponse?): Response<HttpResponse<T>>? {
        // A non-null response becomes a success carrying the status, headers and cache entry. A
        // null response ends as a ParseError. Any exception thrown while parsing is reported as
        // non-fatal and also becomes a ParseError, so Volley routes it to deliverError.
        var result: Response<HttpResponse<T>>? = null
        try {
            if (response != null) {
                logger?.debug(TAG, { "parseNetworkResponse() called; response: ${response.data}" })
                val parsedResponse = parseNetworkResponse(response, responseClass)
                result = Response.success(
                    HttpResponse(
                        statusCode = response.statusCode,
                        headers = response.headers,
                        body = parsedResponse as T
                    ),
                    HttpHeaderParser.parseCacheHeaders(response)
                )
            }

            if (result == null) {
                result = Response.error<HttpResponse<T>>(ParseError(response))
            }
        } catch (e: Exception) {
            liUncaughtExceptionHandler?.reportNonFatalAndThrowInDebug(TAG, throwable = e)
            result = Response.error<HttpResponse<T>>(ParseError(e))
        }

        return result
    }

    override fun deliverResponse(response: HttpResponse<T>) {
        // Each delivery starts a new scope on the IO context, so onSuccess runs off Volley's
        // delivery thread and this method returns before the listener finishes.
        CoroutineScope(ioCoroutineContext).launch {
            listener.onSuccess(response)
        }
    }

    override fun deliverError(error: VolleyError?) {
        CoroutineScope(ioCoroutineContext).launch {
            // Errors with a network response use the two-argument onFailure. Errors without one
            // use the message-only form, and a null error triggers no callback. The message is the
            // error's full stack trace.
            var statusCode: Int? = null
            error?.let {
                statusCode = error.networkResponse?.statusCode
                val message = error.stackTraceToString()
                if (statusCode != null) {
                    listener.onFailure(message, statusCode!!)
                } else {
                    listener.onFailure(message)
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    @Throws(JSONException::class)
    private fun parseNetworkResponse(response: NetworkResponse, responseClass: Class<T>): T? {
        // Branch order decides the result. Because the String test uses isInstance, responseClass
        // Any also matches it and gets the decoded text. DataModel types go through Gson. Every
        // other type that is not a ByteArray gets a ByteArrayInputStream, and only ByteArray
        // receives the raw bytes.
        val parsedObject: T? = when {
            responseClass.isInstance(String()) -> {
                logger?.debug(TAG, { "Parsing response as String" })
                String(response.data, Charsets.UTF_8) as T
            }
            responseClass.isInstance(JSONObject()) -> {
                logger?.debug(TAG, { "Parsing response as JSONObject" })
                val jsonString = String(response.data, Charsets.UTF_8)
                // An empty body yields a null body inside a successful HttpResponse instead of a
                // JSONException.
                if (jsonString.isNotEmpty()) {
                    JSONObject(jsonString) as T
                } else {
                    null
                }
            }
            DataModel::class.java.isAssignableFrom(responseClass) -> {
                logger?.debug(TAG, { "Parsing response as ${responseClass.simpleName}} data model" })
                gson.fromJson(String(response.data, Charsets.UTF_8), responseClass)
            }
            !ByteArray::class.java.isAssignableFrom(responseClass) -> {
                logger?.debug(TAG, { "Parsing response as ByteArrayInputStream" })
                ByteArrayInputStream(response.data) as T
            }
            else -> {
                logger?.debug(TAG, { "Parsing response as ByteArray" })
                response.data as T?
            }
        }

        return parsedObject
    }

    companion object {
        private const val TAG = "VolleyHttpRequest"
    }
}
