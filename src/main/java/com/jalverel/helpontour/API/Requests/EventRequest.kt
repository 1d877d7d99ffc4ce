/*
 * Declares a callback contract that fetches one event by numeric id and reports either an ApiError
 * or a nullable Event.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.Models.Event

interface EventRequest {

    fun execute(id: Int, completion: Completion)

    interface Completion {
        fun failure(error: ApiError)
        fun success(event: Event?)
    }
}
