/*
 * Contract to submit an email verification code for a user id. Outcomes arrive through onSuccess
 * or onError.
 */
package com.jalverel.helpontour.API.Requests.verification

import com.jalverel.helpontour.API.ApiError

interface VerifyEmailWithCodeRequest {
    fun execute(userId: Int, code: String, completion: Completion)

    interface Completion {
        fun onSuccess()
        fun onError(error: ApiError)
    }
}
