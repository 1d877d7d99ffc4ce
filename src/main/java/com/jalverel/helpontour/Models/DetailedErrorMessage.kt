package com.jalverel.helpontour.Models

import com.google.gson.annotations.SerializedName

/**
 * A 422 body: messages per field under "errors", the ones of no field under "base".
 */
class DetailedErrorMessage {

    @SerializedName("error_description")
    var errorDescription: String? = null

    @SerializedName("errors")
    var errors: Map<String, List<String>>? = null

    val baseError: String?
        get() = errorForKey("base")

    fun errorForKey(key: String): String? = errors?.get(key)?.joinToString("\n")

    fun descriptionExcludingKeys(keys: List<String>): String? =
        errors?.filterKeys { it !in keys }?.values?.flatten()?.joinToString("\n")?.ifEmpty { null }
}
