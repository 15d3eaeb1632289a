/*
 * Holds a mutable HTTP request description and renders it as a curl command string.
 */
package com.linkedin.audiencenetwork.core.networking

class HttpRequest(val url: String) {
    enum class Method {
        GET, POST, PUT, DELETE, HEAD
    }

    var shouldRetryRequest = false
    var body: HttpRequestBody? = null
    /**
     * Requests default to POST unless the caller sets another method.
     */
    var method = Method.POST
    var headers = mutableMapOf<String, String>()
    var tag: String? = null

    /**
     * For a GET with header A: b this gives curl -X GET 'url' -H 'A: b', plus a trailing space
     * when a body is set but prints as empty.
     */
    override fun toString(): String {
        val cURL = StringBuilder()

        cURL.append("curl")
        cURL.append(" -X ${method.name}")
        cURL.append(" '$url'")

        for (header in headers) {
            cURL.append(" -H '${header.key}: ${header.value}'")
        }

        if (body != null) {
            cURL.append(" $body")
        }

        return cURL.toString()
    }
}
