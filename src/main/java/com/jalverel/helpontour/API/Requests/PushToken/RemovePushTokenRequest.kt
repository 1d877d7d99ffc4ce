/*
 * Unregisters a user's push token with an HTTP DELETE that carries a JSON body. Unlike the add
 * request, execute takes an authorization token and turns it into a header through
 * NetworkService.buildAuthorizationHeader. It sends that header with the call, and success or
 * failure is forwarded to Completion.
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
import retrofit2.http.HTTP
import retrofit2.http.HeaderMap
import retrofit2.http.Path

class RemovePushTokenRequest(private val userId: Int, private val token: String, private val networkService: NetworkService = NetworkService.instance) {
    interface RemovePushTokenService {
        @HTTP(hasBody = true, method = "DELETE", path = "/api/users/{user_id}/push_tokens")
        fun remove(@HeaderMap authorizationHeader: Map<String, String>, @Path("user_id") userId: Int, @Body body: RequestBody): Call<Any>
    }
    interface Completion {
        fun success()
        fun failure(error: ApiError)
    }

    fun execute(authorizationToken: String, completion: Completion) {
        val service = networkService.buildServiceProvider().create(RemovePushTokenService::class.java)
        execute(
            service.remove(
                mapOf(NetworkService.buildAuthorizationHeader(authorizationToken)),
                userId,
                RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    Gson().toJson(mapOf("push_token" to mapOf("token" to token)))
                )
            ),
            { completion.success() },
            { completion.failure(it) }
        )
    }
}
