package com.linkedin.audiencenetwork.core.internal.persistence

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.google.gson.Gson
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.data.DataModel
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger
import java.io.InputStream
import kotlin.coroutines.CoroutineContext
import kotlin.reflect.KClass
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

/**
 * Class for managing key-based storage of data in the form
 * of its native data types (e.g. strings, booleans, etc.) and any {@link DataModel} class.
 *
 * Note: all operations are performed on the IO coroutine context.
 */
@SuppressLint("ApplySharedPref")
internal class SharedPreferencesStorage(
    private val appContext: Context,
    moduleName: String,
    @ModuleType("CORE_MODULE") private val logger: Logger,
    @CoroutineContextType("IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext,
    private val liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
    private val gson: Gson
) {

    /**
     * The file name is derived from moduleName. Instances built with the same moduleName share one
     * file, and clearAll wipes it for all of them.
     */
    private val linkedinAudienceNetworkKeyValueStoreSharedPreferences =
        "linkedinAudienceNetworkKeyValueStoreSharedPreferencesFor$moduleName"

    /**
     * Lazily construct {@link SharedPreferences}.
     */
    private val sharedPreferencesLazy by lazy {
        appContext.getSharedPreferences(linkedinAudienceNetworkKeyValueStoreSharedPreferences, Context.MODE_PRIVATE)
    }
    private val sharedPreferences: SharedPreferences
        get() = sharedPreferencesLazy

    /**
     * Clears all stored data and returns a boolean indicating whether the change was committed.
     */
    suspend fun clearAll(): Boolean {
        // commit() writes synchronously, so it runs on the IO context and its result reports
        // whether the write reached disk.
        return withContext(ioCoroutineContext) {
            sharedPreferences.edit().clear().commit()
        }
    }

    /**
     * Returns a boolean indicating whether the key exists in storage.
     */
    suspend fun contains(key: String): Boolean {
        return withContext(ioCoroutineContext) {
            sharedPreferences.contains(key)
        }
    }

    /**
     * Returns the object of type T if it exists, null otherwise.
     */
    suspend fun <T : Any> get(key: String, valueType: KClass<T>): T? {
        return withContext(ioCoroutineContext) {
            // put stores every scalar as a string, so each branch reads with getString and parses.
            // A key written by putSet makes getString throw ClassCastException. A value that fails
            // to parse, such as "12x" read as Int, yields null.
            when {
                valueType == String::class -> sharedPreferences.getString(key, null)
                // lowercase() lets "TRUE" or "True" parse, because toBooleanStrictOrNull accepts
                // only the exact "true" or "false".
                valueType == Boolean::class -> sharedPreferences.getString(
                    key,
                    null
                )?.lowercase()?.toBooleanStrictOrNull()
                valueType == Int::class -> sharedPreferences.getString(
                    key,
                    null
                )?.toIntOrNull()
                valueType == Long::class -> sharedPreferences.getString(
                    key,
                    null
                )?.toLongOrNull()
                valueType == Float::class -> sharedPreferences.getString(
                    key,
                    null
                )?.toFloatOrNull()
                valueType == JSONObject::class -> try {
                    sharedPreferences.getString(key, null)?.let {
                        JSONObject(it)
                    }
                } catch (e: JSONException) {
                    logger.warn(
                        "SharedPreferencesStorage",
                        { "Error parsing JSONObject: ${sharedPreferences.getString(key, null)}" },
                        e
                    )
                    null
                }
                valueType == ByteArray::class -> sharedPreferences.getString(
                    key,
                    null
                )?.let {
                    // DEFAULT matches the encoding in put. Input that is not Base64 makes decode
                    // throw IllegalArgumentException instead of returning null.
                    Base64.decode(it, Base64.DEFAULT)
                }
                valueType == InputStream::class -> sharedPreferences.getString(
                    key,
                    null
                )?.byteInputStream()
                else -> {
                    logger.warn(
                        "SharedPreferencesStorage",
                        { "Can't retrieve value for key: $key (with valueType: $valueType) as no matching type exists" }
                    )
                    null
                }
            } as T?
        }
    }

    /**
     * Returns the {@link DataModel} of type T if it exists, null otherwise.
     */
    suspend fun <T : DataModel> getDataModel(key: String, valueType: KClass<T>): T? {
        return withContext(ioCoroutineContext) {
            sharedPreferences.getString(key, null)?.let {
                // The Gson result is returned without a type check. Malformed JSON makes fromJson
                // throw instead of returning null.
                gson.fromJson(it, valueType.java)
            }
        }
    }

    /**
     * Returns the Set of unique elements of type T if it exists, null otherwise.
     */
    suspend fun <T : Any> getSet(key: String, elementClass: KClass<T>): Set<T>? {
        return withContext(ioCoroutineContext) {
            when {
                elementClass == String::class -> sharedPreferences.getStringSet(
                    key,
                    null
                )
                else -> {
                    logger.warn(
                        "SharedPreferencesStorage",
                        { "Can't retrieve value for key: $key as no matching type exists" }
                    )
                    null
                }
            } as Set<T>?
        }
    }

    /**
     * Returns a boolean indicating whether the key / value pair was
     * successfully stored.
     */
    suspend fun <T> put(
        key: String,
        value: T
    ): Boolean {
        return withContext(ioCoroutineContext) {
            val committed = when (value) {
                is String -> {
                    sharedPreferences.edit().putString(key, value).commit()
                }
                is Boolean -> {
                    sharedPreferences.edit().putString(key, value.toString()).commit()
                }
                is Int -> {
                    sharedPreferences.edit().putString(key, value.toString()).commit()
                }
                is Long -> {
                    sharedPreferences.edit().putString(key, value.toString()).commit()
                }
                is Float -> {
                    sharedPreferences.edit().putString(key, value.toString()).commit()
                }
                is JSONObject -> {
                    sharedPreferences.edit().putString(key, value.toString()).commit()
                }
                is ByteArray -> {
                    // DEFAULT inserts line breaks into the output, and decoding with the same flag
                    // in get accepts them.
                    val base64Value = Base64.encodeToString(value, Base64.DEFAULT)
                    sharedPreferences.edit().putString(key, base64Value).commit()
                }
                is InputStream -> {
                    // reset() rewinds only to a mark the caller set. A stream that cannot be
                    // marked is read from where it stands.
                    withContext(ioCoroutineContext) {
                        // Reset the input stream to its marked position before reading it.
                        if (value.markSupported()) value.reset()
                    }
                    // use() closes the caller's stream after reading. The bytes are decoded as
                    // UTF-8 text, so binary content should go through the ByteArray branch
                    // instead.
                    val stringValue = value.bufferedReader().use { it.readText() }

                    sharedPreferences.edit().putString(key, stringValue).commit()
                }
                is DataModel -> {
                    sharedPreferences.edit().putString(key, gson.toJson(value)).commit()
                }
                is Collection<*> -> {
                    sharedPreferences.edit().putString(key, gson.toJson(value)).commit()
                }
                else -> {
                    logger.debug(
                        "SharedPreferencesStorage",
                        { "Can't store value: $value (for key: $key) as no matching type exists" }
                    )
                    return@withContext false
                }
            }

            // Every handled type reaches this line and returns whether its commit succeeded. An
            // unmatched type returns false.
            return@withContext committed
        }
    }

    /**
     * Returns a boolean indicating whether the Set of elements of type T was
     * successfully stored.
     */
    suspend fun <T : Any> putSet(key: String, value: Set<T>, elementClass: KClass<T>): Boolean {
        return withContext(ioCoroutineContext) {
            val committed = when (elementClass) {
                String::class -> {
                    sharedPreferences.edit().putStringSet(
                        key,
                        value.map { element -> element.toString() }.toSet()
                    ).commit()
                }
                else -> {
                    logger.debug(
                        "SharedPreferencesStorage",
                        { "Can't store value: $value as no matching type exists" }
                    )
                    return@withContext false
                }
            }

            return@withContext committed
        }
    }

    /**
     * Returns a boolean indicating whether the key is no longer in storage.
     */
    suspend fun remove(key: String): Boolean {
        return withContext(ioCoroutineContext) {
            if (sharedPreferences.contains(key)) {
                sharedPreferences.edit().remove(key).commit()
            } else {
                // A key that is already absent counts as removed, and no commit is made.
                true
            }
        }
    }
}
