/*
 * Runs the supplied callback off the calling thread whenever the system reports that the
 * application's UI was hidden, and ignores configuration changes and low-memory signals.
 * onTrimMemory checks for that trim level, logs, then launches the callback in a scope built on
 * the injected default context.
 */
package com.linkedin.audiencenetwork.core.internal

import android.content.ComponentCallbacks2
import android.content.res.Configuration
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.logging.Logger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Application lifecycle callback that invokes [callback] when the application's UI gets hidden.
 */
internal class AppComponentCallback(
    private val callback: () -> Unit,
    private val logger: Logger,
    @CoroutineContextType("DEFAULT_COROUTINE_CONTEXT") private val defaultCoroutineContext: CoroutineContext,
) : ComponentCallbacks2 {
    /**
     * SupervisorJob keeps this scope alive after a launched callback fails, so later UI-hidden
     * events still run the callback.
     */
    private val defaultContextScope = CoroutineScope(SupervisorJob() + defaultCoroutineContext)

    override fun onConfigurationChanged(newConfig: Configuration) {
        // do nothing
    }

    @Suppress("EmptyFunctionBlock")
    override fun onLowMemory() {
    }

    override fun onTrimMemory(level: Int) {
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            logger.debug("AppComponentCallback", { "Application went to background." })
            defaultContextScope.launch {
                callback.invoke()
            }
        }
    }
}
