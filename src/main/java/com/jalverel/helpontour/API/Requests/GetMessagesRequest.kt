/*
 * Contract to load messages from a link. success also passes a nullable next-page URL for loading
 * further messages.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.Models.Message

interface GetMessagesRequest {
    fun execute(link: String, completion: Completion)

    interface Completion {
        fun success(messages: List<Message>?, nextPageUrl: String?)
        fun failure(error: ApiError)
    }
}
