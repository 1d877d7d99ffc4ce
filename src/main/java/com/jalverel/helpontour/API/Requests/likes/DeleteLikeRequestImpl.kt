/*
 * Sends a DELETE for one like id through a Retrofit service built fresh on each call, and reports
 * only success or failure to the completion, since the response body is never passed on.
 */
package com.jalverel.helpontour.API.Requests.likes

import com.jalverel.helpontour.API.NetworkService
import com.jalverel.helpontour.API.execute

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Path

class DeleteLikeRequestImpl : DeleteLikeRequest {

    private interface Service {
        @DELETE("api/likes/{id}")
        fun execute(@Path("id") likeId: Int): Call<ResponseBody>
    }

    /**
     * This is read on every execute, so an instance assigned before the call is the one whose
     * service provider is used.
     */
    var networkService = NetworkService.instance

    override fun execute(likeId: Int, completion: DeleteLikeRequest.Completion) {
        val service = networkService.buildServiceProvider().create<Service>(Service::class.java)
        service.execute(likeId).execute({ completion.success() }, { completion.failure(it) })
    }

}
