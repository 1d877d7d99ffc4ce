/*
 * Registers a device push token for a user by POSTing JSON to that user's push_tokens endpoint.
 * execute builds a fresh Retrofit service from the NetworkService on each call, serializes the
 * token together with a fixed token type, and hands the call to the shared execute helper. That
 * helper's outcome is mapped onto the Completion callbacks. No authorization header is attached
 * here.
 */
package com.jalverel.helpontour.API.Requests.PushToken

import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.API.NetworkService
import com.jalverel.helpontour.API.execute
import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

class AddPushTokenRequest(private val userId: Int, private val token: String, private val networkService: NetworkService = NetworkService.instance) {
    interface AddPushTokenService {
        @POST("api/users/{user_id}/push_tokens")
        fun add(@Path("user_id") userId: Int, @Body body: RequestBody): Call<Any>
    }
    interface Completion {
        fun success()
        fun failure(error: ApiError)
    }

    fun execute(completion: Completion) {
        val service = networkService.buildServiceProvider().create(AddPushTokenService::class.java)

        execute(
            service.add(
                userId,
                RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    Gson().toJson(mapOf("push_token" to mapOf("token" to token, "token_type" to "fcm-android")))
                )
            ),
            { completion.success() },
            { completion.failure(it) }
        )
    }
}
