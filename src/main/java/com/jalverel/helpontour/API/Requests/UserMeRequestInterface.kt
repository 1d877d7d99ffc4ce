/*
 * Declares loading the current user from api/users/me. success passes the response Headers with
 * the nullable User, so callers can read headers as well as the body.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.Models.User
import okhttp3.Headers
import retrofit2.Call
import retrofit2.http.GET

interface UserMeRequestInterface {
    fun execute(completion: Completion)

    interface Completion {
        fun success(user: User?, headers: Headers)
        fun failure(error: ApiError)
    }
}

interface UserMeService {
    @GET("api/users/me")
    fun load(): Call<User>
}
