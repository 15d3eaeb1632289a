/*
 * Adds a scoped use for HttpURLConnection that disconnects after the block, even when the block
 * throws.
 */
package com.linkedin.audiencenetwork.networking.internal

import java.net.HttpURLConnection

object HttpURLConnectionExtensions {
    inline fun HttpURLConnection.use(block: (HttpURLConnection) -> Unit) {
        try {
            block(this)
        } finally {
            disconnect()
        }
    }
}
