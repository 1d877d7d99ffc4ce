/*
 * Serializes a map to a JSON request body with Gson; null values are dropped unless
 * allowNullValues is true, e.g. mapOf("a" to null) gives {} by default.
 */
package com.jalverel.helpontour.Extensions

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.MediaType
import okhttp3.RequestBody

fun Map<String, Any?>.toRequestBody(allowNullValues: Boolean = false): RequestBody {
    val gson = if (allowNullValues)
        GsonBuilder().serializeNulls().create()
    else
        Gson()
    val json = gson.toJson(this)
    return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
}
