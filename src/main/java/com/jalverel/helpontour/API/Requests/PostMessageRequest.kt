/*
 * Contract to post text to a link, optionally as a reply to a given message id. success returns a
 * nullable Message.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.Models.Message

interface PostMessageRequest {
    fun execute(link: String, text: String, replyToMessageId: Int?, completion: Completion)

    interface Completion {
        fun success(message: Message?)
        fun failure(error: ApiError)
    }
}
