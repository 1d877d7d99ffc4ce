/*
 * Gson model of a like on some likable item.
 */
package com.jalverel.helpontour.Models

import com.google.gson.annotations.SerializedName

class Like(@SerializedName("id") val id: Int) {

    @SerializedName("likable_id")
    var likableId: Int? = null

    @SerializedName("likable_type")
    var likableType: String? = null

    /**
     * True when the type is "post" in any letter case; a null type gives false.
     */
    fun isPostLike() = likableType.equals("post", ignoreCase = true)
}
