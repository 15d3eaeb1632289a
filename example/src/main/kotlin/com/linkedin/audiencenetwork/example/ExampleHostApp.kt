package com.linkedin.audiencenetwork.example

import android.content.Context
import com.linkedin.audiencenetwork.LinkedInAudienceNetwork
import com.linkedin.audiencenetwork.stubs.BackendStandIn
import kotlin.concurrent.thread

/**
 * An app that embeds the SDK, against the backend stand-in: it starts the SDK, prints what the SDK gives
 * it, then shuts the SDK down.
 */
class ExampleHostApp(private val appContext: Context) {
    /** True once the SDK has been shut down. */
    @Volatile
    var finished = false
        private set

    fun run() {
        val backend = BackendStandIn.start()
        LinkedInAudienceNetwork.initialize(appContext, "2.4.1", "example-host-api-key") { success ->
            println("initialize: $success")
            println("isInitialized: ${LinkedInAudienceNetwork.isInitialized}")
            println("version: ${LinkedInAudienceNetwork.version}")
            println("bidderToken: ${LinkedInAudienceNetwork.bidderToken}")
            thread {
                // The access token is fetched beside the start; give it a few seconds.
                val deadline = System.currentTimeMillis() + 10_000
                while (backend.issuedTokens().isEmpty() && System.currentTimeMillis() < deadline) {
                    Thread.sleep(50)
                }
                println("access token issued by the backend stand-in: ${backend.issuedTokens().isNotEmpty()}")
                LinkedInAudienceNetwork.shutdown(appContext) { shutDown ->
                    println("shutdown: $shutDown")
                    println("isInitialized: ${LinkedInAudienceNetwork.isInitialized}")
                    backend.stop()
                    finished = true
                }
            }
        }
    }
}
