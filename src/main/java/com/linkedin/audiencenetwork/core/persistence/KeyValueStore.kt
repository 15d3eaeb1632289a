package com.linkedin.audiencenetwork.core.persistence

import com.linkedin.audiencenetwork.core.data.DataModel
import java.io.InputStream
import kotlin.reflect.KClass
import org.json.JSONObject

/**
 * All operations are suspend functions, so callers need a coroutine, and every one acts on storage
 * that is not encrypted. Write, remove and clear failures are reported by a false return value.
 * getBoolean cannot tell a missing key from one set to false, so call contains first when that
 * difference matters. The other getters return null for a missing key, so a null result means the
 * value is absent. getSet and getDataModel take a KClass because Kotlin generics are erased at run
 * time. The element or model type cannot be recovered from the type parameter alone, so it is
 * passed in explicitly to rebuild the stored values. The same applies to the set overload of put.
 * getByteArray loads the whole value into a single array. getInputStream reads it as a stream and
 * avoids that copy, which matters for large values. Likewise, put with an InputStream avoids first
 * collecting the data into an array.
 */
interface KeyValueStore {
    /**
     * Reads the boolean value associated with the given key from persistent unencrypted storage. The value returned may be false either if the value does not exist in the store, or if it has been set to false.
     */
    suspend fun getBoolean(key: String): Boolean

    /**
     * Reads the float value associated with the given key from persistent unencrypted storage. Returns null if the value does not exist in the store.
     */
    suspend fun getFloat(key: String): Float?

    /**
     * Reads the integer value associated with the given key from persistent unencrypted storage. Returns null if the value does not exist in the store.
     */
    suspend fun getInt(key: String): Int?

    /**
     * Reads the long value associated with the given key from persistent unencrypted storage. Returns null if the value does not exist in the store.
     */
    suspend fun getLong(key: String): Long?

    /**
     * Reads the string value associated with the given key from persistent unencrypted storage. Returns null if the value does not exist in the store.
     */
    suspend fun getString(key: String): String?

    /**
     * Reads the serializable set value associated with the given key from persistent unencrypted storage. Returns null if the value does not exist in the store.
     */
    suspend fun <T : Any> getSet(key: String, elementClass: KClass<T>): Set<T>?

    /**
     * Reads the serializable object associated with the given key from persistent unencrypted storage. Returns null if the value does not exist in the store.
     */
    suspend fun <T : DataModel> getDataModel(key: String, modelClass: KClass<T>): T?

    /**
     * Reads the byte array associated with the given key from persistent unencrypted storage. Returns null if the value does not exist in the store.
     * Note: This can create a large allocation and should be used very carefully. Prefer the use of getInputStream() to avoid a copy of the data being read.
     */
    suspend fun getByteArray(key: String): ByteArray?

    /**
     * Get the read-only stream for the given key from persistent unencrypted storage. Returns null if the value does not exist in the store.
     */
    suspend fun getInputStream(key: String): InputStream?

    /**
     * Read the Json object associated with the given key from persistent unencrypted storage. Returns null if the value does not exist in the store.
     */
    suspend fun getJSONObject(key: String): JSONObject?

    /**
     * Writes the given boolean value to the persistent unencrypted storage and associates it with the given key. The key will be created if it does not exist. Returns false if the operation fails.
     */
    suspend fun put(key: String, value: Boolean): Boolean

    /**
     * Writes the given float value to the persistent unencrypted storage and associates it with the given key. The key will be created if it does not exist. Returns false if the operation fails.
     */
    suspend fun put(key: String, value: Float): Boolean

    /**
     * Writes the given integer value to the persistent unencrypted storage and associates it with the given key. The key will be created if it does not exist. Returns false if the operation fails.
     */
    suspend fun put(key: String, value: Int): Boolean

    /**
     * Writes the given long value to the persistent unencrypted storage and associates it with the given key. The key will be created if it does not exist. Returns false if the operation fails.
     */
    suspend fun put(key: String, value: Long): Boolean

    /**
     * Writes the given string value to the persistent unencrypted storage and associates it with the given key. The key will be created if it does not exist. Returns false if the operation fails.
     */
    suspend fun put(key: String, value: String): Boolean

    /**
     * Writes the given serializable set object to the persistent unencrypted storage and associates it with the given key. The key will be created if it does not exist. Returns false if the operation fails.
     */
    suspend fun <T : Any> put(key: String, value: Set<T>, elementClass: KClass<T>): Boolean

    /**
     * Writes the given serializable object to the persistent unencrypted storage and associates it with the given key. The key will be created if it does not exist. Returns false if the operation fails.
     */
    suspend fun put(key: String, model: DataModel): Boolean

    /**
     * Writes the given byte array to the persistent unencrypted storage and associates it with the given key. The key will be created if it does not exist. Returns false if the operation fails.
     */
    suspend fun put(key: String, data: ByteArray): Boolean

    /**
     * Write the given stream to the persistent unencrypted storage and associates it with the given key. The key will be created if it does not exist. Returns false if the operation fails.
     */
    suspend fun put(key: String, stream: InputStream): Boolean

    /**
     * Write the Json object to the persistent unencrypted storage and associates it with the given key. The key will be created if it does not exist. Returns false if the operation fails.
     */
    suspend fun put(key: String, data: JSONObject): Boolean

    /**
     * Check whether the given key exists in the persistent unencrypted storage.
     */
    suspend fun contains(key: String): Boolean

    /**
     * Removes the given key and its associated data from the persistent unencrypted storage. Returns false if the operation fails.
     */
    suspend fun remove(key: String): Boolean

    /**
     * Removes all keys and their associated data from the persistent unencrypted storage. Returns false if the operation fails.
     */
    suspend fun clear(): Boolean
}
