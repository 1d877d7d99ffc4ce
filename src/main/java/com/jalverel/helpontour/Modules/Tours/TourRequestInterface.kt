/*
 * Runs a tour request, reporting a possibly null Tour or an ApiError through Completion.
 */
package com.jalverel.helpontour.Modules.Tours

import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.Models.Tour

interface TourRequestInterface {
    fun execute(completion: Completion)

    interface Completion {
        fun success(tour: Tour?)
        fun failure(error: ApiError)
    }
}
