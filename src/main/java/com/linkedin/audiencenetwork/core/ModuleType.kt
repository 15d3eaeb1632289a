package com.linkedin.audiencenetwork.core

import javax.inject.Qualifier

/**
 * Tells apart the bindings of the SDK's modules, such as "CORE_MODULE".
 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class ModuleType(val value: String)
