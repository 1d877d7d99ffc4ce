/*
 * Contract to load likes from a link. success also passes a nullable next-page link for further
 * likes.
 */
package com.jalverel.helpontour.API.Requests.likes

import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.Models.Like

interface GetLikesRequest {
    fun execute(link: String, completion: Completion)

    interface Completion {
        fun success(likes: Array<Like>?, nextPageLink: String?)
        fun failure(error: ApiError)
    }
}
