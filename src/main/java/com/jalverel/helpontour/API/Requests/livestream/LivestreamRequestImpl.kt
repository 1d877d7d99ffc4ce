/*
 * Fetches a Livestream from api/v2/livestreams/ followed by the suffix fixed at construction,
 * sending the model to onSuccess or the error to onError.
 */
package com.jalverel.helpontour.API.Requests.livestream

import com.jalverel.helpontour.API.NetworkService
import com.jalverel.helpontour.API.execute
import com.jalverel.helpontour.Models.Livestream

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

class LivestreamRequestImpl(private val pathSuffix: String) : LivestreamRequest {

    var networkService = NetworkService.instance

    override fun fetch(completion: LivestreamRequest.Completion) {
        val service = networkService.buildServiceProvider().create<Service>(Service::class.java)
        // The constructor value fills {pathSuffix}, so suffix "7" requests api/v2/livestreams/7
        // and every fetch on this instance hits the same path.
        service.execute(pathSuffix).execute({ completion.onSuccess(it) }, { completion.onError(it) })
    }

    interface Service {
        @GET("api/v2/livestreams/{pathSuffix}")
        fun execute(@Path("pathSuffix") id: String): Call<Livestream>
    }

}
