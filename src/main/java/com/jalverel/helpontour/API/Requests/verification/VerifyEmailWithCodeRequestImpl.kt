/*
 * Submits a verification code for a user's email as a PATCH to that user's verify_email path, with
 * a body holding one code entry, and maps the outcome to onSuccess or onError without exposing the
 * response body.
 */
package com.jalverel.helpontour.API.Requests.verification

import com.jalverel.helpontour.API.NetworkService
import com.jalverel.helpontour.API.execute
import com.jalverel.helpontour.Extensions.toRequestBody

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.PATCH
import retrofit2.http.Path

class VerifyEmailWithCodeRequestImpl : VerifyEmailWithCodeRequest {

    private interface Service {
        @PATCH("api/users/{id}/verify_email")
        fun execute(@Path("id") id: Int, @Body requestBody: RequestBody): Call<ResponseBody>
    }

    var networkService = NetworkService.instance

    override fun execute(userId: Int, code: String, completion: VerifyEmailWithCodeRequest.Completion) {
        val service = networkService.buildServiceProvider().create<Service>(Service::class.java)

        // For code "123456" the map holds the single entry code to "123456"; how it is serialized
        // is decided by toRequestBody.
        val body = mapOf<String, Any?>("code" to code).toRequestBody()

        service.execute(userId, body).execute({ completion.onSuccess() }, { completion.onError(it) })
    }

}
