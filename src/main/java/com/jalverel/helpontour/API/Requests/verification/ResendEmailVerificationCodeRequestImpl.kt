/*
 * Asks the server, with a PATCH that has no body, to generate an email verification code for a
 * given user id; the completion learns only success or failure, because the response body is not
 * read.
 */
package com.jalverel.helpontour.API.Requests.verification

import com.jalverel.helpontour.API.NetworkService
import com.jalverel.helpontour.API.execute

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.PATCH
import retrofit2.http.Path

class ResendEmailVerificationCodeRequestImpl : ResendEmailVerificationCodeRequest {

    private interface Service {
        @PATCH("api/users/{id}/generate_email_verification_code")
        fun execute(@Path("id") id: Int): Call<ResponseBody>
    }

    /**
     * This is read at each execute, so replacing it beforehand changes which service provider
     * builds the call.
     */
    var networkService = NetworkService.instance

    override fun execute(userId: Int, completion: ResendEmailVerificationCodeRequest.Completion) {
        val service = networkService.buildServiceProvider().create<Service>(Service::class.java)
        service.execute(userId).execute({ completion.success() }, { completion.failure(it) })
    }

}
