/*
 * Holds the route paths, header names, content types and protocol values shared by the networking
 * code. It also holds one mutable value: the host used when a request gives no authority.
 */
package com.linkedin.audiencenetwork.core.internal.networking

internal object Routes {

    /**
     * Starts as the production host. HttpRequestGenerator reads this value each time it builds a
     * request, so a switch must happen before the requests that need the other host are generated.
     */
    var LINKEDIN_HOST = "lan.sdk.linkedin.com"

    /**
     * true selects the production host and false the other host. Calling it again with the same
     * flag leaves the value unchanged.
     */
    fun updateLinkedInHost(isProduction: Boolean) {
        if (isProduction) {
            LINKEDIN_HOST = "lan.sdk.linkedin.com"
        } else {
            LINKEDIN_HOST = "lan.sdk.linkedin-ei.com"
        }
    }

    const val RESTLI_CREATE = "create"
    const val RESTLI_FETCH = "fetch"
    const val RESTLI_ACTION = "action"
    const val RESTLI_SUBMIT = "submit"
    const val RESTLI_METHOD_KEY = "X-RestLi-Method"
    const val RESTLI_PROTOCOL_VERSION_KEY = "X-RestLi-Protocol-Version"
    const val RESTLI_PROTOCOL_VERSION_VALUE = "2.0.0"
    const val REQUEST_CONTENT_TYPE_KEY = "Content-Type"
    const val RESPONSE_CONTENT_TYPE_KEY = "Accept"
    const val APPLICATION_JSON_CONTENT_TYPE = "application/json"
    const val APPLICATION_FORM_URL_ENCODED_CONTENT_TYPE = "application/x-www-form-urlencoded"
    const val APPLICATION_TEXT_PLAIN_CONTENT_TYPE = "text/plain"
    const val HTTP_METHOD_OVERRIDE_KEY = "X-HTTP-Method-Override"
    const val RESPONSE_VALUE_KEY = "value"
    const val RESPONSE_ELEMENTS_KEY = "elements"
    const val HTTPS_SCHEME = "https"
    const val HTTP_SCHEME = "http"
    const val QUERY_PARAM = "q"
    const val LINKEDIN_TRACKING_PATH = "/event"
    const val LINKEDIN_MEASURE_AUTHORITY = "www.linkedin-measure.com"
    /**
     * This path, the proxy-model path and the telemetry path are the three that
     * HttpRequestGenerator exempts from the Content-Type and method-override headers.
     */
    const val AUTH_TOKEN_PATH = "/lanSdkAccessTokens"
    const val AUTHORIZATION = "Authorization"
    const val AUTHORIZATION_BEARER = "Bearer"
    const val GRANT_TYPE_KEY = "grant_type"
    const val GRANT_TYPE_VAL = "client_credentials"
    const val CLIENT_SECRET_KEY = "clientSecret"
    /**
     * generateRequestBody parses these two body keys' values as nested JSON, an object and an
     * array, instead of sending them as strings.
     */
    const val LAN_SDK_CLIENT_KEY = "lanSdkClient"
    const val EVENTS_KEY = "events"
    const val CONVERSION_RULES_PATH = "/lanSdkAdConversions"
    const val ODP_IP_GRAPH_CANDIDATE_GROUPS_AND_BLOOM_FILTER_PATH = "/odpCandidateCohorts"
    const val ODP_PROXY_GRAPH_CANDIDATE_GROUPS_AND_FEATURES_PATH = "/odpCandidateGroupsAndFeatures"
    /**
     * The only path whose requests are built without an Accept header.
     */
    const val ODP_PROXY_GRAPH_MODELS_PATH = "/odpProxyModels"
    const val ODP_CLIENT_INFO_PATH = "/odpClientInfo"
    const val LAN_SDK_TELEMETRY_EVENTS_PATH = "/lanSdkTelemetryEvents"
}
