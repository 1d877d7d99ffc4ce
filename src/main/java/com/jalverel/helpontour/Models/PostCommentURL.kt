package com.jalverel.helpontour.Models

import com.google.gson.annotations.SerializedName

/**
 * A link inside a text: start and length count characters of the text.
 */
class PostCommentURL(
    @SerializedName("url") val url: String?,
    @SerializedName("start") val start: Int?,
    @SerializedName("length") val length: Int?
)
