/*
 * Contract to change a user's password, sending the old one, the new one and its confirmation;
 * success carries no data.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.ApiError

interface ChangePasswordRequestInterface {
    fun execute(userId: Int, old: String, new: String, confirmation: String, completion: Completion)

    interface Completion {
        fun success()
        fun failure(error: ApiError)
    }
}
