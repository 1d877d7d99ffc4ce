/*
 * Gson-mapped media item of a post, which holds either an image or a video.
 */
package com.jalverel.helpontour.Models

import com.google.gson.annotations.SerializedName

data class PostMedia (
    @SerializedName("image_url")
    var imageUrl: String? = null
) {

    @SerializedName("video_url")
    var videoUrl: String? = null

    @SerializedName("image_width")
    var imageWidth: Int? = null

    @SerializedName("image_height")
    var imageHeight: Int? = null

    /**
     * This is true only when `videoUrl` has a non-blank value, so a null or whitespace-only URL
     * counts as an image item.
     */
    val isVideoPost: Boolean
        get() = !videoUrl.isNullOrBlank()

}
