/*
 * Hooks into request handling: shouldIntercept gates a request, and the intercept overloads
 * receive the request or the response.
 */
package com.linkedin.audiencenetwork.core.networking

interface HttpInterceptor {
    fun shouldIntercept(httpRequest: HttpRequest): Boolean
    fun <T> intercept(response: HttpResponse<T>?)
    fun intercept(httpRequest: HttpRequest): HttpInterceptResult?
}
