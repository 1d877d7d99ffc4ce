/*
 * Contract to delete the account of the user with the given id; success carries no data.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.ApiError

interface DeleteAccountRequest {
    fun execute(userId: Int, completion: Completion)

    interface Completion {
        fun success()
        fun failure(error: ApiError)
    }
}
