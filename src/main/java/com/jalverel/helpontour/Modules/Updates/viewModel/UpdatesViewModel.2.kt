package com.jalverel.helpontour.Modules.Updates.viewModel

import android.net.Uri
import android.text.format.DateUtils
import com.jalverel.helpontour.Models.Post
import com.jalverel.helpontour.Models.PostCommentURL
import com.jalverel.helpontour.Models.PostMedia
import com.jalverel.helpontour.Models.UIModels.PostUIModel
import java.util.ArrayList
import java.util.Locale

// Missing image dimensions fall back to 100
private fun PostMedia.toUIModel()= PostUIModel.Media().also {
    it.imageUrl  = imageUrl ?: ""
    it.videoUrl  = videoUrl
    it.imageWidth = imageWidth ?: 100
    it.imageHeight = imageHeight ?: 100  }

/**
 * Yields null unless url, start and length are all present, so incomplete entries are dropped by
 * mapNotNull.
 */
private fun PostCommentURL.toUIModel()= if(url != null &&start != null &&length != null) PostUIModel.PostCommentURL(url,start,length) else null

private fun Post.toUIModel() = PostUIModel().also {
    it.id = this.id
    it.exclusive = isExclusive ?: false
    it.featured= isFeatured ?: false
    it.isLocked = isLocked ?: false
    it.lockedTextImage = lockedTextImage
    it.info = comment ?: ""
    it.authorName = author?.username ?: ""
    it.authorAvatarUrl = author?.avatarUrl
    it.authorBadgeUrl = author?.badgeIconUrlString?.let { Uri.parse(it) }
    it.commentsLink = chat?.messagesUrl
    it.authorPublicProfileURL = author?.publicProfileUrl
    it.usernamesUrl = chat?.usernamesUrl
    it.livestream = isLivestream
   // Grouping follows the default locale, e.g. 1234 becomes "1,234" in English. A missing chat
   // counts as 0.
   it.commentsCount = String.format("%,d", (chat?.messagesCount ?: 0))
    if(chat != null) it.chat = PostUIModel.Chat(chat?.messagesUrl, chat?.usernamesUrl)

    // Date is left unset when publishedAt is null. The 1000 ms minimum resolution yields
    // whole-second spans such as "5 MINUTES AGO", uppercased with English rules so the result does
    // not depend on the device locale.
    publishedAt?.time?.let{ time -> it.date = DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), 1000).toString().toUpperCase(Locale.ENGLISH) }

    // A locked post with a locked image shows only that image
    it.media = when {
        // The locked image has no known size, so it gets the same 100x100 fallback used for media.
        it.isLocked && !lockedImageUrl.isNullOrBlank() -> arrayListOf<PostUIModel.Media>().also { list ->

            val media = PostUIModel.Media()

            media.imageUrl =  lockedImageUrl  ?: ""
            media.imageHeight = 100
            media.imageWidth = 100
            list.add(media)
        }
        else ->  ArrayList(media?.map { it.toUIModel() } ?: emptyList())
    }

    it.urlsInComment = urlsInComment?.mapNotNull { it.toUIModel() } ?: emptyList()
}
