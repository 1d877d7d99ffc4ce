/*
 * Contract to load events from a caller-supplied URL rather than a fixed path; the list may arrive
 * null.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.Models.Event

interface EventsRequestInterface {
    fun execute(url: String, completion: Completion)

    interface Completion {
        fun success(events: List<Event>?)
        fun failure(error: ApiError)
    }
}
