/*
 * Adds use to HttpURLConnection so the connection is disconnected after block, even when block
 * throws.
 */
package com.linkedin.audiencenetwork.core.internal.networking

import java.net.HttpURLConnection

internal object HttpURLConnectionExtensions {

    inline fun HttpURLConnection.use(block: (HttpURLConnection) -> Unit) {
        try {
            block(this)
        } finally {
            this.disconnect()
        }
    }
}
