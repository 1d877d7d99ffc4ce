/*
 * Contract to fetch LivestreamStats with no parameters. onSuccess may receive null, and onError
 * receives an ApiError.
 */
package com.jalverel.helpontour.API.Requests.livestream

import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.Models.LivestreamStats

interface LivestreamStatsRequest {
    fun fetch(completion: Completion)

    interface Completion {
        fun onSuccess(stats: LivestreamStats?)
        fun onError(error: ApiError)
    }
}
