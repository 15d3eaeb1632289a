package com.linkedin.audiencenetwork.core.networking

/**
 * What an [HttpInterceptor] decided about a request.
 *
 * @property shouldProceed  false stops the request
 * @property errorMessage   why the request was stopped
 */
data class HttpInterceptResult(
    val shouldProceed: Boolean,
    val errorMessage: String?
)
