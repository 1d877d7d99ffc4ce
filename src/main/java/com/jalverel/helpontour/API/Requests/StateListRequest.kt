/*
 * Fetches the states of one country with a single GET that asks for up to 1000 per page. The
 * response's states list is passed to the completion through executeSolidus.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.NetworkService
import com.jalverel.helpontour.API.executeSolidus
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

class StateListRequest : StateListRequestInterface {
    var networkService: NetworkService = NetworkService.instance
    interface StateListService {
        @GET("stores/api/countries/{id}/states?per_page=1000")
        fun getStates(@Path("id") id: Int): Call<StateListResponse>
    }

    override fun execute(countryId: Int, completion: StateListRequestInterface.Completion) {
        val service = networkService.buildServiceProvider().create(StateListService::class.java)
        // A null response body yields a null list in success, not a failure.
        executeSolidus(
            service.getStates(countryId),
            {completion.success(it?.states)},
            { completion.failure(it) }
        )
    }
}
