package com.jalverel.helpontour.Models

import com.google.gson.annotations.SerializedName

/**
 * A Solidus store state of a country.
 */
class State(@SerializedName("id") val id: Int) {

    @SerializedName("name")
    var name: String? = null
}
