/*
 * Contract to look up users by a query string. success receives a nullable list of Author objects.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.Models.Author

interface MentionNamesRequest {
    fun execute(query: String, completion: Completion)

    interface Completion {
        fun success(usernames: List<Author>?)
        fun failure(error: ApiError)
    }
}
