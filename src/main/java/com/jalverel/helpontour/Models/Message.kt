/*
 * Models a chat message read from JSON and converts it for display: toUIModel keeps only
 * positioned links and mentions, merges them into one list, and turns the creation date into
 * relative text.
 */
package com.jalverel.helpontour.Models

import android.text.format.DateUtils
import com.google.gson.annotations.SerializedName
import com.jalverel.helpontour.Models.UIModels.MessageUIModel
import java.util.Date

class Message(@SerializedName("id") val id: Int) {

    @SerializedName("body")
    var body: String? = null

    @SerializedName("created_at")
    var createdAt: Date? = null

    @SerializedName("author")
    var author: Author? = null

    @SerializedName("urls_in_body")
    var urlsInBody: List<PostCommentURL>? = null

    @SerializedName("mentions")
    var mentions: List<Mention>? = null

    /**
     * An "@username" inside the body: start and length count characters of the body.
     */
    class Mention(
        @SerializedName("username") val username: String?,
        @SerializedName("public_profile_url") val publicProfileUrl: String?,
        @SerializedName("start") val start: Int?,
        @SerializedName("length") val length: Int?
    )
}

/**
 * Null for a message without a body. Links and mentions missing their position are dropped; the
 * date reads like "5 minutes ago".
 */
fun Message.toUIModel(): MessageUIModel? {
    val body = body ?: return null
    val urls = urlsInBody.orEmpty().mapNotNull {
        // Plain links pass false followed by two nulls, while mentions pass true with their
        // username and profile URL.
        if (it.url != null && it.start != null && it.length != null) MessageUIModel.MessageURL(it.url, it.start, it.length, false, null, null) else null
    }
    val mentions = mentions.orEmpty().mapNotNull {
        // A mention without a profile URL keeps its position but gets an empty URL string.
        if (it.start != null && it.length != null) MessageUIModel.MessageURL(it.publicProfileUrl ?: "", it.start, it.length, true, it.username, it.publicProfileUrl) else null
    }
    // Links come first, then mentions, each in server order; nothing sorts them by position. A
    // missing author gives an empty username, and a missing date an empty time text.
    return MessageUIModel(
        id,
        author?.username ?: "",
        author?.publicProfileUrl,
        author?.avatarUrl,
        createdAt?.time?.let { DateUtils.getRelativeTimeSpanString(it, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS).toString() } ?: "",
        body,
        urls + mentions
    )
}
