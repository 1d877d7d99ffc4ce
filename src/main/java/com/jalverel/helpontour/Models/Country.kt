/*
 * Gson model; name stays null when the JSON omits it.
 */
package com.jalverel.helpontour.Models

import com.google.gson.annotations.SerializedName

/**
 * A Solidus store country.
 */
class Country(@SerializedName("id") val id: Int) {

    @SerializedName("name")
    var name: String? = null
}
