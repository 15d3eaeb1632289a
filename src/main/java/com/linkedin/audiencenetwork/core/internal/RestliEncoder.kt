/*
 * Turns a JSON element into a Rest.li URL string by recursing on its shape. Primitives become
 * UTF-8 URL-encoded text, objects become (key:value,...) and arrays become List(item,...), with
 * keys and nested values encoded the same way. getEncodedValue is the entry point and returns ''
 * on any exception. For example, {"a":[1,"x y"]} gives (a:List(1,x+y)).
 */
package com.linkedin.audiencenetwork.core.internal

import java.net.URLEncoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * A class that encodes Restli strings.
 */
internal object RestliEncoder {
    fun getEncodedValue(value: JsonElement): String =
        try {
            encode(value)
        } catch (e: Exception) {
            // Both a thrown exception and a null from encode fall through to the quoted
            // empty-string result below.
            null
        } ?: restliUrlEmptyString

    private fun encode(stringToEncode: String): String = URLEncoder.encode(stringToEncode, "UTF-8")

    private fun encode(list: List<JsonElement>): String =
        restliUrlListDeclaration +
            restliUrlObjectStart +
            list.map { encode(it) }.joinToString(restliUrlParamSeparator) +
            restliUrlObjectEnd

    private fun encode(map: Map<String, JsonElement>): String =
        restliUrlObjectStart +
            map.map {
                "${encode(it.key)}$restliUrlKeyValueSeparator${encode(it.value)}"
            }.joinToString(restliUrlParamSeparator) +
            restliUrlObjectEnd

    private fun encode(parameter: JsonElement): String? =
        when (parameter) {
            is JsonArray -> encode(parameter.toList())
            is JsonPrimitive -> encode(parameter.content)
            is JsonObject -> encode(parameter.toMap())
            else -> null
        }

    // Static strings needed for Restli encoding
    private const val restliUrlKeyValueSeparator = ":"

    private const val restliUrlParamSeparator = ","

    private const val restliUrlObjectEnd = ")"

    private const val restliUrlListDeclaration = "List"

    private const val restliUrlObjectStart = "("

    private const val restliUrlEmptyString = "''"
}
