/*
 * Declares sign-in either by login and password or by a shawnAccessToken alone, both ending in
 * nullable Tokens. It also declares a Retrofit service that POSTs a prepared body to api/sessions
 * and parses Tokens.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.Models.Tokens
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface SignInRequestInterface {
    fun execute(login: String, password: String, completion: Completion)
    fun execute(shawnAccessToken: String, completion: Completion)

    interface Completion {
        fun success(tokens: Tokens?)
        fun failure(error: ApiError)
    }
}

interface SignInService {
    @POST("api/sessions")
    fun signIn(@Body body: RequestBody): Call<Tokens>
}
