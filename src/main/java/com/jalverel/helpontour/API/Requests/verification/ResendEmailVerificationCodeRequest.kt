/*
 * Contract to ask for a new email verification code for a user id; success carries no data.
 */
package com.jalverel.helpontour.API.Requests.verification

import com.jalverel.helpontour.API.ApiError

interface ResendEmailVerificationCodeRequest {
    fun execute(userId: Int, completion: Completion)

    interface Completion {
        fun success()
        fun failure(error: ApiError)
    }
}
