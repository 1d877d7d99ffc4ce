/*
 * Blocks another user by POSTing the target's id to api/blocks through a Retrofit service built on
 * each call. The Message in the response is discarded, so the completion hears only success or an
 * ApiError.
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

class BlockUserRequestImpl: BlockUserRequest {
    /**
     * Defaults to the shared NetworkService instance; being a var, another instance can be
     * assigned before blockUser is called.
     */
    var networkService: NetworkService = NetworkService.instance

    override fun blockUser(userId: Int, completion: BlockUserRequest.Completion) {
        // Nests the id one level deep, for example userId 42 gives block -> {blocked_user_id ->
        // 42}.
        val params = mapOf("block" to mapOf("blocked_user_id" to userId)).toRequestBody()
        execute(networkService.buildServiceProvider().create(Service::class.java).post(params),
                { completion.success() },
                { completion.failure(it) })
    }

    private interface Service {
        @POST("api/blocks")
        fun post(@Body body : RequestBody) : Call<Message>
    }
}
