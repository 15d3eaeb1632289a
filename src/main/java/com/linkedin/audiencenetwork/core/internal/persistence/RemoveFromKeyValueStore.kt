package com.linkedin.audiencenetwork.core.internal.persistence

/**
 * Removes a value associated with a key from the specified storage of the key value store.
 *
 * @param storage The storage to remove the key from.
 * @param key The key to remove.
 * @return true if the key was removed, false otherwise.
 */
internal suspend fun KeyValueStoreImpl.removeFromKeyValueStore(storage: DataStorageType, key: String): Boolean {
    // Only the named storage is touched; no directory entry is removed here. Adding a
    // DataStorageType constant requires a branch.
    return when (storage) {
        DataStorageType.SHARED_PREFERENCES -> sharedPreferencesStorage.remove(key)
        DataStorageType.FILE -> fileStorage.remove(key)
    }
}
