/*
 * Searches authors for mention suggestions. The search text goes as the query parameter to the
 * link fixed at construction, and the matching authors or the error go to the completion.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.NetworkService
import com.jalverel.helpontour.API.execute
import com.jalverel.helpontour.Models.Author
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

class MentionNamesRequestImpl(private val link: String) : MentionNamesRequest {
    private interface Service {
        @GET
        fun retreive(@Url link: String, @Query("query") searchText: String): Call<List<Author>>
    }

    /**
     * Public and mutable, so a different network service can be assigned before execute is called.
     */
    var networkService = NetworkService.instance

    override fun execute(query: String, completion: MentionNamesRequest.Completion) {
        val service = networkService.buildServiceProvider().create(Service::class.java)
        val call = service.retreive(link, query)
        execute(call, onSuccess = { completion.success(it) }, onFailure = { completion.failure(it) })
    }
}
