package com.jalverel.helpontour.API.Requests.likes

import com.jalverel.helpontour.API.NetworkService
import com.jalverel.helpontour.API.execute
import com.jalverel.helpontour.Models.Like

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

class GetLikesRequestImpl : GetLikesRequest {

    private interface Service {
        @GET
        fun retreive(@Url url: String): Call<List<Like>>
    }

    var networkService = NetworkService.instance

    override fun execute(link: String, completion: GetLikesRequest.Completion) {
        val service = networkService.buildServiceProvider().create<Service>(Service::class.java)
        service.retreive(link).execute({ completion.onSuccess(it) }, { completion.onError(it) })
    }

}
