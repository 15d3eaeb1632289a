package com.linkedin.audiencenetwork.networking

import com.linkedin.audiencenetwork.SdkWithBackend
import com.linkedin.audiencenetwork.SdkWithBackend.Companion.TOKEN_PATH
import com.linkedin.audiencenetwork.SdkWithBackend.Companion.TRACKING_PATH
import com.linkedin.audiencenetwork.core.data.DataModel
import com.linkedin.audiencenetwork.execute
import com.linkedin.audiencenetwork.postRequest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull

/** The stand-in's token answer as a data model. */
class TokenAnswer(val value: Value) : DataModel {
    class Value(val token: String, val expiresInSeconds: Long)
}

/**
 * One token request through the component's network service, read as JSONObject, String and data model,
 * and an error answer that reaches the caller with its status code.
 */
fun SdkWithBackend.assertNetworkServiceAnswers(serviceClass: Class<*>) {
    assertEquals(serviceClass, component.networkService().javaClass)
    val request = { postRequest("https://lan.sdk.linkedin.com$TOKEN_PATH?action=create", """{"clientSecret":"k","lanSdkClient":{}}""") }

    val json = execute(request(), JSONObject::class.java).response!!.body
    // Each execute issues a fresh token, so every answer is compared with the last token issued.
    assertEquals(backend.issuedTokens().last(), json.getJSONObject("value").getString("token"))
    val text = execute(request(), String::class.java).response!!.body
    assertEquals(backend.issuedTokens().last(), JSONObject(text).getJSONObject("value").getString("token"))
    val model = execute(request(), TokenAnswer::class.java).response!!.body
    assertEquals(backend.issuedTokens().last(), model.value.token)
    assertEquals(3600L, model.value.expiresInSeconds)
    assertEquals("""{"clientSecret":"k","lanSdkClient":{}}""", backend.received(TOKEN_PATH).last().body)

    backend.answer(TRACKING_PATH, 404)
    val failure = execute(postRequest("https://www.linkedin-measure.com$TRACKING_PATH"), JSONObject::class.java)
    assertNull(failure.response)
    // A 404 yields no response but keeps its status code.
    assertEquals(404, failure.statusCode)
}
