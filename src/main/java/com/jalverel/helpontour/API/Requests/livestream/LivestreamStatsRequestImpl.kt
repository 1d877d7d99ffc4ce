/*
 * Fetches the LivestreamStats for the livestream id fixed at construction from its stats endpoint,
 * and routes the result to onSuccess or the error to onError.
 */
package com.jalverel.helpontour.API.Requests.livestream

import com.jalverel.helpontour.API.NetworkService
import com.jalverel.helpontour.API.execute
import com.jalverel.helpontour.Models.LivestreamStats

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

class LivestreamStatsRequestImpl(private val id: Int) : LivestreamStatsRequest {

    var networkService = NetworkService.instance

    override fun fetch(completion: LivestreamStatsRequest.Completion) {
        val service = networkService.buildServiceProvider().create<Service>(Service::class.java)
        // Each fetch builds a new service and issues a new call, so calling fetch again repeats
        // the request for the same id.
        service.execute(id).execute({ completion.onSuccess(it) }, { completion.onError(it) })
    }

    interface Service {
        @GET("api/v2/livestreams/{id}/stats")
        fun execute(@Path("id") id: Int): Call<LivestreamStats>
    }

}
