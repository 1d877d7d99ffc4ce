/*
 * Contract to remove a like by the like's own id; success carries no data.
 */
package com.jalverel.helpontour.API.Requests.likes

import com.jalverel.helpontour.API.ApiError

interface DeleteLikeRequest {
    fun execute(likeId: Int, completion: Completion)

    interface Completion {
        fun success()
        fun failure(error: ApiError)
    }
}
