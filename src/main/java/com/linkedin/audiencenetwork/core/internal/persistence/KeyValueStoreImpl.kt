package com.linkedin.audiencenetwork.core.internal.persistence

import android.content.Context
import com.google.gson.Gson
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.data.DataModel
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.persistence.KeyValueStore
import java.io.InputStream
import kotlin.coroutines.CoroutineContext
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Wrapper class over [DirectorySharedPreferences], [SharedPreferencesStorage], and [FileStorage] classes.
 * Get and put based on size of data objects, and maintain entries into [DirectorySharedPreferences]
 * that determine where a value should be read/written
 */
internal class KeyValueStoreImpl(
    appContext: Context,
    moduleName: String,
    @ModuleType("CORE_MODULE") private val logger: Logger,
    @CoroutineContextType("IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext,
    liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
    private val mutex: Mutex,
    gson: Gson,
) : KeyValueStore {
    internal val fileStorage = FileStorage(appContext, moduleName, logger, ioCoroutineContext, liUncaughtExceptionHandler)

    internal val sharedPreferencesStorage = SharedPreferencesStorage(
        appContext,
        moduleName,
        logger,
        ioCoroutineContext,
        liUncaughtExceptionHandler,
        gson,
    )
    private val directorySharedPreferences = DirectorySharedPreferences(appContext, ioCoroutineContext)

    init {
        // Use the CoroutineScope with ioCoroutineContext so that this function won't block calling thread.
        val coroutineScope = CoroutineScope(ioCoroutineContext)
        // The launch returns at once, so construction does not wait for the file storage. Until
        // initializeAll finishes, the mutex stays held, and any other holder of the same mutex
        // waits behind it.
        coroutineScope.launch {
            // Initializes the file storage so it is ready to accept data on the first try
            mutex.withLock {
                initializeStores()
            }
        }
    }

    private suspend fun initializeStores() = withContext(ioCoroutineContext) {
        fileStorage.initializeAll()
    }

    /**
     * Get string value from [SharedPreferencesStorage].
     */
    override suspend fun getString(key: String): String? = withContext(ioCoroutineContext) {
        // The directory alone decides where a key lives. A value present in a storage without a
        // directory entry reads as null.
        val storageType = getStorageInformation(key) ?: return@withContext null

        when (storageType) {
            // Strings are only ever written to shared preferences, so a FILE entry yields null
            // instead of being read from the file.
            DataStorageType.SHARED_PREFERENCES ->
                getFromSharedPreferencesStorage(key, String::class)

            else -> null
        }
    }

    override suspend fun <T : DataModel> getDataModel(
        key: String,
        modelClass: KClass<T>,
    ): T? = withContext(ioCoroutineContext) {
        val storageType = getStorageInformation(key) ?: return@withContext null

        when (storageType) {
            DataStorageType.SHARED_PREFERENCES ->
                sharedPreferencesStorage.getDataModel(key, modelClass)

            else -> null
        }
    }

    override suspend fun getInputStream(key: String): InputStream? = withContext(ioCoroutineContext) {
        val storageType = getStorageInformation(key) ?: return@withContext null

        when (storageType) {
            // Streams can sit in either storage because put(key, stream) routes them by size.
            DataStorageType.SHARED_PREFERENCES ->
                getFromSharedPreferencesStorage(key, InputStream::class)

            // Only JSON objects, byte arrays and streams are ever routed to FILE, so only their
            // getters read from file storage.
            DataStorageType.FILE ->
                fileStorage.get(key, InputStream::class)
        }
    }

    /**
     * Get JSON object value from [SharedPreferencesStorage] or [FileStorage].
     */
    override suspend fun getJSONObject(key: String): JSONObject? = withContext(ioCoroutineContext) {
        val storageType = getStorageInformation(key) ?: return@withContext null

        when (storageType) {
            DataStorageType.SHARED_PREFERENCES ->
                getFromSharedPreferencesStorage(key, JSONObject::class)

            DataStorageType.FILE ->
                fileStorage.get(key, JSONObject::class)
        }
    }

    /**
     * Get int value from [SharedPreferencesStorage].
     */
    override suspend fun getInt(key: String): Int? = withContext(ioCoroutineContext) {
        val storageType = getStorageInformation(key) ?: return@withContext null

        when (storageType) {
            DataStorageType.SHARED_PREFERENCES ->
                getFromSharedPreferencesStorage(key, Int::class)

            else -> null
        }
    }

    /**
     * Get boolean value from [SharedPreferencesStorage].
     */
    override suspend fun getBoolean(key: String): Boolean = withContext(ioCoroutineContext) {
        val storageType = getStorageInformation(key) ?: return@withContext false

        when (storageType) {
            DataStorageType.SHARED_PREFERENCES ->
                getFromSharedPreferencesStorage(key, Boolean::class) ?: false

            else -> false
        }
    }

    override suspend fun getLong(key: String): Long? = withContext(ioCoroutineContext) {
        val storageType = getStorageInformation(key) ?: return@withContext null

        when (storageType) {
            DataStorageType.SHARED_PREFERENCES ->
                getFromSharedPreferencesStorage(key, Long::class)

            else -> null
        }
    }

    /**
     * Get float value from [SharedPreferencesStorage].
     */
    override suspend fun getFloat(key: String): Float? = withContext(ioCoroutineContext) {
        val storageType = getStorageInformation(key) ?: return@withContext null

        when (storageType) {
            DataStorageType.SHARED_PREFERENCES ->
                getFromSharedPreferencesStorage(key, Float::class)

            else -> null
        }
    }

    override suspend fun <T : Any> getSet(
        key: String,
        elementClass: KClass<T>,
    ): Set<T>? = withContext(ioCoroutineContext) {
        val storageType = getStorageInformation(key) ?: return@withContext null

        when (storageType) {
            DataStorageType.SHARED_PREFERENCES ->
                getSetFromSharedPreferencesStorage(key, elementClass)

            else -> null
        }
    }

    /**
     * Gets byte array from type-matching storage and returns if present, or null if data is missing for key, or it's of
     * the wrong type
     */
    override suspend fun getByteArray(key: String): ByteArray? = withContext(ioCoroutineContext) {
        val storageType = getStorageInformation(key) ?: return@withContext null

        when (storageType) {
            DataStorageType.SHARED_PREFERENCES ->
                getFromSharedPreferencesStorage(key, ByteArray::class)

            DataStorageType.FILE ->
                fileStorage.get(key, ByteArray::class)
        }
    }

    /**
     * Stores string in [SharedPreferencesStorage].
     */
    override suspend fun put(key: String, value: String) = withContext(ioCoroutineContext) {
        // Strings go to shared preferences regardless of length.
        putInSharedPreferencesStorage(key, value)
    }

    /**
     * Stores JSONObject in [SharedPreferencesStorage] or [FileStorage] based on
     * size of the data.
     */
    override suspend fun put(key: String, data: JSONObject) = withContext(ioCoroutineContext) {
        // JSON size is measured on its string form, the same text that is stored.
        if (dataIsLarge(data).not()) {
            putInSharedPreferencesStorage(key, data)
        } else {
            // Large data is stored in a file
            putInFile(key, data)
        }
    }

    /**
     * Puts byte array in [SharedPreferencesStorage] or [FileStorage] based on
     * size of byte array.
     */
    override suspend fun put(key: String, data: ByteArray) = withContext(ioCoroutineContext) {
        // Byte arrays below 2 MiB go to shared preferences, and 2 MiB or more go to a file.
        if (dataIsLarge(data)) {
            putInFile(key, data)
        } else {
            putInSharedPreferencesStorage(key, data)
        }
    }

    override suspend fun put(key: String, stream: InputStream) = withContext(ioCoroutineContext) {
        // Buffer the stream first, since measuring its size consumes and closes it
        val bytes = stream.use { it.readBytes() }
        // The threshold is applied to the buffered bytes, and a fresh stream over them is handed
        // to the chosen storage.
        if (dataIsLarge(bytes).not()) {
            putInSharedPreferencesStorage(key, bytes.inputStream())
        } else {
            // Large data is stored in a file
            putInFile(key, bytes.inputStream())
        }
    }

    /**
     * Stores DataModel in [SharedPreferencesStorage].
     */
    override suspend fun put(key: String, model: DataModel) = withContext(ioCoroutineContext) {
        // Data models go to shared preferences regardless of size.
        putInSharedPreferencesStorage(key, model)
    }

    override suspend fun put(key: String, value: Boolean) = withContext(ioCoroutineContext) {
        putInSharedPreferencesStorage(key, value)
    }

    override suspend fun put(key: String, value: Int) = withContext(ioCoroutineContext) {
        putInSharedPreferencesStorage(key, value)
    }

    override suspend fun put(key: String, value: Long) = withContext(ioCoroutineContext) {
        putInSharedPreferencesStorage(key, value)
    }

    override suspend fun put(key: String, value: Float) = withContext(ioCoroutineContext) {
        putInSharedPreferencesStorage(key, value)
    }

    override suspend fun <T : Any> put(
        key: String,
        value: Set<T>,
        elementClass: KClass<T>,
    ) = withContext(ioCoroutineContext) {
        putSetInSharedPreferencesStorage(key, value, elementClass)
    }

    /**
     * Remove entry associated with key in [DirectorySharedPreferences] and its storage.
     */
    override suspend fun remove(key: String) = withContext(ioCoroutineContext) {
        val storageType = getStorageInformation(key) ?: return@withContext false

        if (!directorySharedPreferences.containsInDirectory(key)) {
            return@withContext false
        }

        // The directory entry goes first. If deleting the stored data then fails, the key already
        // reads as absent and this returns false.
        if (directorySharedPreferences.removeFromDirectory(key)) {
            remove(key, storageType)
        } else {
            false
        }
    }

    /**
     * Checks if [DirectorySharedPreferences] contains the key, then
     * checks [sharedPreferencesStorage] or [fileStorage] for the key
     */
    override suspend fun contains(key: String): Boolean = withContext(ioCoroutineContext) {
        // A key with no directory entry reports false without touching either storage. Otherwise
        // the storage is asked, so data wiped by clear reports false even though its directory
        // entry remains.
        val storageType = getStorageInformation(key) ?: return@withContext false

        when (storageType) {
            DataStorageType.SHARED_PREFERENCES -> {
                sharedPreferencesStorage.contains(key)
            }

            DataStorageType.FILE -> {
                fileStorage.contains(key)
            }
        }
    }

    override suspend fun clear() = withContext(ioCoroutineContext) {
        // The && short-circuits, so file storage is cleared only when clearing shared preferences
        // succeeded. The combined result is the return value.
        sharedPreferencesStorage.clearAll() && fileStorage.clearAll()

        // Entries in [DirectorySharedPreferences] are not removed here; they are only removed one-by-one.
    }

    /**
     * Stores data in [SharedPreferencesStorage].
     */
    private suspend fun <T : Any> putInSharedPreferencesStorage(key: String, value: T) = withContext(ioCoroutineContext) {
        //  Remove data from other storages if storage type changes for data associated with key
        remove(key)

        // The earlier remove(key) means a key never lives in two storages. If this write fails,
        // the old value is already gone and the put returns false.
        if (sharedPreferencesStorage.put(key, value)) {
            storeInDirectory(key, DataStorageType.SHARED_PREFERENCES)
        } else {
            false
        }
    }

    private suspend fun <T : Any> putSetInSharedPreferencesStorage(key: String, value: Set<T>, elementClass: KClass<T>) = withContext(ioCoroutineContext) {
        //  Remove data from other storages if storage type changes for data associated with key
        remove(key)

        // Sets follow the same sequence as single values, so a failed putSet also leaves the key
        // without its earlier value.
        if (sharedPreferencesStorage.putSet(key, value, elementClass)) {
            storeInDirectory(key, DataStorageType.SHARED_PREFERENCES)
        } else {
            false
        }
    }

    /**
     * Stores data in [FileStorage].
     */
    private suspend fun <T : Any> putInFile(key: String, data: T) = withContext(ioCoroutineContext) {
        //  Remove data from other storages if storage type changes for data associated with key
        remove(key)

        // The directory is updated only after the file write succeeds, so a failed write never
        // points the directory at a missing file.
        if (fileStorage.put(key, data)) {
            storeInDirectory(key, DataStorageType.FILE)
        } else {
            false
        }
    }

    /**
     * Stores value in [DirectorySharedPreferences]
     */
    private suspend fun storeInDirectory(
        key: String,
        dataStorageType: DataStorageType,
    ) = withContext(ioCoroutineContext) {
        /**
         * Remove key-value pair from associated storage class if the update to
         * the directory fails, as we want to ensure a value can be read by
         * consulting the DirectorySharedPreferences correctly.
         *
         * The put then reports false, as the value was not kept.
         */
        if (directorySharedPreferences.storeInDirectory(key, dataStorageType)) {
            true
        } else {
            remove(key, dataStorageType)
            false
        }
    }

    /**
     * Returns null when the key has no directory entry. Every getter then returns null, and remove
     * and contains return false.
     */
    private suspend fun getStorageInformation(key: String): DataStorageType? = withContext(ioCoroutineContext) {
        return@withContext directorySharedPreferences.getFromDirectory(key)
    }

    private suspend fun <T : Any> getFromSharedPreferencesStorage(
        key: String,
        valueType: KClass<T>,
    ) = withContext(ioCoroutineContext) {
        return@withContext sharedPreferencesStorage.get(key, valueType)
    }

    private suspend fun <T : Any> getSetFromSharedPreferencesStorage(
        key: String,
        elementClass: KClass<T>,
    ) = withContext(ioCoroutineContext) {
        return@withContext sharedPreferencesStorage.getSet(key, elementClass)
    }

    /**
     * Remove key-value pair from associated storage class.
     * Returns true if remove succeeds.
     */
    private suspend fun remove(key: String, storage: DataStorageType) = withContext(ioCoroutineContext) {
        return@withContext removeFromKeyValueStore(storage, key)
    }

    /**
     * Returns true if the input data is 2 MB or larger, counted in whole megabytes. Large data
     * should be stored in [FileStorage] rather than [SharedPreferencesStorage].
     */
    private fun <T> dataIsLarge(data: T?): Boolean {
        // Any other type counts as 1 byte, which divides to 0, so it is never treated as large.
        val dataSize = when (data) {
            is JSONObject -> data.toString().toByteArray().size
            is ByteArray -> data.size
            is InputStream -> data.use { it.readBytes().size }
            else -> 1
        }

        // Integer division counts whole mebibytes, so the cutoff is 2,097,152 bytes. 2,097,151
        // bytes gives 1 and stays in shared preferences, while 2,097,152 gives 2 and goes to a
        // file.
        return dataSize / BytesInMb > 1
    }

    companion object {
        private const val BytesInMb = 1048576
    }
}
