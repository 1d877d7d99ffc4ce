/*
 * Contract to load posts from a URL. Besides the nullable posts array, success passes nullable
 * links for the next page and for likes.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.Models.Post

interface PostsRequestInterface {
    fun loadPosts(url: String, completion: Completion)

    interface Completion {
        fun success(posts: Array<Post>?, nextPageLink: String?, likesLink: String?)
        fun failure(error: ApiError)
    }
}
