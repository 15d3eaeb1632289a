package com.linkedin.audiencenetwork.core

import javax.inject.Qualifier

/**
 * Tells apart the plain values the SDK is set up with, such as "CLIENT_API_KEY" or "LAN_SDK_VERSION".
 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class SdkProperty(val value: String)
