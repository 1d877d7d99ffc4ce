/*
 * Contract to change the email of the user with the given id; success carries no data.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.ApiError

interface ChangeEmailRequestInterface {
    fun execute(userId: Int, email: String, completion: Completion)

    interface Completion {
        fun success()
        fun failure(error: ApiError)
    }
}
