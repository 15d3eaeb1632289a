/*
 * Tests the core key-value store of an initialized SDK, which keeps small values in a named
 * SharedPreferences file and large values as files under filesDir/Core. The helpers look into both
 * places directly to prove where a key lives. The tests cover round trips of each value type, the
 * 2 MiB boundary between the two storages, moving a key from one storage to the other, removal and
 * clearing. They also test the file storage's own handling of file streams, unsupported values and
 * files without an extension.
 */
package com.linkedin.audiencenetwork.core.internal.persistence

import android.content.Context
import com.linkedin.audiencenetwork.LinkedInAudienceNetwork
import com.linkedin.audiencenetwork.awaitCallback
import com.linkedin.audiencenetwork.core.CoreServiceProvider
import com.linkedin.audiencenetwork.core.auth.AccessToken
import com.linkedin.audiencenetwork.core.persistence.KeyValueStore
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class KeyValueStoreImplTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var store: KeyValueStore
    /**
     * 2,097,152 bytes is 2 MiB, the smallest size the tests expect to go to a file; one byte less
     * stays in preferences.
     */
    private val edge = 2_097_152
    /**
     * The bytes follow a varying pattern, so a truncated or reordered read fails the array
     * comparison.
     */
    private val big = ByteArray(edge) { (it * 31 + it / 7).toByte() }

    private fun inPreferences(key: String) = context.getSharedPreferences(
        "linkedinAudienceNetworkKeyValueStoreSharedPreferencesForCore", Context.MODE_PRIVATE
    ).contains(key)

    private fun inFile(key: String) =
        File(context.filesDir, "Core").list().orEmpty().any { it.substringBeforeLast('.') == key }

    /**
     * The serialized {"k":"..."} has 8 characters besides the repeated x's, so its text length is
     * exactly size; for example, json(20) serializes to 20 characters.
     */
    private fun json(size: Int) = JSONObject().put("k", "x".repeat(size - 8))

    @Before
    fun setUp() {
        assertTrue(awaitCallback { LinkedInAudienceNetwork.initialize(context, "1.0", "key", it) })
        store = CoreServiceProvider.component!!.keyValueStore()
    }

    @After
    fun tearDown() {
        awaitCallback { LinkedInAudienceNetwork.shutdown(context, it) }
    }

    @Test
    fun eachTypeRoundTrips() = runBlocking {
        val model = AccessToken("token", 60, 5)
        // The bytes include zero, newline, carriage return and both signed extremes, so the store
        // must keep every one of these values exact.
        val bytes = byteArrayOf(0, -1, 10, 13, 127, -128)
        assertTrue(store.put("boolean", true) && store.put("int", 7) && store.put("long", 1L shl 40))
        assertTrue(store.put("float", 1.5f) && store.put("string", "text") && store.put("model", model))
        assertTrue(store.put("set", setOf("a", "b"), String::class) && store.put("json", json(20)))
        assertTrue(store.put("bytes", bytes) && store.put("stream", "line\nnext".byteInputStream()))
        assertTrue(store.getBoolean("boolean"))
        assertEquals(7, store.getInt("int"))
        assertEquals(1L shl 40, store.getLong("long"))
        assertEquals(1.5f, store.getFloat("float"))
        assertEquals("text", store.getString("string"))
        assertEquals(model, store.getDataModel("model", AccessToken::class))
        assertEquals(setOf("a", "b"), store.getSet("set", String::class))
        assertEquals(json(20).toString(), store.getJSONObject("json").toString())
        assertArrayEquals(bytes, store.getByteArray("bytes"))
        assertEquals("line\nnext", store.getInputStream("stream")!!.reader().readText())
    }

    @Test
    fun twoMebibytesAndMoreGoToFiles() = runBlocking {
        // For both byte arrays and JSON, one byte under the edge stays in preferences and the full
        // edge goes to a file; a stream of edge bytes also goes to a file.
        assertTrue(store.put("smallBytes", big.copyOf(edge - 1)) && store.put("bigBytes", big))
        assertTrue(store.put("smallJson", json(edge - 1)) && store.put("bigJson", json(edge)))
        assertTrue(store.put("bigStream", big.inputStream()))
        for (key in listOf("smallBytes", "smallJson")) assertTrue(inPreferences(key) && !inFile(key))
        for (key in listOf("bigBytes", "bigJson", "bigStream")) assertTrue(inFile(key) && !inPreferences(key))
        assertArrayEquals(big.copyOf(edge - 1), store.getByteArray("smallBytes"))
        assertArrayEquals(big, store.getByteArray("bigBytes"))
        assertArrayEquals(big, store.getInputStream("bigStream")!!.readBytes())
        assertEquals(json(edge).toString(), store.getJSONObject("bigJson").toString())
    }

    @Test
    fun aKeyMovedBetweenStoragesLeavesNothingBehind() = runBlocking {
        // Writing a small value over a key held in a file removes the file, and writing a large
        // value back removes the preference entry.
        assertTrue(store.put("key", big) && store.put("key", byteArrayOf(1)))
        assertTrue(inPreferences("key") && !inFile("key"))
        assertArrayEquals(byteArrayOf(1), store.getByteArray("key"))
        assertTrue(store.put("key", big))
        assertTrue(inFile("key") && !inPreferences("key"))
        assertArrayEquals(big, store.getByteArray("key"))
    }

    @Test
    fun containsRemoveAndClear() = runBlocking {
        assertTrue(store.put("string", "text") && store.put("file", big) && store.put("int", 1))
        assertTrue(store.contains("string") && store.contains("file"))
        assertFalse(store.contains("absent"))
        assertFalse(store.remove("absent"))
        assertTrue(store.remove("string") && store.remove("file"))
        // Removing a key held in a file also deletes that file.
        assertFalse(store.contains("string") || store.contains("file") || inFile("file"))
        assertNull(store.getString("string"))

        assertTrue(store.put("file", big))
        assertTrue(store.clear())
        // clear empties both storages, so neither a file nor a preference entry remains.
        assertFalse(store.contains("file") || store.contains("int") || inFile("file") || inPreferences("int"))
        assertNull(store.getInt("int"))
    }

    @Test
    fun fileStorageTakesAFileStreamAndKeepsNoFileForAnUnsupportedValue() = runBlocking {
        // Reaches the file storage behind the store, so its own put, get, contains and remove are
        // exercised directly.
        val files = (store as KeyValueStoreImpl).fileStorage
        val source = File(context.cacheDir, "source").apply { writeBytes(big) }
        // A file stream opened from another directory is copied in and then read back as a byte
        // array.
        assertTrue(files.put("fromFile", source.inputStream()))
        assertArrayEquals(big, files.get("fromFile", ByteArray::class))

        // An Int is refused, and no file is left behind for it.
        assertFalse(files.put("number", 5))
        assertFalse(inFile("number"))
        // A file without an extension that was written outside the store is still found and
        // removed by its plain name.
        File(context.filesDir, "Core/plain").writeText("left by an earlier version")
        assertTrue(files.contains("plain") && files.remove("plain") && !files.contains("plain"))
    }
}
