/*
 * Fetches a list of events from a URL supplied by the caller. It hands the parsed list to the
 * completion, or an ApiError if the call fails.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.NetworkService
import com.jalverel.helpontour.API.execute
import com.jalverel.helpontour.Models.Event
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

class EventsRequest: EventsRequestInterface {
    private val networkService = NetworkService.instance

    override fun execute(url: String, completion: EventsRequestInterface.Completion) {
        execute(networkService.buildServiceProvider().create(Service::class.java).retreive(url),
                { completion.success(it) },
                { completion.failure(it) })
    }

    interface Service {
        /**
         * No path is given on GET; the Url argument supplies the address, and a relative one is
         * resolved against the service's base URL.
         */
        @GET
        fun retreive(@Url url : String) : Call<List<Event>>
    }
}
