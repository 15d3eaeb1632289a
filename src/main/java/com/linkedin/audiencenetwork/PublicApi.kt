package com.linkedin.audiencenetwork

/**
 * Marks a declaration that integrators of the SDK call.
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY)
annotation class PublicApi
