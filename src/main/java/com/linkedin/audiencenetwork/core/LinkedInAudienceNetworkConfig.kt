package com.linkedin.audiencenetwork.core

/**
 * Settings read when the SDK builds its parts.
 */
object LinkedInAudienceNetworkConfig {
    /**
     * When true, the default network service uses HttpURLConnection instead of Volley.
     */
    @Volatile
    var httpURLConnectionEnabled: Boolean = false
}
