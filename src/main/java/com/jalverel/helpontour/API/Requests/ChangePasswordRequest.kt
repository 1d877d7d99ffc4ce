/*
 * Changes a user's password with a PATCH to api/users/{id}/password, sending the old password, the
 * new one and its confirmation nested under user. This class never compares the new password with
 * the confirmation; both are passed through exactly as received.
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

class ChangePasswordRequest: ChangePasswordRequestInterface {

    var networkService: NetworkService = NetworkService.instance

    override fun execute(userId: Int, old: String, new: String, confirmation: String, completion: ChangePasswordRequestInterface.Completion) {
        // All three values share one user map under old_password, password and
        // password_confirmation, so an empty or mismatched confirmation is still sent unchanged.
        val params = mapOf("user" to mapOf("old_password" to old, "password" to new, "password_confirmation" to confirmation)).toRequestBody()
        execute(
            networkService.buildServiceProvider().create(ChangePasswordService::class.java).execute(userId, params),
            { completion.success() },
            { completion.failure(it) }
        )
    }

    /**
     * The response is typed as ResponseBody, so no model is parsed and only the success or failure
     * path matters to callers.
     */
    interface ChangePasswordService {
        @PATCH("api/users/{id}/password")
        fun execute(@Path("id") id: Int, @Body body: RequestBody): Call<ResponseBody>
    }
}
