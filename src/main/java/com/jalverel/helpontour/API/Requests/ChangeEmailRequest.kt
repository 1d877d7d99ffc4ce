/*
 * Changes a user's email with a PATCH to api/users/{id}/email, sending the new address nested
 * under user. The raw response body is ignored, so only success or an ApiError reaches the
 * completion.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.NetworkService
import com.jalverel.helpontour.API.execute
import com.jalverel.helpontour.Extensions.toRequestBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.PATCH
import retrofit2.http.Path

class ChangeEmailRequest: ChangeEmailRequestInterface {

    var networkService: NetworkService = NetworkService.instance

    override fun execute(userId: Int, email: String, completion: ChangeEmailRequestInterface.Completion) {
        // The address is sent as given, with no format or emptiness check here, inside the map
        // user -> {email -> email}.
        val params = mapOf("user" to mapOf("email" to email)).toRequestBody()
        execute(
                networkService.buildServiceProvider().create(ChangeEmailService::class.java).execute(userId, params),
                { completion.success() },
                { completion.failure(it) }
        )
    }

    /**
     * Public, unlike some sibling services. The id argument fills the {id} path segment, so userId
     * 7 becomes api/users/7/email.
     */
    interface ChangeEmailService {
        @PATCH("api/users/{id}/email")
        fun execute(@Path("id") id: Int, @Body body: RequestBody): Call<ResponseBody>
    }
}
