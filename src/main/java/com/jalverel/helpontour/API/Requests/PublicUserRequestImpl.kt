/*
 * Fetches one public user profile from a URL the caller supplies. The parsed user or the error is
 * passed to the completion.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.NetworkService
import com.jalverel.helpontour.API.execute
import com.jalverel.helpontour.Models.PublicUser
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

class PublicUserRequestImpl : PublicUserRequest {
    private interface Service {
        @GET
        fun retreive(@Url url: String): Call<PublicUser>
    }

    var networkService = NetworkService.instance

    override fun execute(link: String, completion: PublicUserRequest.Completion) {
        val service = networkService.buildServiceProvider().create(Service::class.java)
        // The link is used exactly as given, unlike the posts request, which strips a leading
        // slash first.
        val call = service.retreive(link)
        execute(call, onSuccess = { completion.success(it) }, onFailure = { completion.failure(it) })
    }
}
