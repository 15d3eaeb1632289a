package com.linkedin.audiencenetwork.core.internal

import android.content.Context
import android.content.SharedPreferences

/**
 * [ServiceUtils] is a helper class to store some info related to Services
 */
object ServiceUtils {

    private const val storageSharedPrefs = "init_for_shutdown_shared_preferences"
    /**
     * An absent key reads as false, so a fresh install counts as not initialized for shutdown.
     */
    private const val initForShutdownKey = "initialization_for_shutdown"

    private fun getStorageStateSharedPreferences(appContext: Context): SharedPreferences =
        appContext.getSharedPreferences(storageSharedPrefs, Context.MODE_PRIVATE)

    /**
     * Stores the state of init_for_shutdown param
     *
     * @param appContext app context
     * @param isInitializedForShutdown store the information whether initForShutdown param was passed as true
     */
    fun initializeForShutdown(appContext: Context, isInitializedForShutdown: Boolean) {
        // Writes only when the stored value differs. apply is asynchronous, but a read right after
        // still sees the new in-memory value.
        if (isInitializedForShutdown != isInitializedForShutdown(appContext)) {
            appContext.getSharedPreferences(storageSharedPrefs, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(initForShutdownKey, isInitializedForShutdown)
                .apply()
        }
    }

    /**
     * Returns true if the app was previously initialized when `init_for_shutdown` param was set
     */
    fun isInitializedForShutdown(appContext: Context): Boolean =
        getStorageStateSharedPreferences(appContext).getBoolean(initForShutdownKey, false)
}
