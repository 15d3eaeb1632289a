package com.linkedin.audiencenetwork.core.data

/**
 * A data class of the SDK that can be stored, cached and sent as JSON.
 */
interface DataModel
