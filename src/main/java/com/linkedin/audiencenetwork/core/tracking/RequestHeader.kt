/*
 * Serializable request header whose pageKey defaults to UNKNOWN when not given.
 */
package com.linkedin.audiencenetwork.core.tracking

import kotlinx.serialization.Serializable

@Serializable
internal data class RequestHeader(val pageKey: String = "UNKNOWN")
