/*
 * Contract to create a post from its text and an optional MultipartRequestImage; success returns
 * nothing about the post.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.Misc.MultipartRequestImage

interface CreatePostRequest {
    fun execute(text: String, image: MultipartRequestImage?, completion: Completion)

    interface Completion {
        fun success()
        fun failure(error: ApiError)
    }
}
