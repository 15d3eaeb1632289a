/*
 * Builds HttpRequest objects for the SDK's HTTPS calls from a method, a route path and maps of
 * headers, query parameters and body parameters. Callers go through generate, which picks a GET or
 * POST builder. Both builders share generateHttpRequest for the URI, the standard headers and the
 * retry flag. A POST then adds a method-override header and a body from generateRequestBody,
 * unless a ready body is passed in. Several steps branch on the route path, so the token,
 * proxy-model and telemetry paths get fewer headers than other routes.
 */
package com.linkedin.audiencenetwork.core.internal.networking

import android.net.Uri
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.internal.networking.Routes.APPLICATION_FORM_URL_ENCODED_CONTENT_TYPE
import com.linkedin.audiencenetwork.core.internal.networking.Routes.APPLICATION_JSON_CONTENT_TYPE
import com.linkedin.audiencenetwork.core.internal.networking.Routes.APPLICATION_TEXT_PLAIN_CONTENT_TYPE
import com.linkedin.audiencenetwork.core.internal.networking.Routes.AUTH_TOKEN_PATH
import com.linkedin.audiencenetwork.core.internal.networking.Routes.EVENTS_KEY
import com.linkedin.audiencenetwork.core.internal.networking.Routes.HTTPS_SCHEME
import com.linkedin.audiencenetwork.core.internal.networking.Routes.HTTP_METHOD_OVERRIDE_KEY
import com.linkedin.audiencenetwork.core.internal.networking.Routes.LAN_SDK_CLIENT_KEY
import com.linkedin.audiencenetwork.core.internal.networking.Routes.LAN_SDK_TELEMETRY_EVENTS_PATH
import com.linkedin.audiencenetwork.core.internal.networking.Routes.LINKEDIN_HOST
import com.linkedin.audiencenetwork.core.internal.networking.Routes.ODP_PROXY_GRAPH_MODELS_PATH
import com.linkedin.audiencenetwork.core.internal.networking.Routes.REQUEST_CONTENT_TYPE_KEY
import com.linkedin.audiencenetwork.core.internal.networking.Routes.RESPONSE_CONTENT_TYPE_KEY
import com.linkedin.audiencenetwork.core.internal.networking.Routes.RESTLI_PROTOCOL_VERSION_KEY
import com.linkedin.audiencenetwork.core.internal.networking.Routes.RESTLI_PROTOCOL_VERSION_VALUE
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no state: each builder creates a new HttpRequest from its arguments, the Routes constants
 * and the current Routes host.
 */
internal object HttpRequestGenerator {

    /**
     * Builds the shared request and only then sets the method, with no body. requestContentType
     * still reaches the Content-Type header on a GET for every route except the three special
     * paths.
     */
    private fun generateGetRequest(
        requestPath: String,
        headers: Map<String, String> = emptyMap(),
        requestContentType: String,
        responseContentType: String,
        queryParameters: Map<String, String>,
        authority: String?,
        shouldRetryRequest: Boolean
    ): HttpRequest {
        val httpRequest = generateHttpRequest(
            requestPath = requestPath,
            headers = headers,
            requestContentType = requestContentType,
            responseContentType = responseContentType,
            queryParameters = queryParameters,
            authority = authority,
            shouldRetryRequest = shouldRetryRequest
        )
        httpRequest.method = HttpRequest.Method.GET
        return httpRequest
    }

    /**
     * Assembles the URI and the common headers for both methods. Order matters here: the caller's
     * headers are copied last, so a caller key equal to Content-Type, Accept or the protocol
     * version key replaces the value set earlier.
     */
    private fun generateHttpRequest(
        requestPath: String,
        headers: Map<String, String> = emptyMap(),
        requestContentType: String,
        responseContentType: String,
        queryParameters: Map<String, String>,
        authority: String?,
        shouldRetryRequest: Boolean
    ): HttpRequest {

        // A null authority falls back to Routes.LINKEDIN_HOST, read at this moment, so a later
        // updateLinkedInHost call does not change requests already built. encodedPath takes
        // requestPath as already escaped, so the slash-led route constants go in unchanged.
        val uriBuilder = Uri.Builder()
            .scheme(HTTPS_SCHEME)
            .authority(authority ?: LINKEDIN_HOST)
            .encodedPath(requestPath)

        // Parameters are appended in the map's iteration order. An empty map leaves the URI
        // without a query string.
        queryParameters.entries.forEach { entry ->
            uriBuilder.appendQueryParameter(entry.key, entry.value)
        }

        // The URI keeps the escaping added by appendQueryParameter. For example, "a b" is sent as
        // "a%20b", and "a&b" as "a%26b", so a value never splits into more parameters.
        val uri = uriBuilder.build().toString()

        val httpRequest = HttpRequest(uri)

        // The token, proxy-model and telemetry paths get no Content-Type from this step. Every
        // other path gets requestContentType.
        when (requestPath) {
            AUTH_TOKEN_PATH, ODP_PROXY_GRAPH_MODELS_PATH, LAN_SDK_TELEMETRY_EVENTS_PATH -> {

                // do nothing
            }
            else -> {
                httpRequest.headers[REQUEST_CONTENT_TYPE_KEY] = requestContentType
            }
        }

        // Set on every request, whatever the path or method.
        httpRequest.headers[RESTLI_PROTOCOL_VERSION_KEY] = RESTLI_PROTOCOL_VERSION_VALUE

        // Only the proxy-model path skips Accept. For example, a token request gets Accept but no
        // Content-Type from this method.
        when (requestPath) {
            ODP_PROXY_GRAPH_MODELS_PATH -> {
                // no Accept header
            }
            else -> {
                httpRequest.headers[RESPONSE_CONTENT_TYPE_KEY] = responseContentType
            }
        }

        // Copied after the defaults, so the caller wins on a clash: passing Accept = text/plain
        // for a token request replaces the application/json set above.
        headers.entries.forEach { entry ->
            val key = entry.key
            val value = entry.value
            httpRequest.headers[key] = value
        }

        // The flag is only stored on the request; nothing in this builder acts on it.
        httpRequest.shouldRetryRequest = shouldRetryRequest

        return httpRequest
    }

    /**
     * Query parameters still go into the URL here, alongside whatever body is attached.
     */
    private fun generatePostRequest(
        requestPath: String,
        headers: Map<String, String> = emptyMap(),
        requestContentType: String,
        responseContentType: String,
        queryParameters: Map<String, String>,
        bodyParameters: Map<String, String>,
        httpRequestBody: HttpRequestBody? = null,
        liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
        authority: String?,
        shouldRetryRequest: Boolean
    ): HttpRequest {
        val httpRequest = generateHttpRequest(
            requestPath = requestPath,
            headers = headers,
            requestContentType = requestContentType,
            responseContentType = responseContentType,
            queryParameters = queryParameters,
            authority = authority,
            shouldRetryRequest = shouldRetryRequest
        )
        httpRequest.method = HttpRequest.Method.POST

        // Every route except the three special paths gets X-HTTP-Method-Override set to GET, so
        // those routes send GET-style input in a POST body. The three special paths go out as
        // plain POSTs.
        when (requestPath) {
            AUTH_TOKEN_PATH, ODP_PROXY_GRAPH_MODELS_PATH, LAN_SDK_TELEMETRY_EVENTS_PATH -> {

                // do nothing
            }
            else -> {
                httpRequest.headers[HTTP_METHOD_OVERRIDE_KEY] = "GET"
            }
        }
        // A caller-supplied body wins, and bodyParameters are then ignored. Only a null
        // httpRequestBody leads to a body built from bodyParameters and requestContentType.
        httpRequest.body = httpRequestBody ?: generateRequestBody(
            requestPath = requestPath,
            requestContentType = requestContentType,
            bodyParameters = bodyParameters,
            liUncaughtExceptionHandler = liUncaughtExceptionHandler
        )
        return httpRequest
    }
    /**
     * Chooses a serialization by content type, and by path for text/plain. Each branch hands
     * HttpRequestBody a lambda that produces the text, so the string is built, and any JSON parse
     * error thrown, when that lambda is run.
     */
    private fun generateRequestBody(
        requestPath: String,
        requestContentType: String,
        bodyParameters: Map<String, String>,
        liUncaughtExceptionHandler: LiUncaughtExceptionHandler
    ): HttpRequestBody {
        return when (requestContentType) {
            APPLICATION_FORM_URL_ENCODED_CONTENT_TYPE -> HttpRequestBody(
                contentType = requestContentType
            ) {
                // Joins key=value pairs with "&" and inserts keys and values as given; for example
                // {a=1, b=2} becomes a=1&b=2. An empty map yields an empty string.
                bodyParameters.entries.map { param: Map.Entry<String, String> ->
                    "${param.key}=${param.value}"
                }.joinToString("&")
            }
            APPLICATION_JSON_CONTENT_TYPE -> HttpRequestBody(
                contentType = requestContentType
            ) {
                val jsonObject = JSONObject()
                bodyParameters.entries.forEach {
                    val key = it.key
                    val value = it.value

                    // Two keys hold serialized JSON that is parsed so it nests instead of
                    // appearing as a quoted string: lanSdkClient becomes an object and events an
                    // array. A value that does not parse throws JSONException. Other values stay
                    // strings, so {n=5} yields {"n":"5"}.
                    when (key) {
                        LAN_SDK_CLIENT_KEY -> {
                            jsonObject.put(key, JSONObject(value))
                        }
                        EVENTS_KEY -> {
                            jsonObject.put(key, JSONArray(value))
                        }
                        else -> {
                            jsonObject.put(key, value)
                        }
                    }
                }
                jsonObject.toString()
            }
            APPLICATION_TEXT_PLAIN_CONTENT_TYPE -> {
                // text/plain bodies differ by route: the token path still sends a JSON object with
                // lanSdkClient nested, while other paths get key=value lines.
                when (requestPath) {
                    AUTH_TOKEN_PATH -> HttpRequestBody(
                        contentType = requestContentType
                    ) {
                        val jsonObject = JSONObject()
                        bodyParameters.entries.forEach {
                            val key = it.key
                            val value = it.value
                            when (key) {
                                LAN_SDK_CLIENT_KEY -> {
                                    jsonObject.put(key, JSONObject(value))
                                }
                                else -> {
                                    jsonObject.put(key, value)
                                }
                            }
                        }
                        jsonObject.toString()
                    }
                    else -> HttpRequestBody(
                        contentType = requestContentType
                    ) {
                        // One pair per line, with no trailing newline; for example {a=1, b=2}
                        // gives a=1 and b=2 separated by a newline.
                        bodyParameters.entries.joinToString("\n") {
                            "${it.key}=${it.value}"
                        }
                    }
                }
            }
            else -> {
                // An unknown content type is reported through the handler. If that call returns,
                // the body falls back to a flat JSON object labelled application/json, with every
                // value kept as a string.
                liUncaughtExceptionHandler.reportNonFatalAndThrowInDebug("HttpRequestGenerator", {
                    "Unsupported requestContentType: ${requestContentType} assuming application/json in production"
                })
                HttpRequestBody(
                    contentType = APPLICATION_JSON_CONTENT_TYPE
                ) {
                    JSONObject().run {
                        bodyParameters.entries.forEach {
                            put(it.key, it.value)
                        }
                        toString()
                    }
                }
            }
        }
    }

    /**
     * Entry point that dispatches by method. The defaults send and accept JSON, use the Routes
     * host and turn retry off. httpRequestBody and bodyParameters matter only for POST.
     */
    fun generate(
        httpMethod: HttpRequest.Method,
        requestPath: String,
        headers: Map<String, String> = emptyMap(),
        requestContentType: String = APPLICATION_JSON_CONTENT_TYPE,
        responseContentType: String = APPLICATION_JSON_CONTENT_TYPE,
        queryParameters: Map<String, String> = emptyMap(),
        bodyParameters: Map<String, String> = emptyMap(),
        httpRequestBody: HttpRequestBody? = null,
        liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
        authority: String? = null,
        shouldRetryRequest: Boolean = false
    ): HttpRequest {
        return when (httpMethod) {
            HttpRequest.Method.GET -> generateGetRequest(
                requestPath = requestPath,
                headers = headers,
                requestContentType = requestContentType,
                responseContentType = responseContentType,
                queryParameters = queryParameters,
                authority = authority,
                shouldRetryRequest = shouldRetryRequest
            )
            HttpRequest.Method.POST -> generatePostRequest(
                requestPath = requestPath,
                headers = headers,
                requestContentType = requestContentType,
                responseContentType = responseContentType,
                queryParameters = queryParameters,
                bodyParameters = bodyParameters,
                httpRequestBody = httpRequestBody,
                liUncaughtExceptionHandler = liUncaughtExceptionHandler,
                authority = authority,
                shouldRetryRequest = shouldRetryRequest
            )
            else -> {
                // Any method other than GET or POST is reported. If the report returns, the
                // request is built as a GET, so any body or bodyParameters passed in are dropped.
                liUncaughtExceptionHandler.reportNonFatalAndThrowInDebug("HttpRequestGenerator", {
                    "Unsupported HTTP method: $httpMethod, assuming GET in production"
                })
                generateGetRequest(
                    requestPath = requestPath,
                    headers = headers,
                    requestContentType = requestContentType,
                    responseContentType = responseContentType,
                    queryParameters = queryParameters,
                    authority = authority,
                    shouldRetryRequest = shouldRetryRequest
                )
            }
        }
    }
}
