/*
 * Reports an AR target to the server by POSTing its name to api/collect_ar. On success, the parsed
 * CollectARResponse goes to the completion; on failure, the ApiError does.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.NetworkService
import com.jalverel.helpontour.API.execute
import com.jalverel.helpontour.Extensions.toRequestBody
import com.jalverel.helpontour.Models.CollectARResponse
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

class CollectARRequestImpl: CollectARRequest {
    var networkService: NetworkService = NetworkService.instance

    override fun execute(targetName: String, completion: CollectARRequest.Completion) {
        // The body is a flat map with the single key target_name. The service is rebuilt on every
        // call from whatever networkService currently holds.
        execute(networkService.buildServiceProvider().create(Service::class.java).execute(mapOf("target_name" to targetName).toRequestBody()),
            { completion.success(it) },
            { completion.failure(it) })
    }

    interface Service {
        @POST("api/collect_ar")
        fun execute(@Body body : RequestBody) : Call<CollectARResponse>
    }
}
