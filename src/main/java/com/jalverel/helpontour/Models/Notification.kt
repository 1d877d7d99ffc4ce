package com.jalverel.helpontour.Models

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * type, postId, externalLink and trackingInfo carry the same deep link as the push notification's
 * data.
 */
class Notification(@SerializedName("id") val id: Int) {

    @SerializedName("title")
    var title: String? = null

    @SerializedName("text")
    var text: String? = null

    @SerializedName("sent_at")
    var sentAt: Date? = null

    @SerializedName("type")
    var type: String? = null

    @SerializedName("post_id")
    var postId: Int? = null

    @SerializedName("external_link")
    var externalLink: String? = null

    @SerializedName("tracking_info")
    var trackingInfo: String? = null
}
