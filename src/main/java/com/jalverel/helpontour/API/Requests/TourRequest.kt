/*
 * Loads the tour from api/tour with a parameterless GET. The resulting Tour, or the error, is
 * passed to the TourRequestInterface completion.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.NetworkService
import com.jalverel.helpontour.API.execute
import com.jalverel.helpontour.Models.Tour
import com.jalverel.helpontour.Modules.Tours.TourRequestInterface
import retrofit2.Call
import retrofit2.http.GET

class TourRequest(private val networkService:NetworkService = NetworkService.instance): TourRequestInterface {
    interface TourService {
        @GET("api/tour")
        fun retreive(): Call<Tour>
    }

    override fun execute(completion: TourRequestInterface.Completion) {
        // The Retrofit service is created anew from the injected NetworkService on every execute
        // call.
        val service = networkService.buildServiceProvider().create(TourService::class.java)
        execute(
            service.retreive(),
            { completion.success(it) },
            { completion.failure(it) }
        )
    }
}
