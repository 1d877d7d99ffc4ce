/*
 * Fetches one page of likes from a caller-supplied URL and gives the completion both the likes and
 * whatever LinkHeaderParser.getNext returns for the response's Link header, so paging continues by
 * passing that value back in.
 */
package com.jalverel.helpontour.API.Requests.likes

import com.jalverel.helpontour.API.NetworkService
import com.jalverel.helpontour.API.executeWithHeaders
import com.jalverel.helpontour.Misc.LinkHeaderParser
import com.jalverel.helpontour.Models.Like

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

class GetLikesRequestImpl : GetLikesRequest {

    private interface Service {
        @GET
        fun retreive(@Url url: String): Call<Array<Like>>
    }

    var networkService = NetworkService.instance

    override fun execute(link: String, completion: GetLikesRequest.Completion) {
        val service = networkService.buildServiceProvider().create<Service>(Service::class.java)
        // Only the first Link header value is parsed; with no Link header the parser receives
        // null.
        executeWithHeaders(service.retreive(link), { likes, headers ->
            completion.success(likes, LinkHeaderParser(headers.values("Link").firstOrNull()).getNext())
        }, { completion.failure(it) })
    }

}
