/*
 * Contract that sends a target name and reports a possibly null CollectARResponse, or an ApiError
 * on failure.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.Models.CollectARResponse

interface CollectARRequest {
    fun execute(targetName: String, completion: Completion)

    interface Completion {
        fun success(response: CollectARResponse?)
        fun failure(error: ApiError)
    }
}
