/*
 * A titled feed category paired with its URL, compared by value.
 */
package com.jalverel.helpontour.Models

import com.google.gson.annotations.SerializedName

data class FeedCategory(@SerializedName("title") val title: String, @SerializedName("url") val url: String)
