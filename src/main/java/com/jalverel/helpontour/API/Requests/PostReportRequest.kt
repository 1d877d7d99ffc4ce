/*
 * Callback contract for reporting a post or a comment. Success carries no data and failure carries
 * an ApiError.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.ApiError

interface PostReportRequest {
    interface Completion {
        fun success()
        fun failure(error: ApiError)
    }

    fun reportPost(postId: Int, completion: Completion)
    fun reportComment(commentId: Int, completion: Completion)
}
