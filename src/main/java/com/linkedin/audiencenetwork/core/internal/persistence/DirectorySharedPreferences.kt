package com.linkedin.audiencenetwork.core.internal.persistence

import android.content.Context
import android.content.SharedPreferences
import com.linkedin.audiencenetwork.core.CoroutineContextType
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext

/**
 * Shared preferences used as a directory.
 * Stores key-value pairs of the keys and their respective [DataStorageType].
 */
class DirectorySharedPreferences(
    private val appContext: Context,
    @CoroutineContextType("IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext
) {
    /**
     * Entries persist under this file name, so changing it makes every existing entry unreachable.
     */
    private val sharedPreferences: SharedPreferences =
        appContext.getSharedPreferences("linkedinAudienceNetworkDirectorySharedPreferences", Context.MODE_PRIVATE)

    /**
     * Returns the directory's shared preferences.
     */
    suspend fun getDirectorySharedPreferences(): SharedPreferences {
        return withContext(ioCoroutineContext) {
            sharedPreferences
        }
    }

    /**
     * Contains for the directory shared preferences.
     */
    suspend fun containsInDirectory(key: String): Boolean {
        return withContext(ioCoroutineContext) {
            sharedPreferences.contains(key)
        }
    }
    /**
     * Get from the directory shared preferences.
     */
    suspend fun getFromDirectory(key: String): DataStorageType? {
        return withContext(ioCoroutineContext) {
            if (containsInDirectory(key)) {
                // valueOf throws IllegalArgumentException if the stored label no longer matches a
                // DataStorageType constant name.
                sharedPreferences.getString(key, null)?.let { dataStorageTypeLabel ->
                    DataStorageType.valueOf(dataStorageTypeLabel)
                }
            } else {
                // An absent key yields null rather than a default storage type.
                null
            }
        }
    }

    /**
     * Store to the directory shared preferences.
     */
    suspend fun storeInDirectory(key: String, store: DataStorageType): Boolean {
        return withContext(ioCoroutineContext) {
            // The enum is stored by name, which getFromDirectory reads back with valueOf. commit
            // writes synchronously on the IO context and returns false if the write failed.
            sharedPreferences.edit().putString(key, store.toString()) // Enum -> String
                .commit()
        }
    }

    /**
     * Remove from the directory shared preferences.
     */
    suspend fun removeFromDirectory(key: String): Boolean {
        return withContext(ioCoroutineContext) {
            sharedPreferences.edit().remove(key)
                .commit()
        }
    }
}
