package com.jalverel.helpontour.Extensions

import com.google.gson.Gson
import com.jalverel.helpontour.Models.DetailedErrorMessage
import com.jalverel.helpontour.Models.ErrorMessage

/**
 * Reads an error body; null when there is none or it is not such JSON.
 */
object ApiErrorHelper {
    fun getErrorMessage(body: ByteArray?): ErrorMessage? = parse(body, ErrorMessage::class.java)

    fun getDetailedErrorMessage(body: ByteArray?): DetailedErrorMessage? = parse(body, DetailedErrorMessage::class.java)

    private fun <T> parse(body: ByteArray?, type: Class<T>): T? = try {
        body?.let { Gson().fromJson(String(it), type) }
    } catch (e: Throwable) {
        null
    }
}
