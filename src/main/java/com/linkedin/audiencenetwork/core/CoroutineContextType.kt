package com.linkedin.audiencenetwork.core

import javax.inject.Qualifier

/**
 * Tells apart the injected coroutine contexts: "DEFAULT_COROUTINE_CONTEXT", "IO_COROUTINE_CONTEXT" or
 * "MAIN_COROUTINE_CONTEXT".
 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class CoroutineContextType(val value: String)
