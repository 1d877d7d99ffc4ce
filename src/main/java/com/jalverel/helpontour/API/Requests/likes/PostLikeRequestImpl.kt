/*
 * Creates a like by POSTing a body built from a map naming the target post and its type, then
 * passes the Like the server returns to the completion or routes the error to failure.
 */
package com.jalverel.helpontour.API.Requests.likes

import com.jalverel.helpontour.API.NetworkService
import com.jalverel.helpontour.API.execute
import com.jalverel.helpontour.Extensions.toRequestBody
import com.jalverel.helpontour.Models.Like

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

class PostLikeRequestImpl : PostLikeRequest {

    private interface Service {
        @POST("api/likes")
        fun execute(@Body body: RequestBody): Call<Like>
    }

    var networkService = NetworkService.instance

    override fun execute(postId: Int, completion: PostLikeRequest.Completion) {
        val service = networkService.buildServiceProvider().create<Service>(Service::class.java)

        // The target type is always "post" here; for example, postId 42 sends likable_id 42 with
        // likable_type post, and the wire format is left to toRequestBody.
        val body = mapOf<String, Any>(
                "likable_id" to postId,
                "likable_type" to "post"
        ).toRequestBody()

        service.execute(body).execute({ completion.success(it) }, { completion.failure(it) })
    }

}
