/*
 * Contract to fetch the livestream with no parameters. Results use onSuccess and onError rather
 * than success and failure.
 */
package com.jalverel.helpontour.API.Requests.livestream

import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.Models.Livestream

interface LivestreamRequest {
    fun fetch(completion: Completion)

    interface Completion {
        fun onSuccess(livestream: Livestream?)
        fun onError(error: ApiError)
    }
}
