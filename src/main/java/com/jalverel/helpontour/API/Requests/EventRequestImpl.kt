/*
 * Fetches a single event from api/events/{id}. It passes the parsed Event to the completion, or
 * the ApiError on failure.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.NetworkService
import com.jalverel.helpontour.API.execute
import com.jalverel.helpontour.Models.Event
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

class EventRequestImpl : EventRequest {

    /**
     * Unlike the var used by sibling requests, this private val fixes the shared instance for the
     * object's lifetime.
     */
    private val networkService = NetworkService.instance

    override fun execute(id: Int, completion: EventRequest.Completion) {
        execute(networkService.buildServiceProvider().create(Service::class.java).retreive(id),
                onSuccess = { completion.success(it) },
                onFailure = { completion.failure(it) })
    }

    interface Service {
        /**
         * The id fills the path, so id 3 requests api/events/3.
         */
        @GET("api/events/{id}")
        fun retreive(@Path("id") id: Int): Call<Event>
    }
}
