/*
 * Contract to fetch the country list. success may receive null rather than an empty list, so
 * callers handle both.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.Models.Country

interface CountryListRequestInterface {
    fun execute(completion: Completion)

    interface Completion {
        fun success(countries: List<Country>?)
        fun failure(error: ApiError)
    }
}
