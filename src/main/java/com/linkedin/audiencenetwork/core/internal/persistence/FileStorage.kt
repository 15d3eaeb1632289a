/*
 * Keeps key-value data as files in a directory named after the module, under the app's files
 * directory, and runs every file operation on the injected IO coroutine context. put first makes
 * sure that directory exists. It then writes a JSONObject to key.json, or a String, ByteArray or
 * InputStream to key.txt. get derives the same file name from the requested type and converts the
 * file's bytes back. remove and contains find a file by its name without the extension, so they
 * work whatever type was stored, and after clearAll drops the directory, the next put creates it
 * again.
 */
package com.linkedin.audiencenetwork.core.internal.persistence

import android.content.Context
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import kotlin.coroutines.CoroutineContext
import kotlin.reflect.KClass
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal class FileStorage(
    private val appContext: Context,
    private val moduleName: String,
    @ModuleType("CORE_MODULE") private val logger: Logger,
    @CoroutineContextType("IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext,
    private val liUncaughtExceptionHandler: LiUncaughtExceptionHandler
) {

    companion object {
        const val TAG = "FileStorage"
        const val JSON_FILE_EXTENSION = ".json"
        const val TEXT_FILE_EXTENSION = ".txt"
    }

    /**
     * Resolved once at construction; nothing is created on disk until initializeAll runs.
     */
    private val moduleDirectory = File(appContext.filesDir, moduleName)

    /**
     * A path that already exists counts as success; only a failed mkdirs is logged and returns
     * false.
     */
    suspend fun initializeAll(): Boolean {
        return withContext(ioCoroutineContext) {
            if (!moduleDirectory.exists()) {
                if (!moduleDirectory.mkdirs()) {
                    logger.error(TAG, { "Failed to initialize FileStorage" }, null)
                    false
                } else {
                    true
                }
            } else {
                true
            }
        }
    }

    suspend fun <T : Any> put(key: String, value: T): Boolean {
        return withContext(ioCoroutineContext) {
            // Calling initializeAll on every write lets put work again after clearAll has deleted
            // the directory.
            val isInitialized = initializeAll()
            if (!isInitialized) {
                logger.error(TAG, { "Cannot put data with key $key as storage is not initialized successfully." }, null)
                false
            } else {
                putInFile(key, value)
            }
        }
    }

    suspend fun <T : Any> get(key: String, valueType: KClass<T>): T? {
        return withContext(ioCoroutineContext) {
            // Append file extension
            val fileNameWithExt = when (valueType) {
                JSONObject::class -> "$key$JSON_FILE_EXTENSION"
                // These three share the .txt name, so a value written by put("cfg", "abc") to
                // cfg.txt can also be read by get("cfg", ByteArray::class) as its raw bytes.
                String::class, InputStream::class, ByteArray::class -> "$key$TEXT_FILE_EXTENSION"
                else -> key
            }
            val file = File(moduleDirectory, fileNameWithExt)
            // A missing file makes FileInputStream throw, so an absent key goes through the
            // exception handler and yields null instead of being checked first.
            val fileInputStream = try {
                FileInputStream(file)
            } catch (e: Exception) {
                liUncaughtExceptionHandler.reportNonFatalAndThrowInDebug(
                    TAG,
                    { "Exception raised while accessing file with key $key" },
                    e
                )
                null
            }
            try {
                // use closes the stream even if conversion throws; a null stream skips the block
                // and makes the result null.
                fileInputStream?.use {
                    val fileBytes = it.readBytes()
                    val fileString = String(fileBytes)
                    // For any other requested type the file is still read, but the result is null
                    // because only these four types are converted.
                    when (valueType) {
                        String::class -> fileString as T
                        // Malformed JSON throws here and is caught below, so the caller gets null.
                        JSONObject::class -> JSONObject(fileString) as T
                        ByteArray::class -> fileBytes as T
                        InputStream::class -> fileBytes.inputStream() as T
                        else -> null
                    }
                }
            } catch (e: Exception) {
                liUncaughtExceptionHandler.reportNonFatalAndThrowInDebug(
                    TAG,
                    { "Exception raised while accessing file content with key $key" },
                    e
                )
                null
            }
        }
    }

    suspend fun remove(fileName: String): Boolean {
        return withContext(ioCoroutineContext) {
            // Because the lookup ignores the extension, remove("cfg") deletes cfg.json or cfg.txt,
            // whichever is listed first.
            val file = getFileFromFileName(fileName)
            if (file != null) {
                file.delete()
            } else {
                logger.error(TAG, { "Could not delete file with name $fileName as file does not exist" }, null)
                // A file that is not there is logged but treated as already removed, so the result
                // is true.
                true
            }
        }
    }

    suspend fun clearAll(): Boolean {
        return withContext(ioCoroutineContext) {
            // Removes the module directory itself along with its files; false means some entry
            // could not be deleted.
            moduleDirectory.deleteRecursively()
        }
    }

    suspend fun contains(key: String): Boolean {
        return withContext(ioCoroutineContext) {
            // listFiles returns null when the directory does not exist, which gives false here
            // instead of throwing.
            getFileFromFileName(key)?.exists() == true
        }
    }

    /**
     * Compares the key with the name minus its last extension, if any, so callers pass the bare
     * key. When several files share it, the first listed wins.
     */
    private fun getFileFromFileName(key: String): File? {
        return moduleDirectory.listFiles { _, name ->
            key == name.substringBeforeLast('.')
        }?.firstOrNull()
    }

    /**
     * This must choose the same name as get does for each type, or stored values could not be
     * found; any other type gets the bare key.
     */
    private fun <T : Any> getFileNameWithExtension(key: String, value: T?): String {
        return when (value) {
            is JSONObject -> "$key$JSON_FILE_EXTENSION"
            is String, is ByteArray, is InputStream -> "$key$TEXT_FILE_EXTENSION"
            else -> key
        }
    }

    private suspend fun <T : Any> putInFile(key: String, value: T?): Boolean {
        return withContext(ioCoroutineContext) {
            val fileName = getFileNameWithExtension(key, value)
            // An unsupported type is rejected before the file is opened, so no empty file is left.
            if (value !is JSONObject && value !is String && value !is ByteArray && value !is InputStream) return@withContext false
            val file = File(moduleDirectory, fileName)
            val outputStream = try {
                // Opening the file this way replaces its existing content, so a second put with
                // the same key and type overwrites the first value.
                FileOutputStream(file)
            } catch (e: Exception) {
                liUncaughtExceptionHandler.reportNonFatalAndThrowInDebug(TAG, throwable = e)
                logger.error(TAG, { "Cannot put data with key $key as file with name $fileName is not accessible." }, e)
                return@withContext false
            }
            try {
                // use is inline, so the returns made inside it still close the file before
                // leaving.
                outputStream.use { stream ->
                    when (value) {
                        is JSONObject -> stream.write(value.toString().toByteArray())
                        is String -> stream.write(value.toByteArray())
                        is ByteArray -> stream.write(value)
                        is InputStream -> {
                            // The caller's stream is read to its end and closed here; the result
                            // is true only if at least one byte was copied.
                            return@withContext value.use { inputStream ->
                                // Only a stream that supports marks can be rewound; others are
                                // copied from where they stand.
                                if (inputStream.markSupported()) inputStream.reset()
                                inputStream.copyTo(stream) > 0
                            }
                        }
                        else -> return@withContext false
                    }
                }
            } catch (e: Exception) {
                // Failures while writing, such as a read error from the source stream, end here
                // with false, and the file may then hold partial data.
                liUncaughtExceptionHandler.reportNonFatalAndThrowInDebug(source = TAG, throwable = e)
                logger.error(TAG, { "Failed to put data with key $key in file $fileName." }, e)
                return@withContext false
            }
            return@withContext true
        }
    }
}
