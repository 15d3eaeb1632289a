/*
 * Serializable mobile header whose only field, osName, defaults to Android.
 */
package com.linkedin.audiencenetwork.core.tracking

import kotlinx.serialization.Serializable

@Serializable
internal data class MobileHeader(val osName: String = "Android")
