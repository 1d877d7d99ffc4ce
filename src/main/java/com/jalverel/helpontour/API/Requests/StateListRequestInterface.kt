/*
 * Contract to load the states of one country by its id. The list passed to success may be null.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.Models.State

interface StateListRequestInterface {
    fun execute(countryId: Int, completion: Completion)

    interface Completion {
        fun success(states: List<State>?)
        fun failure(error: ApiError)
    }
}
