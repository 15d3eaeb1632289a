/*
 * Lists the two backends where a key's value can be stored.
 */
package com.linkedin.audiencenetwork.core.internal.persistence

/**
 * Names are persisted and parsed back by valueOf, so renaming breaks stored entries.
 */
enum class DataStorageType {
    SHARED_PREFERENCES,

    FILE
}
