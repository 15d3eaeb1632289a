/*
 * Collects the app's package name and version with the device's OS level, model and default locale
 * into one JSON object, then Base64-encodes its bytes into a single string. The work runs on the
 * IO coroutine context that is injected here, and the token is written to the debug log before it
 * is encoded.
 */
package com.linkedin.audiencenetwork.core.internal.data

import android.content.Context
import android.os.Build
import android.util.Base64
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.logging.Logger
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Builds the bidder token that integrators hand to bidders: the app's and the device's facts as JSON,
 * Base64-encoded.
 */
internal class BidderTokenProvider(
    @ModuleType("CORE_MODULE") private val logger: Logger,
    private val appContext: Context,
    @CoroutineContextType("IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext
) {
    suspend fun fetchBase64EncodedBidderToken(): String = withContext(ioCoroutineContext) {
        // A failed version lookup is logged and becomes "unknown" in the JSON, so the token is
        // still built.
        val appVersion = try {
            appContext.packageManager.getPackageInfo(appContext.packageName, 0).versionName
        } catch (e: Exception) {
            logger.warn(TAG, { "Couldn't read the app's version" }, e)
            null
        }
        val token = JSONObject()
            .put("bundleId", appContext.packageName)
            .put("appVersion", appVersion ?: "unknown")
            .put("osName", "ANDROID")
            .put("osVersion", "${Build.VERSION.SDK_INT}")
            .put("deviceModel", Build.MODEL)
            .put("locale", Locale.getDefault().toLanguageTag())
            .toString()
        logger.debug(TAG, { "Bidder token: $token" })
        // toByteArray encodes the JSON as UTF-8, and NO_WRAP keeps the Base64 output on one line
        // with no line breaks.
        Base64.encodeToString(token.toByteArray(), Base64.NO_WRAP)
    }

    private companion object {
        private const val TAG = "BidderTokenProvider"
    }
}
