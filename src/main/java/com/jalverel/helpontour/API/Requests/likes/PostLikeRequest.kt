/*
 * Contract to like a post by its id. success returns the new Like, which may be null.
 */
package com.jalverel.helpontour.API.Requests.likes

import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.Models.Like

interface PostLikeRequest {
    fun execute(postId: Int, completion: Completion)

    interface Completion {
        fun success(like: Like?)
        fun failure(error: ApiError)
    }
}
