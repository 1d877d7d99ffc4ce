/*
 * Feed style decoded from hyphenated JSON keys: avatar, comments-button label, message and author
 * labels, and a state-list page-indicator color. Every key is required.
 */
package com.jalverel.helpontour.UIConfigComponents

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class FeedParams(
    val avatar: Avatar,
    @SerialName("comments-button") val commentsButton: CommentsButton,
    @SerialName("message-label") val messageLabel: LabelParams,
    @SerialName("page-indicator-color") val pageIndicatorColor: StateListColor,
    @SerialName("author-label") val authorLabel: LabelParams
) {
    @Serializable
    class CommentsButton(@SerialName("title-label") val titleLabel: LabelParams)
}
