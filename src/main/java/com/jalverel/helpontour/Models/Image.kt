/*
 * Image URL with optional width and height; any of them may be null.
 */
package com.jalverel.helpontour.Models

import com.google.gson.annotations.SerializedName

class Image {

    @SerializedName("image_url")
    var imageUrl: String? = null

    @SerializedName("image_width")
    var imageWidth: Int? = null

    @SerializedName("image_height")
    var imageHeight: Int? = null
}
