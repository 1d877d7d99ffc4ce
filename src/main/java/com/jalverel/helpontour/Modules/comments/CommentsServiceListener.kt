/*
 * Receives comment-service events: a next-page availability change, a new message list, which may
 * be null, or a load failure.
 */
package com.jalverel.helpontour.Modules.comments

import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.Models.Message

interface CommentsServiceListener {
    fun nextPageAvailabilityChanged()
    fun commentsChanged(messages: List<Message>?)
    fun loadMessagesFailed(error: ApiError)
}
