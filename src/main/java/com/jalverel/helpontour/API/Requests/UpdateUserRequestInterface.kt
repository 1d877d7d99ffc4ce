/*
 * Declares a user update from a map of attributes whose values may be null. It also declares the
 * Retrofit service behind both user updates: a prepared body PATCHed to api/users/{id}, and a
 * multipart avatar part PATCHed to api/users/{id}/avatar. Each reply is parsed into User.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.Models.User
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.Part
import retrofit2.http.Path

interface UpdateUserRequestInterface {
    fun execute(userId: Int, attributes: Map<String, Any?>, completion: Completion)

    interface Completion {
        fun success(user: User?)
        fun failure(error: ApiError)
    }
}

interface UserUpdateService {
    @PATCH("api/users/{id}")
    fun update(@Path("id") id: Int, @Body body: RequestBody): Call<User>

    @Multipart
    @PATCH("api/users/{id}/avatar")
    fun updateAvatar(@Path("id") id: Int, @Part avatar: MultipartBody.Part): Call<User>
}
