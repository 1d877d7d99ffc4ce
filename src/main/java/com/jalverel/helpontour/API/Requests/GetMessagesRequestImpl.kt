/*
 * Fetches one page of messages from a URL the caller supplies. It hands the completion both the
 * messages and the link to the following page, which it reads from the response's Link header.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.NetworkService
import com.jalverel.helpontour.API.executeWithHeaders
import com.jalverel.helpontour.Misc.LinkHeaderParser
import com.jalverel.helpontour.Models.Message
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

class GetMessagesRequestImpl : GetMessagesRequest {
    private interface Service {
        @GET
        fun retreive(@Url link: String): Call<List<Message>>
    }

    var networkService = NetworkService.instance

    override fun execute(link: String, completion: GetMessagesRequest.Completion) {
        val service = networkService.buildServiceProvider().create(Service::class.java)
        val call = service.retreive(link)
        // Only the first Link header value is parsed. With no header, the parser gets null and
        // whatever getNext returns for it is passed on as the next link.
        executeWithHeaders(call, onSuccess = { messages, headers ->
            val nextLink = LinkHeaderParser(headers.values("Link").firstOrNull()).getNext()
            completion.success(messages, nextLink)
        }, onFailure = { completion.failure(it) })
    }
}
