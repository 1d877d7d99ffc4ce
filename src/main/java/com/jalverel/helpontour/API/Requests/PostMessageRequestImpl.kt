/*
 * Posts a new message, optionally as a reply, to a URL the caller supplies. The created message,
 * or the error, is returned through the completion.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.NetworkService
import com.jalverel.helpontour.API.execute
import com.jalverel.helpontour.Extensions.toRequestBody
import com.jalverel.helpontour.Models.Message
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

class PostMessageRequestImpl : PostMessageRequest {
    private interface Service {
        @POST
        fun post(@Url link: String, @Body body: RequestBody): Call<Message>
    }

    var networkService = NetworkService.instance

    override fun execute(link: String, text: String, replyToMessageId: Int?, completion: PostMessageRequest.Completion) {
        val service = networkService.buildServiceProvider().create(Service::class.java)
        var messageParams = mutableMapOf<String, Any>("body" to text)
        // The reply id is added only when one is given, so a plain message carries just the body
        // key.
        if (replyToMessageId != null) messageParams["reply_to_message_id"] = replyToMessageId
        // For text "hi" and reply 7, the payload becomes {"message": {"body": "hi",
        // "reply_to_message_id": 7}} before it is converted to a request body.
        val params = mapOf("message" to messageParams)
        val call = service.post(link, params.toRequestBody())
        execute(call, onSuccess = { completion.success(it) }, onFailure = { completion.failure(it) })
    }
}
