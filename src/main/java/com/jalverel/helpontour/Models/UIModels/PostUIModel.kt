/*
 * Mutable holder for one post's display data: text, date, author details, counters and state
 * flags, plus nested Media entries, comment link ranges and a Chat link pair. Every top-level
 * property has a default, so an instance can be created empty and filled in field by field.
 */
package com.jalverel.helpontour.Models.UIModels

import android.net.Uri
import com.jalverel.helpontour.Models.Image

class PostUIModel {

    class Media {
        var imageUrl = ""
        var imageWidth = 0
        var imageHeight = 0
        var videoUrl: String? = null

        /**
         * A post counts as video only when videoUrl is non-null and contains a non-whitespace
         * character, so both null and "" give false.
         */
        val isVideoPost: Boolean get() {
            return videoUrl?.isNotBlank() ?: false
        }
    }

    class PostCommentURL(val url:String, val start:Int, var length:Int)

    class Chat(var commentsLink: String?, var usernamesLink: String?)

    var info = ""
    var date = ""
    var media: List<Media> = emptyList()
    var urlsInComment: List<PostCommentURL> = emptyList()
    var id = 0
    var authorName = ""
    var authorAvatarUrl: String? = null
    var authorPublicProfileURL: String? = null
    var authorBadgeUrl: Uri? = null
    var likesCount: String? = null
    var commentsCount: String? = null
    var isLiked = false
    var isFeatured = false
    var isExclusive = false
    var isLivestream = false
    var isLocked = false
    var lockedTextImage: Image? = null
    var commentsLink: String? = null
    var usernamesUrl: String? = null
    var chat: Chat? = null
}
