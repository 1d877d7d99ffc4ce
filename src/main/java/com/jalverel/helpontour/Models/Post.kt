/*
 * Gson-mapped post model that bundles media items, lock and exclusivity flags, author, chat and
 * links found in the comment. Since `id` is the only constructor property, the data-class equality
 * and hashCode compare posts by `id` alone.
 */
package com.jalverel.helpontour.Models

import com.google.gson.annotations.SerializedName

import java.util.Date

data class Post(@SerializedName("id") val id: Int) {

    @SerializedName("media")
    var media: List<PostMedia>? = null

    @SerializedName("livestream")
    var isLivestream = false
        /**
         * Gson writes this through reflection, but Kotlin code can only read it.
         */
        private set

    @SerializedName("comment")
    var comment: String? = null

    @SerializedName("featured")
    var isFeatured: Boolean? = null

    @SerializedName("locked")
    var isLocked: Boolean? = null

    @SerializedName("locked_image_url")
    var lockedImageUrl: String? = null

    @SerializedName("locked_text_image")
    var lockedTextImage: Image? = null

    @SerializedName("exclusive")
    var isExclusive: Boolean? = null

    @SerializedName("likes_count")
    var likesCount: Int? = null

    /**
     * Gson turns the JSON value into a `Date` using the date format its own setup allows.
     */
    @SerializedName("published_at")
    var publishedAt: Date? = null

    @SerializedName("author")
    var author: Author? = null

    @SerializedName("chat")
    var chat: Chat? = null

    @SerializedName("urls_in_comment")
    var urlsInComment: List<PostCommentURL>? = null
}
