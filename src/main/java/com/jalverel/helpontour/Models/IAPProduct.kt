package com.jalverel.helpontour.Models

import com.google.gson.annotations.SerializedName

/**
 * A membership product of the server, sold through the Play store product googlePlayId.
 */
class IAPProduct(@SerializedName("id") val id: Int) {

    @SerializedName("google_play_id")
    var googlePlayId: String? = null
}
