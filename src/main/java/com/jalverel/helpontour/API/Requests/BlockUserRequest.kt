/*
 * Contract for blocking a user by id; the outcome arrives through success or failure.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.ApiError

interface BlockUserRequest {
    fun blockUser(userId: Int, completion: Completion)

    interface Completion {
        fun success()
        fun failure(error: ApiError)
    }
}
