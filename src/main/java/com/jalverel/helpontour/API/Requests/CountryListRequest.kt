/*
 * Loads the country list with a GET request, then unwraps the countries field from the response
 * wrapper before giving it to the completion.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.NetworkService
import com.jalverel.helpontour.API.executeSolidus
import retrofit2.Call
import retrofit2.http.GET

class CountryListRequest : CountryListRequestInterface {
    var networkService: NetworkService = NetworkService.instance

    override fun execute(completion: CountryListRequestInterface.Completion) {
        // Uses executeSolidus rather than execute. The safe call passes null to success when the
        // parsed body itself is null.
        executeSolidus(
                networkService.buildServiceProvider().create(CountryListService::class.java).getCountries(),
                onSuccess = { completion.success(it?.countries) },
                onFailure = { completion.failure(it) })

    }

    interface CountryListService {
        /**
         * per_page=1000 requests up to a thousand countries in one page, and no further pages are
         * fetched.
         */
        @GET("stores/api/countries?per_page=1000")
        fun getCountries() : Call<CountryListResponse>
    }
}
