/*
 * Pairs a content type with a lambda that produces the body text when called.
 */
package com.linkedin.audiencenetwork.core.networking

open class HttpRequestBody(
    val contentType: String,
    @Suppress("UnusedPrivateMember") val contentBlock: () -> String
) {

    @SuppressWarnings("UndocumentedPublicProperty")
    var printContent = false

    /**
     * The lambda runs only when printContent is true, and empty content or a false flag both yield
     * an empty string.
     */
    override fun toString(): String {
        if (printContent) {
            val contentToPrint = contentBlock.invoke()

            if (contentToPrint.isNotEmpty()) {
                return "--data $'${contentToPrint}'"
            }
        }

        return ""
    }
}
